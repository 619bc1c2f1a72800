/*
 * Stores and reads inherited disease history records and their pictures in the local database
 * through a singleton with a shared DbManager. A save removes the existing row with the same
 * inheritableDeseaseHistoryID, together with its Picture rows of type "medicalGenetic". It then
 * saves the record and adds one Picture row and one download request for each picture id. Reads
 * leave out rows whose status is 1 and rebuild the pictures field through Picture_Data.
 * getInstance has to be called first, since it sets db.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_MedicalGenetic;
import com.mimero.healthrecord.model.MedicalGenetic;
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
 * 获取基因病数据
 */
public class MedicalGenetic_Data {
    /**
     * Shared static handle, set only when getInstance creates the first instance.
     */
    private static DbManager db;
    private static MedicalGenetic_Data medicalGenetic_data;

    private MedicalGenetic_Data() {

    }

    public static MedicalGenetic_Data getInstance() {
        if (medicalGenetic_data == null) {
            medicalGenetic_data = new MedicalGenetic_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return medicalGenetic_data;
    }

    /**
     * 保存病基因病数据
     */
    public void saveMedicalGeneticData(String result) {
        Gson gson = new Gson();
        // Only one record is parsed; an empty or null result string leads to no database change.
        MedicalGenetic medicalGenetic = gson.fromJson(result, MedicalGenetic.class);
        if (medicalGenetic != null) {
            try {
                // The record and all its "medicalGenetic" pictures are deleted before the save, so
                // a repeated save replaces them rather than adding duplicates.
                db.delete(MedicalGenetic.class, WhereBuilder.b("inheritableDeseaseHistoryID", "=", medicalGenetic.getInheritableDeseaseHistoryID()));
                db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalGenetic.getInheritableDeseaseHistoryID()).and("parentType", "=", "medicalGenetic"));
                db.save(medicalGenetic);
                String[] pics = medicalGenetic.getPictures();
                if (pics != null && pics.length > 0) {
                    for (String pic : pics) {
                        Picture picture = new Picture();
                        picture.setParentId(medicalGenetic.getInheritableDeseaseHistoryID());
                        picture.setPicId(pic);
                        picture.setParentType("medicalGenetic");
                        // The download is requested before the row is saved, so it is still asked
                        // for if saveBindingId then fails.
                        PictureDownload.getInstance().downPic(pic);
                        // Each row links one picture id to the parent id and type that the reads
                        // below look up.
                        db.saveBindingId(picture);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据id取得基因病数据
     */
    public MedicalGenetic getMedicalGeneticById(long medicalGeneticId) {
        MedicalGenetic medicalGenetic = null;
        try {
            // Rows with status 1 are treated as absent, so a matching id can still give null.
            medicalGenetic = db.selector(MedicalGenetic.class)
                    .where("inheritableDeseaseHistoryID", "=", medicalGeneticId)
                    .and("status", "!=", 1)
                    .findFirst();
            if (medicalGenetic != null) {
                // The pictures field is replaced with what Picture_Data returns for this id and
                // the "medicalGenetic" type.
                medicalGenetic.setPictures(Picture_Data.getInstance().setPictures(db, medicalGenetic.getInheritableDeseaseHistoryID(), "medicalGenetic"));
            }

        } catch (DbException e) {
            e.printStackTrace();
            // A database error gives null, the same result as no match.
            medicalGenetic = null;
        }
        return medicalGenetic;
    }

    /**
     * 保存所有基因病信息列表
     */
    public void saveMedicalGeneticAllData(String result) {
        Gson gson = new Gson();
        // A null result from Gson skips both the item writes and the send-time update.
        Dto_MedicalGenetic dto_medicalGenetic = gson.fromJson(result, Dto_MedicalGenetic.class);
        if (dto_medicalGenetic != null) {
            List<MedicalGenetic> medicalGeneticList = dto_medicalGenetic.getItems();
            if (medicalGeneticList != null && !medicalGeneticList.isEmpty()) {
                // A single try covers the whole loop; a database error stops the remaining items
                // and keeps the old send time, so the next sync fetches them again.
                try {
                    for (MedicalGenetic medicalGenetic : medicalGeneticList) {
                        // Each item goes through the same delete, save and picture steps as
                        // saveMedicalGeneticData.
                        db.delete(MedicalGenetic.class, WhereBuilder.b("inheritableDeseaseHistoryID", "=", medicalGenetic.getInheritableDeseaseHistoryID()));//先清空数据
                        db.delete(Picture.class, WhereBuilder.b("parentId", "=", medicalGenetic.getInheritableDeseaseHistoryID()).and("parentType", "=", "medicalGenetic"));//先清空数据
                        db.save(medicalGenetic);
                        String[] pics = medicalGenetic.getPictures();
                        if (pics != null && pics.length > 0) {
                            for (String pic : pics) {
                                Picture picture = new Picture();
                                picture.setParentId(medicalGenetic.getInheritableDeseaseHistoryID());
                                picture.setPicId(pic);
                                picture.setParentType("medicalGenetic");
                                PictureDownload.getInstance().downPic(pic);
                                db.saveBindingId(picture);
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The send time is written after the items, and also when there are none.
            SharedPreferences.getInstance().writeTime("medicalGeneticSendTime", dto_medicalGenetic.getLastSentTime());
        }
    }

    /**
     * 获取所有基因病数据
     */
    public List<MedicalGenetic> getMedicalGeneticAllData() {
        List<MedicalGenetic> medicalGeneticList = new ArrayList<>();
        //获取所有基因病信息数据
        try {
            // The most recently updated records come first, ordered by updateTime.
            List<MedicalGenetic> medicalGenetics = db.selector(MedicalGenetic.class).where("status", "!=", 1).orderBy("updateTime", true).findAll();
            if (medicalGenetics != null && !medicalGenetics.isEmpty()) {
                for (MedicalGenetic medicalGenetic : medicalGenetics) {
                    medicalGenetic.setPictures(Picture_Data.getInstance().setPictures(db, medicalGenetic.getInheritableDeseaseHistoryID(), "medicalGenetic"));
                    medicalGeneticList.add(medicalGenetic);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Always a list, never null; it is empty when nothing matches or the query fails.
        return medicalGeneticList;
    }
}
