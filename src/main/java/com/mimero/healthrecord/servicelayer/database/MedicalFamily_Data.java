/*
 * Stores and reads family disease history records and their linked pictures in the local database
 * through a singleton with a shared DbManager. Saving a record deletes the old row and its Picture
 * rows, which are keyed by FamilialDiseaseHistoryID with parentType "medicalFamily". It then
 * inserts the record again, with one Picture row and one download request for each picture id.
 * Reads skip rows whose status is 1 and fill the pictures field back from the Picture table
 * through Picture_Data. getInstance must come first, because it assigns db.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_MedicalFamily;
import com.mimero.healthrecord.model.MedicalFamily;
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
 * 家族病史信息
 */
public class MedicalFamily_Data {
    /**
     * Static handle, assigned only when the first instance is created in getInstance.
     */
    private static DbManager db;
    private static MedicalFamily_Data medicalFamily_data;

    private MedicalFamily_Data() {

    }

    public static MedicalFamily_Data getInstance() {
        if (medicalFamily_data == null) {
            medicalFamily_data = new MedicalFamily_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return medicalFamily_data;
    }

    /**
     * 保存医疗档案家族病史信息
     */
    public void saveMedicalFamily(String result) {
        Gson gson = new Gson();
        // One record is parsed here, while saveMedicalFamilyAllData expects the list wrapper
        // instead.
        MedicalFamily medicalFamily = gson.fromJson(result, MedicalFamily.class);
        // Logs the parsed object, or null, before any database work.
        LogUtil.e("添加家族病史返回＝" + medicalFamily);
        if (medicalFamily != null) {
            try {
                // Both the record row and its picture rows are removed first, so a picture that
                // was dropped on the server does not stay behind locally.
                db.delete(MedicalFamily.class, WhereBuilder.b("FamilialDiseaseHistoryID", "=", medicalFamily.getFamilialDiseaseHistoryID()));
                db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalFamily.getFamilialDiseaseHistoryID()).and("parentType", "=", "medicalFamily"));
                db.save(medicalFamily);
                String[] pics = medicalFamily.getPictures();
                if (pics != null && pics.length > 0) {
                    for (String pic : pics) {
                        Picture picture = new Picture();
                        picture.setParentId(medicalFamily.getFamilialDiseaseHistoryID());
                        picture.setPicId(pic);
                        picture.setParentType("medicalFamily");
                        // The download is requested before the Picture row is saved, so the
                        // download call happens even if the save that follows throws.
                        PictureDownload.getInstance().downPic(picture.getPicId());//下载图片,把图片下载到本地
                        // Each picture id gets its own row tied to the parent by id and type,
                        // which is the pair the delete above and the reads below match on.
                        db.saveBindingId(picture);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据id获取家族病史
     */
    public MedicalFamily getMedicalFamilyById(long medicalFamilyId) {
        MedicalFamily medicalFamily = null;
        try {
            // A status of 1 hides the record even when the id matches; the result is null in that
            // case.
            medicalFamily = db.selector(MedicalFamily.class)
                    .where("FamilialDiseaseHistoryID", "=", medicalFamilyId)
                    .and("status", "!=", 1)
                    .findFirst();
            if (medicalFamily != null) {
                // The stored pictures field is replaced with what Picture_Data builds for this id
                // and the "medicalFamily" type.
                medicalFamily.setPictures(Picture_Data.getInstance().setPictures(db, medicalFamily.getFamilialDiseaseHistoryID(), "medicalFamily"));
            }

        } catch (DbException e) {
            e.printStackTrace();
            // Any database error gives null, the same result as a missing record.
            medicalFamily = null;
        }
        return medicalFamily;
    }

    /**
     * 保存医疗档案家族病史信息
     */
    public void saveMedicalFamilyAllData(String result) {
        Gson gson = new Gson();
        // Gson yields null for null or empty input; the method then does nothing and the send time
        // is not updated.
        Dto_MedicalFamily dto_medicalFamily = gson.fromJson(result, Dto_MedicalFamily.class);
        if (dto_medicalFamily != null) {
            List<MedicalFamily> medicalFamilyList = dto_medicalFamily.getItems();
            if (medicalFamilyList != null && !medicalFamilyList.isEmpty()) {
                // The try surrounds the whole loop, so one database error stops all remaining
                // items and keeps the old send time, so the next sync fetches them again.
                try {
                    for (MedicalFamily medicalFamily : medicalFamilyList) {
                        // For each item, the same replace sequence as saveMedicalFamily runs:
                        // delete the record and its pictures, save it, then add its picture rows.
                        db.delete(MedicalFamily.class, WhereBuilder.b("FamilialDiseaseHistoryID", "=", medicalFamily.getFamilialDiseaseHistoryID()));//先清空数据
                        db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalFamily.getFamilialDiseaseHistoryID()).and("parentType", "=", "medicalFamily"));
                        db.save(medicalFamily);
                        String[] pics = medicalFamily.getPictures();
                        if (pics != null && pics.length > 0) {
                            for (String pic : pics) {
                                Picture picture = new Picture();
                                picture.setParentId(medicalFamily.getFamilialDiseaseHistoryID());
                                picture.setPicId(pic);
                                picture.setParentType("medicalFamily");
                                PictureDownload.getInstance().downPic(picture.getPicId());//下载图片,把图片下载到本地
                                db.saveBindingId(picture);
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The send time is stored after the items, and also when the item list is empty.
            SharedPreferences.getInstance().writeTime("medicalFamilySendTime", dto_medicalFamily.getLastSentTime());
        }
    }

    /**
     * 获取所有家族病史数据
     */
    public List<MedicalFamily> getMedicalFamilyAllData() {
        List<MedicalFamily> medicalFamilyList = new ArrayList<>();
        //获取所有家族病史信息数据
        try {
            // Records are ordered by updateTime with the most recently updated first.
            List<MedicalFamily> medicalFamilies = db.selector(MedicalFamily.class).where("status", "!=", 1).orderBy("updateTime", true).findAll();
            if (medicalFamilies != null && !medicalFamilies.isEmpty()) {
                for (MedicalFamily medicalFamily : medicalFamilies) {
                    medicalFamily.setPictures(Picture_Data.getInstance().setPictures(db, medicalFamily.getFamilialDiseaseHistoryID(), "medicalFamily"));
                    medicalFamilyList.add(medicalFamily);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An empty list, never null, comes back when there are no rows or when the query fails.
        return medicalFamilyList;
    }

}
