/*
 * Wraps Android's SharedPreferences file named HealthManager, in private mode, behind one shared
 * instance. It stores strings such as the token, user id and password, and long times through
 * writeTime and readTime. initContext must be called before WriteData, ReadData, writeTime or
 * readTime, since they use the stored context; ClearData takes its own context instead. Every
 * write uses commit, which saves synchronously on the calling thread.
 */
package com.mimero.healthrecord.tools;

import android.app.Activity;
import android.content.Context;

public class SharedPreferences {

	public final static String TOKEN = "token";
	public final static String USERID = "userId";
	public final static String PASSWORD = "passWord";

	public final static String BLOODPRESSURESENDTIME = "bloodPressureSendTime";
	public final static String BLOODGLUCOSESENDTIME = "bloodGlucoseSendTime";
	public final static String BLOODLIPIDSENDTIME = "bloodLipidSendTime";
	public final static String WEIGHTSENDTIME = "weightSendTime";

	public final static String MEDICALRECORDSENDTIME = "medicalRecordSendTime";
	public final static String MEDICALSYMPTOMSSENDTIME = "medicalSyptomsSendTime";
	public final static String MEDICALFAMILYSENDTIME = "medicalFamilySendTime";
	public final static String MEDICALHISTORYSENDTIME = "medicalHistorySendTime";
	public final static String MEDICALGENETICSENDTIME = "medicalGeneticSendTime";


	/**
	 * Set by initContext. While it is null, the read and write methods that use it throw
	 * NullPointerException.
	 */
	private Context context;

	private static SharedPreferences sharedPreferences;

	private SharedPreferences(){
	}

	public static SharedPreferences getInstance(){
		if (sharedPreferences == null){
			sharedPreferences = new SharedPreferences();
		}
		return sharedPreferences;
	}

	public void initContext(Context context){
		this.context = context;
	}

	public void WriteData(String key, String value) {
		android.content.SharedPreferences mySharedPreferences = context.getSharedPreferences("HealthManager",
				Activity.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String ReadData(String key) {
		android.content.SharedPreferences mySharedPreferences = context.getSharedPreferences("HealthManager",
				Activity.MODE_PRIVATE);
		// A missing key returns an empty string, not null. Callers therefore cannot tell an unset
		// key from a stored empty value.
		String value = mySharedPreferences.getString(key, "");
		return value;
	}

	public void writeTime(String type, long lastSendTime){
		android.content.SharedPreferences mySharedPreferences = context.getSharedPreferences("HealthManager",
				Activity.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(type, lastSendTime);
		editor.commit();
	}

	public long readTime(String type){
		android.content.SharedPreferences mySharedPreferences = context.getSharedPreferences("HealthManager",
				Activity.MODE_PRIVATE);
		// A missing key returns 0. Keys written as strings must not be read here, because getLong
		// on a string value throws ClassCastException.
		long value = mySharedPreferences.getLong(type, 0);
		return value;
	}

	public void ClearData(Context context){
		android.content.SharedPreferences mySharedPreferences = context.getSharedPreferences("HealthManager",
				Activity.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Removes every key in the file, including the token, the credentials and all stored
		// times.
		editor.clear().commit();
	}

}
