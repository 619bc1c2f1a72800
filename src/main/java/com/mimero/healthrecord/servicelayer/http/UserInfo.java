/*
 * Reads and saves the signed-in user's profile at one address, both requests sent with the saved
 * token. Every answer goes to the shared HttpInterface, tagged GET_USERINFO or ADD_USERINFO.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.xutils.http.HttpMethod;

/**
 * 用户信息
 */
public class UserInfo extends HttpRequest {

	private static UserInfo userInfo;

	private UserInfo() {
	}

	public static UserInfo getInstance() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// No sync time is appended, unlike the record reads.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getUserInfo()),
				CustomApplication.GET_USERINFO);
	}

	/**
	 * 保存用户信息; PUT, because a POST to the same address registers a user
	 */
	public void sendUserInfo(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_getUserInfo()), json),
				CustomApplication.ADD_USERINFO);
	}

}
