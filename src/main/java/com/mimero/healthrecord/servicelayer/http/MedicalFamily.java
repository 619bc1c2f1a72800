package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家族病史
 */
public class MedicalFamily {

	private static MedicalFamily medicalFamily;

	private HttpInterface httpInterface;

	private MedicalFamily() {
	}

	public static MedicalFamily getInstance() {
		if (medicalFamily == null) {
			medicalFamily = new MedicalFamily();
		}
		return medicalFamily;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * 获取上次同步之后的家族病史
	 */
	public void getMedicalFamily() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getMedicalFamily()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALFAMILYSENDTIME));
		request(HttpMethod.GET, params, CustomApplication.GET_MEDICALFAMILY);
	}

	/**
	 * 添加家族病史
	 */
	public void sendMedicalFamilyData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_MEDICALFAMILY);
	}

	/**
	 * 修改家族病史
	 */
	public void editMedicalFamilyData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_MEDICALFAMILY);
	}

	/**
	 * The saved token already reads "Bearer <token>".
	 */
	private RequestParams authParams(String url) {
		RequestParams params = new RequestParams(url);
		params.addHeader("Authorization",
				SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN));
		return params;
	}

	/**
	 * Creating (POST) and updating (PUT) share one address; an update carries the record id in
	 * the body.
	 */
	private void sendJson(HttpMethod method, String json, int type) {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_SendMedicalFamily());
		params.setAsJsonContent(true);
		params.setBodyContent(json);
		request(method, params, type);
	}

	private void request(HttpMethod method, RequestParams params, final int type) {
		x.http().request(method, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface.onSuccess(result, type);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
				httpInterface.onError(ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG)
						.show();
				httpInterface.onCancelled();
			}

			@Override
			public void onFinished() {
			}
		});
	}

}
