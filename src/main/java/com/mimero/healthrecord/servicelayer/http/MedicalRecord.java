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
 * 用药管理
 */
public class MedicalRecord {

	private static MedicalRecord medicalRecord;

	private HttpInterface httpInterface;

	private MedicalRecord() {
	}

	public static MedicalRecord getInstance() {
		if (medicalRecord == null) {
			medicalRecord = new MedicalRecord();
		}
		return medicalRecord;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * 获取上次同步之后的用药数据
	 */
	public void getMedicalRecordData() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getMedicalRecordData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALRECORDSENDTIME));
		request(HttpMethod.GET, params, CustomApplication.GET_MEDICALRECORD_DATA);
	}

	/**
	 * 添加用药数据
	 */
	public void sendMedicalRecordData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_MEDICALRECORD_DATA);
	}

	/**
	 * 修改用药数据
	 */
	public void editMedicalRecordData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_MEDICALRECORD);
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_SendMedicalRecordData());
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
