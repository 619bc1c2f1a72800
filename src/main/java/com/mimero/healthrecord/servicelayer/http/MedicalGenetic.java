/*
 * Reads, adds and edits 遗传史 records on the server with the saved token. Since onAnswer is not
 * overridden, every answer goes to the shared HttpInterface tagged with its CustomApplication
 * type, which tells the reads from the writes.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 遗传史
 */
public class MedicalGenetic extends HttpRequest {

	private static MedicalGenetic medicalGenetic;

	private MedicalGenetic() {
	}

	public static MedicalGenetic getInstance() {
		if (medicalGenetic == null) {
			medicalGenetic = new MedicalGenetic();
		}
		return medicalGenetic;
	}

	/**
	 * 获取上次同步之后的遗传史
	 */
	public void getMedicalGenetic() {
		// The time saved under MEDICALGENETICSENDTIME is appended as text with no separator. The
		// answer is tagged GET_MEDICALGENETIC.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getMedicalGenetic()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALGENETICSENDTIME)),
				CustomApplication.GET_MEDICALGENETIC);
	}

	/**
	 * 添加遗传史
	 */
	public void sendMedicalGeneticData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalGenetic()), json),
				CustomApplication.ADD_MEDICALGENETIC);
	}

	/**
	 * 修改遗传史
	 */
	public void editMedicalGeneticData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalGenetic()), json),
				CustomApplication.EDIT_MEDICALGENETIC);
	}

}
