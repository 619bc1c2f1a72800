/*
 * Local store for blood lipid records and their attached pictures in the shared xUtils database.
 * Saving a record deletes any row with the same bfid and every Picture row linked to it with
 * parentType bloodLipid. It then saves the record and adds one Picture row per id in
 * getBloodfatPics, requesting a download for each. Reads rebuild the picture id array from those
 * Picture rows, and getInstance must be called first to open the static db handle.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.dto.Dto_BloodLipid;
import com.mimero.healthrecord.model.BloodLipid;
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

public class BloodLipid_Data {
	private static BloodLipid_Data bloodLipid_data;
	private static DbManager db;

	private BloodLipid_Data() {

	}

	public static BloodLipid_Data getInstance() {
		if (bloodLipid_data == null) {
			bloodLipid_data = new BloodLipid_Data();
			db = x.getDb(CustomApplication.daoConfig);
		}
		return bloodLipid_data;
	}

	public void saveBloodLipid(String result){
		Gson gson = new Gson();
		Dto_BloodLipid dto_bloodLipid = gson.fromJson(result,
				Dto_BloodLipid.class);

		if (dto_bloodLipid != null) {
			List<BloodLipid> bloodLipidList = dto_bloodLipid.getBloodfatList();
			if (bloodLipidList != null && !bloodLipidList.isEmpty()) {
				// A failure partway leaves the earlier records of the batch saved, while the sync
				// time is not stored.
				try {
					for (BloodLipid bloodLipid : bloodLipidList) {
							db.delete(BloodLipid.class,
									WhereBuilder.b("bfid",
											"=", bloodLipid.getBfid()));
							db.delete(Picture.class,
									WhereBuilder.b("parentId",
											"=", bloodLipid.getBfid()).and("parentType", "=", "bloodLipid"));
							db.save(bloodLipid);
							String[] pictureList=bloodLipid.getBloodfatPics();
							if(pictureList!=null&&pictureList.length>0){
								for(String picId:pictureList){
									Picture picture=new Picture();
									picture.setParentId(bloodLipid.getBfid());
									picture.setPicId(picId);
						        	picture.setParentType("bloodLipid");
						        	
						        	// The download is requested before the Picture row is saved,
						        	// so it runs even if the save below throws.
						        	PictureDownload.getInstance().downPic(picture.getPicId());
						        	
									// saveBindingId writes the row and sets the generated id back
									// on the Picture object.
									db.saveBindingId(picture);
								}
							}
 
					}
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}
			// The sync time is saved only after every row is written.
			SharedPreferences.getInstance().writeTime("bloodLipidSendTime",
					dto_bloodLipid.getLastSentTime());
		}
	}
	

	
	public BloodLipid getBloodLipidLastData(){
		BloodLipid result=null;
		
		try {
			// Newest record by checkTime among rows whose status is not 1; its picture array is
			// not filled in here.
			result=db.selector(BloodLipid.class).where("status", "!=", 1).orderBy("checkTime",true).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Runs the same delete, save and picture steps as one item of saveBloodLipid, but for a single
	 * record and without touching the sync time; errors are only printed.
	 */
	public void addBloodLipid(String result){
		Gson gson = new Gson();
		BloodLipid bloodLipid = gson.fromJson(result,
				BloodLipid.class);
		if(bloodLipid!=null){
			try {
				 db.delete(BloodLipid.class,
						WhereBuilder.b("bfid",
								"=", bloodLipid.getBfid()));
				db.delete(Picture.class,
						WhereBuilder.b("parentId",
								"=", bloodLipid.getBfid()).and("parentType", "=", "bloodLipid"));
				db.save(bloodLipid);
				
				String[] pictureList=bloodLipid.getBloodfatPics();
				if(pictureList!=null&&pictureList.length>0){
					for(String picId:pictureList){
						Picture picture=new Picture();
						picture.setParentId(bloodLipid.getBfid());
						picture.setPicId(picId);
			        	picture.setParentType("bloodLipid");
			        	PictureDownload.getInstance().downPic(picId);
						db.saveBindingId(picture);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	public List<BloodLipid> getBloodLipidAllData(){
		LogUtil.e("123123123");
		List<BloodLipid> mListBloodLipid = new ArrayList<BloodLipid>();
		
		List<BloodLipid> bloodLipids=null;
		try {
		 bloodLipids=db.selector(BloodLipid.class).where("status", "!=", 1).orderBy("checkTime",true).findAll();
		
		if(bloodLipids!=null&&!bloodLipids.isEmpty()){
			for(BloodLipid bloodLipid:bloodLipids){
				// Replaces each record's picture ids with those read back from the Picture table
				// through Picture_Data.
				bloodLipid.setBloodfatPics(Picture_Data.getInstance().setPictures(db, bloodLipid.getBfid(), "bloodLipid"));
				
				mListBloodLipid.add(bloodLipid);
				LogUtil.e("bloodLipid="+bloodLipid.toString());
			}
		}
		
		
		
		} catch (DbException e) {
			// If a query fails midway, the records collected so far are still returned, so the
			// list is never null.
			e.printStackTrace();
		}	
		return mListBloodLipid;
		
	}
	
	public BloodLipid getBloodLipidbyId(long bloodlipidId){
		BloodLipid bloodlipid=null;
		Picture picture=null;
		try {
		 bloodlipid=db.selector(BloodLipid.class).where("bfid", "=", bloodlipidId).and("status", "!=", 1 ).findFirst();
		 
		 if(bloodlipid!=null){
			
			 // Only the first matching Picture is used, so the returned record carries at most one
			 // picture id.
			 picture=db.selector(Picture.class).where("parentId", "=", bloodlipidId).and("parentType", "=", "bloodLipid").findFirst();
			 
			 if(picture!=null){
				 bloodlipid.setBloodfatPics(new String[]{picture.getPicId()});
			 }
		 
		 }
		} catch (DbException e) {
			e.printStackTrace();
			// Any DbException discards a record already found, and the method returns null.
			bloodlipid=null;
		}
		return bloodlipid;
	}
	
	

}
