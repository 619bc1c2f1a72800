/*
 * Stores past medical-history records in the local xUtils database together with their pictures.
 * The pictures live in the shared Picture table, keyed by parentId (the medicalHistoryID) and
 * parentType "medicalHistory". The save methods parse JSON with Gson, delete the stored record and
 * its Picture rows, and insert the new record. For each picture id they then start a download and
 * insert a Picture row. The read methods leave out records whose status is 1 and fill each
 * record's pictures array through Picture_Data.setPictures.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_MedicalHistory;
import com.mimero.healthrecord.model.MedicalHistory;
import com.mimero.healthrecord.model.Picture;
import com.mimero.healthrecord.servicelayer.http.PictureDownload;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 过往病历的数据库管理
 */
public class Medicalhistory_Data {
    private static Medicalhistory_Data medicalhistory_data = null;
    /**
     * Static, shared by every caller, and assigned only when getInstance first creates the
     * instance.
     */
    private static DbManager db;

    private Medicalhistory_Data() {
    }

    /**
     * Opens the database from CustomApplication.daoConfig only on the first call; later calls
     * return the same instance.
     */
    public static Medicalhistory_Data getInstance() {
        if (medicalhistory_data == null) {
            medicalhistory_data = new Medicalhistory_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return medicalhistory_data;
    }

    /**
     * 保存单病历信息数据
     */
    public void saveMedicalHistoryData(String result) {
        Gson gson = new Gson();
        MedicalHistory medicalHistory = gson.fromJson(result, MedicalHistory.class);
        if (medicalHistory != null) {
            try {
                // Delete-then-save turns the save into a replace, so a record saved twice under
                // the same id keeps only its latest row and picture list.
                db.delete(MedicalHistory.class, WhereBuilder.b("medicalHistoryID", "=", medicalHistory.getMedicalHistoryID()));
                // The parentType filter limits the delete to history pictures, because symptom
                // entries keep their Picture rows in the same table.
                db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalHistory.getMedicalHistoryID()).and("parentType", "=", "medicalHistory"));
                db.save(medicalHistory);
                String[] pictureList = medicalHistory.getPictures();
                if (pictureList != null && pictureList.length > 0) {
                    for (String id : pictureList) {
                        Picture picture = new Picture();
                        picture.setParentId(medicalHistory.getMedicalHistoryID());
                        picture.setPicId(id);
                        picture.setParentType("medicalHistory");
                        // Each download starts before its row is written; a DbException stops the
                        // remaining pictures, leaving the record saved with only part of its
                        // picture list.
                        PictureDownload.getInstance().downPic(picture.getPicId());
                        db.saveBindingId(picture);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询单条数据
     * @param medicalHistoryId 数据id
     */
    public MedicalHistory getMedicalHistoryDataById(long medicalHistoryId) {
        try {
            // A row with status 1 is treated like an unknown id: the method falls through and
            // returns null, as it also does after a DbException.
            MedicalHistory medicalHistory = db.selector(MedicalHistory.class).where("medicalHistoryID", "=", medicalHistoryId).and("status", "!=", 1).findFirst();
            if (medicalHistory != null) {
                // The pictures array is replaced with the ids read from Picture rows for this
                // record.
                medicalHistory.setPictures(Picture_Data.getInstance().setPictures(db, medicalHistory.getMedicalHistoryID(), "medicalHistory"));
                return medicalHistory;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存所有的过往病历的数据
     */
    public void saveMedicalHistoryAllData(String result) {
        Gson gson = new Gson();
        Dto_MedicalHistory dto_medicalHistory = gson.fromJson(result, Dto_MedicalHistory.class);
        // The parsed object is logged before the null check, so a null result is logged too.
        LogUtil.e("获取过往病史的增量更新返回＝" + dto_medicalHistory);
        if (dto_medicalHistory != null) {
            List<MedicalHistory> medicalHistoryList = dto_medicalHistory.getItems();
            if (medicalHistoryList != null && !medicalHistoryList.isEmpty()) {
                // A single try around the loop means the first failure abandons the remaining
                // items and keeps the old sync time, so the next sync fetches them again.
                try {
                    for (MedicalHistory medicalHistory : medicalHistoryList) {
                        db.delete(MedicalHistory.class, WhereBuilder.b("medicalHistoryID", "=", medicalHistory.getMedicalHistoryID()));
                        // The delete is done per item, so an item repeated in one response is
                        // stored once.
                        db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalHistory.getMedicalHistoryID()).and("parentType", "=", "medicalHistory"));

                        db.save(medicalHistory);
                        String[] pictureList = medicalHistory.getPictures();
                        if (pictureList != null && pictureList.length > 0) {
                            for (String id : pictureList) {
                                Picture picture = new Picture();
                                picture.setParentId(medicalHistory.getMedicalHistoryID());
                                picture.setPicId(id);
                                picture.setParentType("medicalHistory");
                                PictureDownload.getInstance().downPic(picture.getPicId());
                                db.save(picture);
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Written after the items are saved.
            SharedPreferences.getInstance().writeTime("medicalHistorySendTime", dto_medicalHistory.getLastSentTime());
        }
    }

    /**
     * 提取所有的过往病历数据
     */
    public List<MedicalHistory> getMedicalHistoryAllData() {
        List<MedicalHistory> medicalHistories = new ArrayList<MedicalHistory>();
        try {
            // The true flag sorts updateTime in descending order, so the most recently updated
            // record comes first.
            List<MedicalHistory> medicalHistoryList = db.selector(MedicalHistory.class).where("status", "!=", 1).orderBy("updateTime", true).findAll();
            if (medicalHistoryList != null && !medicalHistoryList.isEmpty()) {
                for (MedicalHistory medicalHistory : medicalHistoryList) {
                    // Each record costs one more Picture query, so the number of queries grows
                    // with the number of records.
                    medicalHistory.setPictures(Picture_Data.getInstance().setPictures(db, medicalHistory.getMedicalHistoryID(), "medicalHistory"));
                    medicalHistories.add(medicalHistory);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The method returns an empty list, never null, when nothing matches; after a DbException
        // it returns the records added before the failure.
        return medicalHistories;
    }
}
