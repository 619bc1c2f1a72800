/*
 * Reads, adds and edits 病史描述 records on the server with the saved token. Since onAnswer is not
 * overridden, every answer goes to the shared HttpInterface tagged with its CustomApplication
 * type, which tells the reads from the writes.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 病史描述
 */
public class MedicalSymptoms extends HttpRequest {

	private static MedicalSymptoms medicalSymptoms;

	private MedicalSymptoms() {
	}

	public static MedicalSymptoms getInstance() {
		if (medicalSymptoms == null) {
			medicalSymptoms = new MedicalSymptoms();
		}
		return medicalSymptoms;
	}

	/**
	 * 获取上次同步之后的病史描述
	 */
	public void getMedicalSymptoms() {
		// The time saved under MEDICALSYMPTOMSSENDTIME is appended as text with no separator. The
		// answer is tagged GET_MEDICALSYMPTOM.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getMedicalSymptoms()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALSYMPTOMSSENDTIME)),
				CustomApplication.GET_MEDICALSYMPTOM);
	}

	/**
	 * 添加病史描述
	 */
	public void sendMedicalSymptomsData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalSymptoms()), json),
				CustomApplication.ADD_MEDICALSYMPTOM);
	}

	/**
	 * 修改病史描述
	 */
	public void editMedicalSymptomsData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalSymptoms()), json),
				CustomApplication.EDIT_MEDICALSYMPTOMS);
	}

}
