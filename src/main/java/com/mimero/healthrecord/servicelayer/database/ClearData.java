/*
 * Empties every local record table (eleven model classes, including stored Picture rows) through a
 * singleton holding a shared DbManager. Nothing is returned, and a failure is only printed.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.model.MedicalFamily;
import com.mimero.healthrecord.model.MedicalGenetic;
import com.mimero.healthrecord.model.MedicalHistory;
import com.mimero.healthrecord.model.MedicalRecord;
import com.mimero.healthrecord.model.MedicalSymptoms;
import com.mimero.healthrecord.model.Picture;
import com.mimero.healthrecord.model.Time;
import com.mimero.healthrecord.model.Weight;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ClearData {
    private static ClearData clearData;
    private static DbManager db;

    private ClearData() {

    }

    public static ClearData getInstance() {
        if (clearData == null) {
            clearData = new ClearData();
            // The database handle is fetched only when the singleton is first built.
            db = x.getDb(CustomApplication.daoConfig);
        }
        return clearData;
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        // The deletes run one after another in a single try block. If one fails, the tables after
        // it in this list keep their rows, and the tables before it stay empty.
        try {
            db.delete(BloodGlucose.class);
            db.delete(BloodLipid.class);
            db.delete(BloodPressure.class);
            db.delete(MedicalFamily.class);
            db.delete(MedicalGenetic.class);
            db.delete(MedicalHistory.class);
            db.delete(MedicalRecord.class);
            db.delete(MedicalSymptoms.class);
            db.delete(Picture.class);
            db.delete(Time.class);
            db.delete(Weight.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
