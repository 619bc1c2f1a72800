/*
 * Reads, adds and edits blood pressure records on the server through the shared HttpRequest
 * helpers, and tags each request with its CustomApplication type. The onAnswer override sends the
 * read after the last sync to the separate HttpInterface_Login listener. Add and edit answers go
 * to the shared HttpInterface, as do failures when that listener is set.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 血压
 */
public class BloodPressure extends HttpRequest {

	private static BloodPressure bloodPressure;

	private HttpInterface_Login httpInterface_login;

	private BloodPressure() {
	}

	public static BloodPressure getInstance() {
		if (bloodPressure == null) {
			bloodPressure = new BloodPressure();
		}
		return bloodPressure;
	}

	/**
	 * Receives the result of the sync after login.
	 */
	public void setHttpInterface_login(HttpInterface_Login httpInterface_login) {
		this.httpInterface_login = httpInterface_login;
	}

	/**
	 * 获取上次同步之后的血压数据
	 */
	public void getBloodPressureData() {
		// The time saved under BLOODPRESSURESENDTIME is appended as text straight onto the
		// address, with no separator. setHttpInterface_login must be set before this answer
		// arrives, since onAnswer sends it there.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getBloodPressureData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.BLOODPRESSURESENDTIME)),
				CustomApplication.BLOODPRESSURE);
	}

	/**
	 * 添加血压数据
	 */
	public void sendBloodPressureData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_sendBloodPressureData()), json),
				CustomApplication.ADD_BLOODPRESSURE);
	}

	/**
	 * 修改血压数据
	 */
	public void editBloodPressureData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_sendBloodPressureData()), json),
				CustomApplication.EDIT_BLOODPRESSURE);
	}

	/**
	 * The sync result goes to the login screens' listener.
	 */
	@Override
	protected void onAnswer(String result, int type) {
		if (type == CustomApplication.BLOODPRESSURE) {
			httpInterface_login.OnSuccess_Pressure(result);
		} else {
			super.onAnswer(result, type);
		}
	}

}
