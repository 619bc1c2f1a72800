/*
 * Keeps medication plans in the local xUtils database. Each MedicalRecord row is stored with its
 * plan times in separate Time rows, and each Time row's parentId is the record's medicinePlanID.
 * The save methods parse JSON with Gson and delete any stored record and times with the same plan
 * id. They then start the download of the record's two pictures and insert the times and the
 * record. The read methods leave out records whose status is 1 and rebuild each record's planTimes
 * list from its Time rows. The list save also stores the response's last-sent time, used for
 * incremental sync.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_MedicalRecord;
import com.mimero.healthrecord.model.MedicalRecord;
import com.mimero.healthrecord.model.Time;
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
 * 用药管理的数据处理
 */
public class MedicalRecord_Data {
    /**
     * The single shared instance, created by the first getInstance call.
     */
    private static MedicalRecord_Data medicalRecord_data = null;
    /**
     * Static and assigned only together with the instance, so any object returned by getInstance
     * already has a database handle.
     */
    private static DbManager db;

    private MedicalRecord_Data() {
    }

    /**
     * On the first call this creates the instance and opens the database from
     * CustomApplication.daoConfig; later calls return the same object and leave the handle as it
     * is.
     */
    public static MedicalRecord_Data getInstance() {
        if (medicalRecord_data == null) {
            medicalRecord_data = new MedicalRecord_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return medicalRecord_data;
    }

    /**
     * 查询所有的用药数据
     */
    public List<MedicalRecord> getMethordandUseAllData() {
        List<MedicalRecord> medicalRecords = new ArrayList<MedicalRecord>();
        try {
            // The true flag sorts planStartDate in descending order, so the latest-starting plan
            // comes first; rows with status 1 are left out.
            List<MedicalRecord> medicalRecordList = db.selector(MedicalRecord.class).where("status", "!=", 1).orderBy("planStartDate", true).findAll();
            if (medicalRecordList != null && !medicalRecordList.isEmpty()) {
                for (MedicalRecord medicalRecord : medicalRecordList) {
                    List<Long> planTimes = new ArrayList<Long>();
                    // Times are matched on parentId equal to medicinePlanID, the key the save
                    // methods write; a plan with no Time rows gets an empty list, not null.
                    List<Time> times = db.selector(Time.class).where("parentId", "=", medicalRecord.getMedicinePlanID()).findAll();
                    if (times != null && !times.isEmpty()) {
                        for (Time time : times) {
                            planTimes.add(time.getTime());
                        }
                    }
                    medicalRecord.setPlanTimes(planTimes);
                    medicalRecords.add(medicalRecord);
                }
            }
        } catch (DbException e) {
            // After a DbException the method returns the records added before the failure; it
            // never returns null.
            e.printStackTrace();
        }
        return medicalRecords;
    }

    /**
     * 查询详情数据
     */
    public MedicalRecord getMedicalRecordById(long medicalRecordId) {

        try {
            // Both filters must match, so a record whose status is 1 counts as absent; the method
            // then returns null, as it does for an unknown id or a DbException.
            MedicalRecord medicalRecord = db.selector(MedicalRecord.class).where("medicinePlanID", "=", medicalRecordId).and("status", "!=", 1).findFirst();
            if (medicalRecord != null) {
                List<Long> planTimes = new ArrayList<Long>();
                // The requested id can serve as parentId because the where clause above made it
                // equal to this record's medicinePlanID.
                List<Time> times = db.selector(Time.class).where("parentId", "=", medicalRecordId).findAll();
                if (times != null && !times.isEmpty()) {
                    for (Time time : times) {
                        planTimes.add(time.getTime());
                    }
                }
                medicalRecord.setPlanTimes(planTimes);
                LogUtil.e(medicalRecord.toString());
                return medicalRecord;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 保存用药单条数据
     */
    public void saveMethordandUseData(String result) {
        Gson gson = new Gson();
        MedicalRecord medicalRecord = gson.fromJson(result, MedicalRecord.class);
        if (medicalRecord != null) {
            try {
                // Deleting the old record and all its Time rows first makes the save a replace, so
                // saving the same plan again leaves no duplicate or stale times.
                db.delete(MedicalRecord.class, WhereBuilder.b("medicinePlanID", "=", medicalRecord.getMedicinePlanID()));
                db.delete(Time.class, WhereBuilder.b("parentId", "=", medicalRecord.getMedicinePlanID()));
                // Both downloads are requested before any insert, so they run even if a later
                // insert fails; a DbException stops the remaining inserts, but the deletes above
                // have already taken effect.
                PictureDownload.getInstance().downPic(medicalRecord.getMedicinePictrueID());
                PictureDownload.getInstance().downPic(medicalRecord.getDosagePictureID());
                // Each value in planTimes becomes its own Time row; a list of two times gives two
                // rows, both with this plan's id as parentId.
                List<Long> times = medicalRecord.getPlanTimes();
                if (times != null && !times.isEmpty()) {
                    for (Long time_temp : times) {
                        Time time = new Time();
                        time.setParentId(medicalRecord.getMedicinePlanID());
                        time.setTime(time_temp);
                        db.save(time);
                    }
                }
                // The record row is written only after all its times.
                db.save(medicalRecord);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存用药资料数据
     */
    public void saveMethordandUseAllData(String result) {
        Gson gson = new Gson();
        Dto_MedicalRecord dto_medicalRecord = gson.fromJson(result, Dto_MedicalRecord.class);
        if (dto_medicalRecord != null) {
            boolean saved = true;
            // Each write has its own try block, so one failing delete or save does not stop the
            // other writes of the same item or the items after it; it only clears saved.
            List<MedicalRecord> medicalRecordList = dto_medicalRecord.getItems();
            if (medicalRecordList != null && !medicalRecordList.isEmpty()) {
                for (MedicalRecord medicalRecord : medicalRecordList) {
                    // Null entries are skipped and do not change saved.
                    if (medicalRecord != null) {
                        try {
                            db.delete(MedicalRecord.class, WhereBuilder.b("medicinePlanID", "=", medicalRecord.getMedicinePlanID()));
                            db.delete(Time.class, WhereBuilder.b("parentId", "=", medicalRecord.getMedicinePlanID()));
                        } catch (DbException e) {
                            e.printStackTrace();
                            saved = false;
                        }
                        PictureDownload.getInstance().downPic(medicalRecord.getMedicinePictrueID());
                        PictureDownload.getInstance().downPic(medicalRecord.getDosagePictureID());
                        List<Long> times = medicalRecord.getPlanTimes();
                        if (times != null && !times.isEmpty()) {
                            for (Long time_temp : times) {
                                Time time = new Time();
                                time.setTime(time_temp);
                                time.setParentId(medicalRecord.getMedicinePlanID());
                                try {
                                    db.save(time);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                            }
                        }
                        try {
                            db.save(medicalRecord);
                        } catch (DbException e) {
                            e.printStackTrace();
                            saved = false;
                        }
                    }
                }
            }
            // The sync timestamp is stored only when every item was written, so items that fail
            // to save are fetched again by the next incremental sync.
            if (saved) {
                SharedPreferences.getInstance().writeTime("medicalRecordSendTime", dto_medicalRecord.getLastSentTime());
            }
        }
    }
}
