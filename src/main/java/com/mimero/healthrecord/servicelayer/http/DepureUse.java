/*
 * Reads, adds and updates 脱敏用量 records on the server. It has no onAnswer override, so every answer
 * goes to the shared HttpInterface tagged with its CustomApplication type.
 */
package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.xutils.http.HttpMethod;

/**
 * 脱敏用量
 */
public class DepureUse extends HttpRequest {

	private static DepureUse depureUse;

	private DepureUse() {
	}

	public static DepureUse getInstance() {
		if (depureUse == null) {
			depureUse = new DepureUse();
		}
		return depureUse;
	}

	/**
	 * 获取今天的脱敏用量
	 */
	public void getDepureUse() {
		// Unlike the record syncs, no saved time is appended, so the request carries only the
		// address and the token.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getDepureUse()),
				CustomApplication.GET_DEPUREUSE);
	}

	/**
	 * 添加脱敏用量
	 */
	public void sendDepureUse(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendDepureUse()), json),
				CustomApplication.ADD_DEPUREUSE);
	}

	/**
	 * 修改脱敏用量
	 */
	public void updateDepureUse(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendDepureUse()), json),
				CustomApplication.EDIT_DEPUREUSE);
	}

}
