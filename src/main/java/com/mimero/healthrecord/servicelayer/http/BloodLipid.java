/*
 * Reads, adds and edits blood lipid records and uploads their photos, all through the shared
 * HttpRequest helpers with a CustomApplication type per request. The onAnswer override sends only
 * the read after the last sync to the HttpInterface_Login listener. Add, edit and photo answers go
 * to the shared HttpInterface, as do failures when that listener is set.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.http.HttpMethod;

/**
 * 血脂
 */
public class BloodLipid extends HttpRequest {

	private static BloodLipid bloodLipid;

	private HttpInterface_Login httpInterface_login;

	private BloodLipid() {
	}

	public static BloodLipid getInstance() {
		if (bloodLipid == null) {
			bloodLipid = new BloodLipid();
		}
		return bloodLipid;
	}

	/**
	 * Receives the result of the sync after login.
	 */
	public void setHttpInterface_login(HttpInterface_Login httpInterface_login) {
		this.httpInterface_login = httpInterface_login;
	}

	/**
	 * 获取上次同步之后的血脂数据
	 */
	public void getBloodLipidData() {
		// The time saved under BLOODLIPIDSENDTIME is appended as text with no separator.
		// setHttpInterface_login has to be set before this answer arrives.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getBloodLipidData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.BLOODLIPIDSENDTIME)),
				CustomApplication.BLOODLIPID);
	}

	/**
	 * 添加血脂数据
	 */
	public void sendBloodLipidData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendBloodLipidData()), json),
				CustomApplication.ADD_BLOODLIPID_DATA);
	}

	/**
	 * 修改血脂数据
	 */
	public void editBloodLipidData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendBloodLipidData()), json),
				CustomApplication.EDIT_BLOODLIPID);
	}

	/**
	 * 上传图片; the reply carries the file id.
	 */
	public void sendBloodLipidPhoto(String filePath) {
		// Goes through request rather than its own callback, so the file id answer reaches the
		// shared HttpInterface tagged ADD_BLOODLIPID_PHOTO, with no position attached.
		request(HttpMethod.POST, photoParams(filePath), CustomApplication.ADD_BLOODLIPID_PHOTO);
	}

	/**
	 * The sync result goes to the login screens' listener.
	 */
	@Override
	protected void onAnswer(String result, int type) {
		if (type == CustomApplication.BLOODLIPID) {
			httpInterface_login.OnSuccess_Lipid(result);
		} else {
			super.onAnswer(result, type);
		}
	}

}
