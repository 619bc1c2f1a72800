/*
 * Reads, adds and edits 用药 records on the server with the saved token. Since onAnswer is not
 * overridden, every answer goes to the shared HttpInterface tagged with its CustomApplication
 * type, which tells the reads from the writes.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 用药管理
 */
public class MedicalRecord extends HttpRequest {

	private static MedicalRecord medicalRecord;

	private MedicalRecord() {
	}

	public static MedicalRecord getInstance() {
		if (medicalRecord == null) {
			medicalRecord = new MedicalRecord();
		}
		return medicalRecord;
	}

	/**
	 * 获取上次同步之后的用药数据
	 */
	public void getMedicalRecordData() {
		// The time saved under MEDICALRECORDSENDTIME is appended as text with no separator. The
		// answer is tagged GET_MEDICALRECORD_DATA.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getMedicalRecordData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALRECORDSENDTIME)),
				CustomApplication.GET_MEDICALRECORD_DATA);
	}

	/**
	 * 添加用药数据
	 */
	public void sendMedicalRecordData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalRecordData()), json),
				CustomApplication.ADD_MEDICALRECORD_DATA);
	}

	/**
	 * 修改用药数据
	 */
	public void editMedicalRecordData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalRecordData()), json),
				CustomApplication.EDIT_MEDICALRECORD);
	}

}
