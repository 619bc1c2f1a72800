/*
 * Stores symptom entries in the local xUtils database together with their pictures. The pictures
 * live in the shared Picture table, keyed by parentId (the medicalHistorySymptomID) and parentType
 * "medicalSymptoms". The save methods parse JSON with Gson, delete the stored entry and its
 * Picture rows, and insert the new entry. For each picture id they then start a download and
 * insert a Picture row. The read methods leave out entries whose status is 1 and fill each entry's
 * pictures array from Picture_Data.setPictures.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_MedicalSymptoms;
import com.mimero.healthrecord.model.MedicalSymptoms;
import com.mimero.healthrecord.model.Picture;
import com.mimero.healthrecord.servicelayer.http.PictureDownload;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 症状信息的数据库信息
 */
public class MedicalSymptoms_Data {
    private static MedicalSymptoms_Data medicalSymptoms_data = null;
    /**
     * Static, shared by every caller, and assigned only when getInstance first creates the
     * instance.
     */
    private static DbManager db;

    private MedicalSymptoms_Data() {
    }

    /**
     * Opens the database from CustomApplication.daoConfig only on the first call; later calls
     * return the same instance.
     */
    public static MedicalSymptoms_Data getInstance() {
        if (medicalSymptoms_data == null) {
            medicalSymptoms_data = new MedicalSymptoms_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return medicalSymptoms_data;
    }

    /**
     * 保存单条症状信息数据
     */
    public void saveMedicalSymptomsData(String result) {
        Gson gson = new Gson();
        MedicalSymptoms medicalSymptoms = gson.fromJson(result, MedicalSymptoms.class);
        if (medicalSymptoms != null) {
            try {
                // Delete-then-save makes this a replace: an entry already stored under the same id
                // loses its old row and pictures before the new ones are written.
                db.delete(MedicalSymptoms.class, WhereBuilder.b("medicalHistorySymptomID", "=", medicalSymptoms.getMedicalHistorySymptomID()));
                // The parentType filter limits the delete to symptom pictures, because
                // past-history records keep their Picture rows in the same table under their own
                // ids.
                db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalSymptoms.getMedicalHistorySymptomID()).and("parentType", "=", "medicalSymptoms"));
                db.save(medicalSymptoms);
                String[] pictureList = medicalSymptoms.getPictures();
                if (pictureList != null && pictureList.length > 0) {
                    for (String id : pictureList) {
                        Picture picture = new Picture();
                        picture.setParentId(medicalSymptoms.getMedicalHistorySymptomID());
                        picture.setPicId(id);
                        picture.setParentType("medicalSymptoms");
                        // Each download starts before its row is written; a DbException stops the
                        // remaining pictures, so the entry stays saved with only the pictures
                        // written so far.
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
     * @param medicalHistorySymptomID 数据id
     */
    public MedicalSymptoms getMedicalSymptomsDataById(long medicalHistorySymptomID) {
        MedicalSymptoms medicalSymptoms = null;
        try {
            // The result stays null when no row has this id, when the row's status is 1, or when
            // the query throws.
            medicalSymptoms = db.selector(MedicalSymptoms.class).where("medicalHistorySymptomID", "=", medicalHistorySymptomID).and("status", "!=", 1).findFirst();
            if (medicalSymptoms != null) {
                // The pictures array is rebuilt from Picture rows, one query per entry.
                medicalSymptoms.setPictures(Picture_Data.getInstance().setPictures(db, medicalSymptoms.getMedicalHistorySymptomID(), "medicalSymptoms"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return medicalSymptoms;
    }

    /**
     * 保存所有的症状数据
     */
    public void saveMedicalSymptomsAllData(String result) {
        Gson gson = new Gson();
        Dto_MedicalSymptoms dto_medicalSymptoms = gson.fromJson(result, Dto_MedicalSymptoms.class);
        if (dto_medicalSymptoms != null) {
            List<MedicalSymptoms> medicalSymptomsList = dto_medicalSymptoms.getItems();
            if (medicalSymptomsList != null && !medicalSymptomsList.isEmpty()) {
                // One try covers the whole loop, so a failing item stops every item after it and
                // keeps the old sync time, so the next sync fetches them again.
                try {
                    for (MedicalSymptoms medicalSymptoms : medicalSymptomsList) {
                        db.delete(MedicalSymptoms.class, WhereBuilder.b("medicalHistorySymptomID", "=", medicalSymptoms.getMedicalHistorySymptomID()));
                        db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalSymptoms.getMedicalHistorySymptomID()).and("parentType", "=", "medicalSymptoms"));

                        db.save(medicalSymptoms);
                        String[] pictureList = medicalSymptoms.getPictures();
                        if (pictureList != null && pictureList.length > 0) {
                            for (String id : pictureList) {
                                Picture picture = new Picture();
                                picture.setParentId(medicalSymptoms.getMedicalHistorySymptomID());
                                picture.setPicId(id);
                                picture.setParentType("medicalSymptoms");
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
            // Also runs when the item list is null or empty, so a response with no items still
            // moves the stored time forward.
            SharedPreferences.getInstance().writeTime("medicalSyptomsSendTime", dto_medicalSymptoms.getLastSentTime());
        }
    }

    /**
     * 得到所有的数据
     */
    public List<MedicalSymptoms> getMedicalSymptomsAllData() {
        List<MedicalSymptoms> medicalSymptomss = new ArrayList<MedicalSymptoms>();
        try {
            // The true flag sorts updateTime in descending order, so the most recently updated
            // entry comes first.
            List<MedicalSymptoms> medicalSymptomsList = db.selector(MedicalSymptoms.class).where("status", "!=", 1).orderBy("updateTime", true).findAll();
            if (medicalSymptomsList != null && !medicalSymptomsList.isEmpty()) {
                for (MedicalSymptoms medicalSymptoms : medicalSymptomsList) {
                    // Each entry costs one more Picture query, so the number of queries grows with
                    // the number of entries.
                    medicalSymptoms.setPictures(Picture_Data.getInstance().setPictures(db, medicalSymptoms.getMedicalHistorySymptomID(), "medicalSymptoms"));
                    medicalSymptomss.add(medicalSymptoms);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The method returns an empty list, never null, when nothing matches; after a DbException
        // it returns the entries added before the failure.
        return medicalSymptomss;
    }
}
