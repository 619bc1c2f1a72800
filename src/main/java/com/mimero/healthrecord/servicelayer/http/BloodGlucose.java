/*
 * Reads, adds and edits blood glucose records on the server through the shared HttpRequest
 * helpers, and tags each request with its CustomApplication type. The onAnswer override sends the
 * read after the last sync to a separate HttpInterface_Login listener. Add and edit answers go to
 * the shared HttpInterface, as do failures when that listener is set.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 血糖
 */
public class BloodGlucose extends HttpRequest {

	private static BloodGlucose bloodGlucose;

	private HttpInterface_Login httpInterface_login;

	private BloodGlucose() {
	}

	public static BloodGlucose getInstance() {
		if (bloodGlucose == null) {
			bloodGlucose = new BloodGlucose();
		}
		return bloodGlucose;
	}

	/**
	 * Receives the result of the sync after login.
	 */
	public void setHttpInterface_login(HttpInterface_Login httpInterface_login) {
		this.httpInterface_login = httpInterface_login;
	}

	/**
	 * 获取上次同步之后的血糖数据
	 */
	public void getBloodGlucoseData() {
		// The time saved under BLOODGLUCOSESENDTIME is appended as text straight onto the address,
		// with no separator. setHttpInterface_login must be set before this answer arrives, since
		// onAnswer sends it there.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getBloodGlucoseData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.BLOODGLUCOSESENDTIME)),
				CustomApplication.BLOODGLUCOSE);
	}

	/**
	 * 添加血糖数据
	 */
	public void sendBloodGlucoseData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_sendBloodGlucoseData()), json),
				CustomApplication.ADD_BLOODGLUCOSE);
	}

	/**
	 * 修改血糖数据
	 */
	public void editBloodGlucoseData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_sendBloodGlucoseData()), json),
				CustomApplication.EDIT_BLOODGLUCOSE);
	}

	/**
	 * The sync result goes to the login screens' listener.
	 */
	@Override
	protected void onAnswer(String result, int type) {
		if (type == CustomApplication.BLOODGLUCOSE) {
			httpInterface_login.OnSuccess_Glucose(result);
		} else {
			super.onAnswer(result, type);
		}
	}

}
