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
 * 遗传史
 */
public class MedicalGenetic {

	private static MedicalGenetic medicalGenetic;

	private HttpInterface httpInterface;

	private MedicalGenetic() {
	}

	public static MedicalGenetic getInstance() {
		if (medicalGenetic == null) {
			medicalGenetic = new MedicalGenetic();
		}
		return medicalGenetic;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * 获取上次同步之后的遗传史
	 */
	public void getMedicalGenetic() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getMedicalGenetic()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALGENETICSENDTIME));
		request(HttpMethod.GET, params, CustomApplication.GET_MEDICALGENETIC);
	}

	/**
	 * 添加遗传史
	 */
	public void sendMedicalGeneticData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_MEDICALGENETIC);
	}

	/**
	 * 修改遗传史
	 */
	public void editMedicalGeneticData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_MEDICALGENETIC);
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_SendMedicalGenetic());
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
