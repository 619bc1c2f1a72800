/*
 * Stores and reads blood pressure records in the local xUtils database through a singleton that
 * shares one static DbManager. Incoming JSON is parsed with Gson, and a record is replaced by
 * first deleting any row with the same bpid and then saving the new one. Every read skips rows
 * whose status is 1 and sorts by checkTime with the newest first. Database errors are printed and
 * then turned into null or an empty list, so callers never see a DbException. getInstance must run
 * before any other method, because it is what assigns db.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_BloodPressure;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 血压数据处理
 */
public class BloodPressure_Data {

    /**
     * Lazily created sole instance; it stays null until the first getInstance call.
     */
    private static BloodPressure_Data bloodPressure_data;
    /**
     * Static handle shared by all methods; it is assigned only inside getInstance, so it is null
     * until that has run once.
     */
    private static DbManager db;

    private BloodPressure_Data() {

    }

    /**
     * Creates the instance and opens the database together, only on the first call; later calls
     * return the same object without touching db.
     */
    public static BloodPressure_Data getInstance() {
        if (bloodPressure_data == null) {
            bloodPressure_data = new BloodPressure_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return bloodPressure_data;
    }

    /**
     * 保存服务器返回的血压所有数据，并根据id将其存储在数据库
     */
    public void saveBloodpressure(String result) {
        Gson gson = new Gson();
        // Gson returns null for null or empty input, which the null check below turns into a no-op
        // that leaves the send time unchanged.
        Dto_BloodPressure dto_bloodPressure = gson.fromJson(result, Dto_BloodPressure.class);
        if (dto_bloodPressure != null) {
            List<BloodPressure> bloodPressureList = dto_bloodPressure.getBloodpressureList();
            if (bloodPressureList != null && !bloodPressureList.isEmpty()) {
                // One try wraps the whole loop, so a database error stops the remaining records
                // from being saved and keeps the old send time, so the next sync fetches them again.
                try {
                    //保存
                    for (BloodPressure bloodPressure : bloodPressureList) {
                        // Deleting by bpid before saving makes a resent record replace the stored
                        // one instead of adding a second row with the same bpid.
                        db.delete(BloodPressure.class, WhereBuilder.b("bpid", "=", bloodPressure.getBpid()));
                        db.save(bloodPressure);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    // Returning here skips the send-time write below.
                    return;
                }
            }
            // The send time is stored after the records, and also when the server returns none.
            SharedPreferences.getInstance().writeTime("bloodPressureSendTime", dto_bloodPressure.getLastSentTime());
        }
    }

    /**
     * 添加一条新的血压记录
     */
    public void addBloodPressure(String result) {
        Gson gson = new Gson();
        // The whole JSON body is read as one BloodPressure, not as the list wrapper used by
        // saveBloodpressure.
        BloodPressure bloodPressure = gson.fromJson(result, BloodPressure.class);
        if (bloodPressure != null) {
            try {
                // Unlike editBloodPressure, no earlier row with the same bpid is removed first.
                db.save(bloodPressure);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改一条血压数据
     */
    public void editBloodPressure(String result) {
        Gson gson = new Gson();
        BloodPressure bloodPressure = gson.fromJson(result, BloodPressure.class);
        if (bloodPressure != null) {
            try {
                // An edit is done as delete plus insert on bpid. If the save fails after the
                // delete succeeded, the old row is already gone.
                db.delete(BloodPressure.class, WhereBuilder.b("bpid", "=", bloodPressure.getBpid()));
                db.save(bloodPressure);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取最后一条血压数据
     */
    public BloodPressure getBloodPressureLastData() {
        BloodPressure bloodPressure = null;
        try {
            // Descending order on checkTime makes findFirst return the most recent measurement.
            // The result is null when no row qualifies or when the query fails.
            bloodPressure = db.selector(BloodPressure.class)
                    .where("status", "!=", 1)
                    .orderBy("checkTime", true)
                    .findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return bloodPressure;
    }

    /**
     * 获取血压数据所有数据
     */
    public List<BloodPressure> getBloodPressureAllData() {
        List<BloodPressure> bloodPressureList = null;
        try {
            // The list is in the same newest-first order; the null check turns "no rows" into an
            // empty list.
            bloodPressureList = db.selector(BloodPressure.class).where("status", "!=", 1).orderBy("checkTime", true).findAll();
            if (bloodPressureList == null)
                bloodPressureList = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
            bloodPressureList = new ArrayList<>();
        }
        return bloodPressureList;
    }

    /**
     * 获取血压心率指定日期内的数据
     *
     * @param startime 开始时间
     * @param endtime  结束时间
     */
    public List<BloodPressure> getBloodPressureSelectData(long startime, long endtime) {
        List<BloodPressure> bloodPressureList = null;
        try {
            // Both bounds are inclusive, so a measurement taken exactly at startime or endtime is
            // returned.
            bloodPressureList = db.selector(BloodPressure.class)
                    .where("checkTime", ">=", startime)
                    .and("checkTime", "<=", endtime)
                    .and("status", "!=", 1)
                    .orderBy("checkTime", true)//按测量时间降序排列
                    .findAll();
            if (bloodPressureList == null) {
                bloodPressureList = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            bloodPressureList = new ArrayList<>();
        }
        return bloodPressureList;
    }

    /**
     * 获取血压血压最近7天内的数据，从最后一条数据往前计算，每天取最后一条
     *
     * @return 按测量时间升序排列的数据，无数据时为null
     */
    public List<BloodPressure> getBloodPressureLast7Day() {
        // Holds at most seven records, newest first, until the reverse at the end.
        List<BloodPressure> bloodPressureList = new ArrayList<>();
        BloodPressure bloodPressure = null;
        try {
            // The newest visible record is the anchor; the days counted back start from its day,
            // not from today.
            bloodPressure = db.selector(BloodPressure.class)
                    .where("status", "!=", 1)
                    .orderBy("checkTime", true)
                    .findFirst();
            if (bloodPressure == null) {
                // Returns null, not an empty list, when there is no data, as the Javadoc states. A
                // failed query instead returns the empty list below.
                return null;
            }
            bloodPressureList.add(bloodPressure);
        } catch (DbException e) {
            e.printStackTrace();
            return bloodPressureList;
        }

        // Six more steps plus the anchor give up to seven entries. These are the seven most recent
        // days that have data, not seven calendar days. Example: with the anchor on day 10 at
        // 20:00 and no rows on day 9, the next step finds the last reading of day 8.
        for (int i = 0; i < 6; i++) {
            try {
                // Midnight of the current record's day; the next query looks strictly before it,
                // which jumps to the previous day that has data.
                long time = DateFormate.getInstance().String2TS(DateFormate.getInstance().TS2String_day(bloodPressure.getCheckTime()) + " 00:00:00");//获取当天零点的时间戳
                // The newest row before that midnight is the last reading of an earlier day. It
                // then becomes the anchor for the next pass of the loop.
                bloodPressure = db.selector(BloodPressure.class)
                        .where("checkTime", "<", time)
                        .and("status", "!=", 1)
                        .orderBy("checkTime", true)//按测量时间降序查询，取第一条即前一天的最后一条
                        .findFirst();
                if (bloodPressure == null) {
                    break;
                } else {
                    bloodPressureList.add(bloodPressure);
                }
            } catch (DbException e) {
                e.printStackTrace();
                break;
            }
        }
        // Turns the newest-first list into ascending time order for the caller.
        Collections.reverse(bloodPressureList);
        return bloodPressureList;

    }

    /**
     * 根据id取得血压数据
     *
     * @param bloodpressureId id
     */
    public BloodPressure getBloodPressurebyId(long bloodpressureId) {
        BloodPressure bloodPressure = null;
        try {
            // Even when the bpid matches, a row whose status is 1 is not returned, so the result
            // can be null.
            bloodPressure = db.selector(BloodPressure.class).where("bpid", "=", bloodpressureId).and("status", "!=", 1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bloodPressure;
    }

}
