package com.mimero.healthrecord.servicelayer.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.model.Verifid;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 注册、短信验证码和密码
 */
public class Register extends HttpRequest {

	private static Register register;

	private Register() {
	}

	public static Register getInstance() {
		if (register == null) {
			register = new Register();
		}
		return register;
	}

	/**
	 * 获取短信会话id
	 */
	public void getsessionID() {
		request(HttpMethod.GET, new RequestParams(HttpUrl.getInstance().getHttpUrel_getSessionId()),
				CustomApplication.GET_SESSIONID);
	}

	/**
	 * Reads the session id out of the getsessionID reply; sends nothing.
	 */
	public String getSessionId(String result) {
		return new Gson().fromJson(result, Verifid.class).getSessionID();
	}

	/**
	 * 发送短信验证码; the reply carries the session id and the code.
	 */
	public void sendVerfidId(String sessionId, String phone) {
		JsonObject json = new JsonObject();
		json.addProperty("sessionID", sessionId);
		json.addProperty("phone", phone);
		request(HttpMethod.POST, jsonParams(new RequestParams(
				HttpUrl.getInstance().getHttpUrl_SendVerifidId()), json.toString()),
				CustomApplication.SEND_VERIFIDID);
	}

	/**
	 * 注册
	 */
	public void register(String phone, String password) {
		JsonObject json = new JsonObject();
		json.addProperty("phone", phone);
		json.addProperty("password", password);
		request(HttpMethod.POST, jsonParams(new RequestParams(
				HttpUrl.getInstance().getHttpUrl_register()), json.toString()),
				CustomApplication.REGISTER);
	}

	/**
	 * 修改密码 of the signed-in user; json holds the old and the new password.
	 */
	public void resetPassword(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_resetPassword()), json),
				CustomApplication.RESETPASSWORD);
	}

	/**
	 * 忘记密码: sets a new password, proven by the SMS code issued for sessionId.
	 */
	public void forgetPassword(String password, String code, String sessionId, String phone) {
		JsonObject json = new JsonObject();
		json.addProperty("phone", phone);
		json.addProperty("password", password);
		json.addProperty("code", code);
		json.addProperty("sessionID", sessionId);
		request(HttpMethod.PUT, jsonParams(new RequestParams(
				HttpUrl.getInstance().getHttpUrl_forgetPassword()), json.toString()),
				CustomApplication.FORGETPASSWORD);
	}

}
