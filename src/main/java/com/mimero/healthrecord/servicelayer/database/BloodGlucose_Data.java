/*
 * Local store for blood glucose readings, backed by the xUtils database configured by
 * CustomApplication.daoConfig. Server JSON enters through saveBloodglucose (a batch plus its sync
 * time), addBloodglucose or editBloodglucose. The query methods read rows back newest first and
 * skip rows whose status is 1. getInstance must run before any other method because it also opens
 * the static db handle.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_BloodGlucose;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BloodGlucose_Data {
	private static BloodGlucose_Data bloodGlucose_data;
    private static DbManager db;
	
	private BloodGlucose_Data(){
		
	}
	
	public static BloodGlucose_Data getInstance(){
		if(bloodGlucose_data==null){
			bloodGlucose_data = new BloodGlucose_Data();
			db=x.getDb(CustomApplication.daoConfig);
		}
		return bloodGlucose_data;
	}
	
	/**
	 * Upserts every reading from a sync batch by deleting any row with the same bsid and then
	 * saving the new one, so re-sent items replace existing rows rather than duplicating them.
	 */
	public void saveBloodglucose(String result){

		Gson gson = new Gson();
		Dto_BloodGlucose dto_bloodGlucose = gson.fromJson(result,
				Dto_BloodGlucose.class);

		// Gson returns null for an empty string; in that case nothing is written and the sync time
		// is left alone.
		if (dto_bloodGlucose != null) {
			List<BloodGlucose> bloodGlucoseList = dto_bloodGlucose
					.getBloodsugarList();
			// An empty or missing list skips the writes but still advances the stored sync time
			// below.
			if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
				// A single DbException stops the loop and keeps the old sync time, so the next
				// sync fetches the batch again.
				try {
					for (BloodGlucose bloodGlucose : bloodGlucoseList) {
							db.delete(BloodGlucose.class,
									WhereBuilder.b("bsid",
											"=", bloodGlucose.getBsid()));
							db.save(bloodGlucose);

					}
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}
			// The sync time is stored only after every row is written.
			SharedPreferences.getInstance().writeTime("bloodGlucoseSendTime",
					dto_bloodGlucose.getLastSentTime());
		}
		
	}
	
	/**
	 * Inserts without first deleting a row with the same bsid, unlike editBloodglucose; a
	 * DbException is only printed.
	 */
	public void addBloodglucose(String result){
		
		Gson gson = new Gson();
		BloodGlucose bloodGlucose = gson.fromJson(result,
				BloodGlucose.class);
		if(bloodGlucose!=null){
			try {
				db.save(bloodGlucose);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void editBloodglucose(String result){
		
		Gson gson = new Gson();
		BloodGlucose bloodGlucose = gson.fromJson(result,
				BloodGlucose.class);
		if(bloodGlucose!=null){
			try {
				db.delete(BloodGlucose.class, WhereBuilder.b("bsid","=", bloodGlucose.getBsid()));
				db.save(bloodGlucose);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public BloodGlucose getBloodGlucoseLastData(){
		try {
			// orderBy with true sorts descending by checkTime, so findFirst yields the newest
			// reading; the method returns null if there is none or the query fails.
			return db.selector(BloodGlucose.class).where("status", "!=", 1).orderBy("checkTime",true).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<BloodGlucose> getBloodGlucoseAllData(){
		List<BloodGlucose> mListBloodGlucose = null;
		try {
			mListBloodGlucose = db.selector(BloodGlucose.class).where("status", "!=", 1).orderBy("checkTime",true).findAll();

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mListBloodGlucose == null) {
			mListBloodGlucose = new ArrayList<BloodGlucose>();
		}
		return mListBloodGlucose;
	}
	
	
	public List<BloodGlucose> getBloodGlucoseSelectData(long startime,long endtime){
		List<BloodGlucose> mListBloodGlucose = null;
		try {
			// Both bounds are inclusive. The result is newest first and is an empty list, never
			// null, when nothing matches or the query fails.
			mListBloodGlucose = db.selector(BloodGlucose.class).where("checkTime", ">=",startime).and("checkTime", "<=",endtime).and("status", "!=", 1).orderBy("checkTime",true).findAll();

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mListBloodGlucose == null) {
			mListBloodGlucose = new ArrayList<BloodGlucose>();
		}
		return mListBloodGlucose;
	}
	
	// 查询最近7个有记录的日子里每天的血糖，每天只取最后一条数据
	public List<BloodGlucose> getBloodGlucoseLast7Day(int inputime) {
		// Returns null when no reading has this checkPhase. Otherwise it returns up to 7 readings,
		// oldest first. On a query error it returns whatever readings were found so far.
		List<BloodGlucose> mList = new ArrayList<BloodGlucose>();
	
		BloodGlucose result = null;
		//不加入采集时间的
		try {
			result = db.selector(BloodGlucose.class).where("checkPhase", "=", inputime).and("status", "!=", 1).orderBy("checkTime",true).findFirst();
		    if (result == null) {
		    	return null;
		    }
		    mList.add(result);
		} catch (DbException e) {
			e.printStackTrace();
			return mList;
		}
		
		
		for (int i = 0; i < 6; i++) {
			try {
				// This is midnight of the current reading's day, built by formatting its day and
				// parsing it back with 00:00:00. For a reading at 18:30 on day D, the next query
				// asks for the newest reading before D 00:00, which lands on the latest earlier
				// day with data.
				long currentTime = DateFormate.getInstance().String2TS(DateFormate.getInstance().TS2String_day(result.getCheckTime())+" 00:00:00");
				result = db.selector(BloodGlucose.class).where("checkPhase", "=", inputime).and("checkTime", "<", currentTime).and("status", "!=", 1).orderBy("checkTime",true).findFirst();
				if (result != null) {
					mList.add(result);
				}else {
					break;
				}
				
			} catch (DbException e) {
				e.printStackTrace();
				break;
			}
		}
		Collections.reverse(mList);
		return mList;
	}
	
	// 根据id 查询指定的数据
	public BloodGlucose getBloodGlucosebyId(long bloodGlucoseId) {
		BloodGlucose result = null;
		try {
			// Null when the id is absent, the row has status 1, or the query fails.
			result = db.selector(BloodGlucose.class).where("bsid","=", bloodGlucoseId).and("status", "!=", 1).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
	return result;
	}
	
	
}
