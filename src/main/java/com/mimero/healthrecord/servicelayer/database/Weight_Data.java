/*
 * Stores body-weight records in the local xUtils database and reads back the latest ones. The bulk
 * save replaces each row by its bdid and then stores the response's last-sent time for incremental
 * sync. A single add only inserts. The read methods leave out rows whose status is 1 and work from
 * the newest checkTime.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_Weight;
import com.mimero.healthrecord.model.Weight;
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
 * 体重的数据处理
 */
public class Weight_Data {
    private static Weight_Data weight_data = null;
    private static DbManager db;

    private Weight_Data() {
    }

    /**
     * Opens the database from CustomApplication.daoConfig only when the instance is first created.
     */
    public static Weight_Data getInstance() {
        if (weight_data == null) {
            weight_data = new Weight_Data();
            db = x.getDb(CustomApplication.daoConfig);
        }
        return weight_data;
    }

    /**
     * 保存体重的数据
     */
    public void saveWeight(String result) {
        Gson gson = new Gson();
        Dto_Weight dto_weight = gson.fromJson(result, Dto_Weight.class);
        if (dto_weight != null) {
            if (!dto_weight.getBodyfigureList().isEmpty()) {
                try {
                    for (Weight weight : dto_weight.getBodyfigureList()) {
                        // Deleting by bdid first makes a re-sent row replace the stored one
                        // instead of adding a second copy.
                        db.delete(Weight.class, WhereBuilder.b("bdid", "=", weight.getBdid()));
                        db.save(weight);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Stored after the rows are saved; an empty list still moves the sync time forward.
            SharedPreferences.getInstance().writeTime("weightSendTime", dto_weight.getLastSentTime());
        }
    }

    /**
     * 增加体重的数据
     */
    public void addWeight(String result) {
        Gson gson = new Gson();
        Weight weight = gson.fromJson(result, Weight.class);
        if (weight != null) {
            try {
                // This is a plain insert; unlike saveWeight, it deletes nothing by bdid first.
                db.save(weight);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取体重的最新数据
     */
    public Weight getWeightLastData() {
        Weight weight = null;
        try {
            // The true flag sorts checkTime in descending order, so findFirst gives the newest
            // row, or null when there is none or the query throws.
            weight = db.selector(Weight.class).where("status", "!=", 1).orderBy("checkTime", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * 获取体重最新的7天数据
     */
    public List<Weight> getWeightLast7Day() {
        List<Weight> weightList = new ArrayList<Weight>();
        Weight weight = null;
        try {
            weight = db.selector(Weight.class).where("status", "!=", 1).orderBy("checkTime", true).findFirst();
            if (weight != null) {
                weightList.add(weight);
            } else {
                // When there is no weight at all, the method returns null rather than an empty
                // list.
                return null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 每次取前一天之前最新的一条记录
        for (int i = 0; i < 6; i++) {
            try {
                // temp is the start of the current record's day. For example, rows at day 10
                // 18:00, day 10 08:00 and day 8 20:00 give day 10 18:00, then day 8 20:00, then
                // nothing, and the loop ends.
                long temp = DateFormate.getInstance().String2TS(DateFormate.getInstance().TS2String_day(weight.getCheckTime()) + " 00:00:00");
                weight = db.selector(Weight.class).where("checkTime", "<", temp).and("status", "!=", 1).orderBy("checkTime", true).findFirst();
                if (weight != null) {
                    weightList.add(weight);
                } else {
                    break;
                }

            } catch (DbException e) {
                e.printStackTrace();
                break;
            }
        }
        // Reversed so the list runs from the oldest day to the newest.
        Collections.reverse(weightList);
        return weightList;
    }
}
