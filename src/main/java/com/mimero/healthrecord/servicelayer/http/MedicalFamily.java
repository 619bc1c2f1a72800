/*
 * Reads, adds and edits 家族病史 records on the server with the saved token. Since onAnswer is not
 * overridden, every answer goes to the shared HttpInterface tagged with its CustomApplication
 * type, which tells the reads from the writes.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 家族病史
 */
public class MedicalFamily extends HttpRequest {

	private static MedicalFamily medicalFamily;

	private MedicalFamily() {
	}

	public static MedicalFamily getInstance() {
		if (medicalFamily == null) {
			medicalFamily = new MedicalFamily();
		}
		return medicalFamily;
	}

	/**
	 * 获取上次同步之后的家族病史
	 */
	public void getMedicalFamily() {
		// The time saved under MEDICALFAMILYSENDTIME is appended as text with no separator. The
		// answer is tagged GET_MEDICALFAMILY.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getMedicalFamily()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALFAMILYSENDTIME)),
				CustomApplication.GET_MEDICALFAMILY);
	}

	/**
	 * 添加家族病史
	 */
	public void sendMedicalFamilyData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalFamily()), json),
				CustomApplication.ADD_MEDICALFAMILY);
	}

	/**
	 * 修改家族病史
	 */
	public void editMedicalFamilyData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalFamily()), json),
				CustomApplication.EDIT_MEDICALFAMILY);
	}

}
