/*
 * Reads and adds weight records on the server; there is no edit request. The onAnswer override
 * sends the read after the last sync to the HttpInterface_Login listener. An add answer, tagged
 * ADD_WEIGHT, goes to the shared HttpInterface.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 体重
 */
public class Weight extends HttpRequest {

	private static Weight weight;

	private HttpInterface_Login httpInterface_login;

	private Weight() {
	}

	public static Weight getInstance() {
		if (weight == null) {
			weight = new Weight();
		}
		return weight;
	}

	/**
	 * Receives the result of the sync after login.
	 */
	public void setHttpInterface_login(HttpInterface_Login httpInterface_login) {
		this.httpInterface_login = httpInterface_login;
	}

	/**
	 * 获取上次同步之后的体重数据
	 */
	public void getWeightData() {
		// The time saved under WEIGHTSENDTIME is appended as text with no separator.
		// setHttpInterface_login has to be set before this answer arrives.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getWeightData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.WEIGHTSENDTIME)),
				CustomApplication.WEIGHT);
	}

	/**
	 * 添加体重数据
	 */
	public void upLoadWeightData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_sendWeightData()), json),
				CustomApplication.ADD_WEIGHT);
	}

	/**
	 * The sync result goes to the login screens' listener.
	 */
	@Override
	protected void onAnswer(String result, int type) {
		if (type == CustomApplication.WEIGHT) {
			httpInterface_login.OnSuccess_Weight(result);
		} else {
			super.onAnswer(result, type);
		}
	}

}
