package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 过往病史; also uploads the photos of every medical screen
 */
public class Medicalhistory {

	private static Medicalhistory medicalhistory;

	private HttpInterface httpInterface;

	private HttpInterface_Photo httpInterface_photo;

	private Medicalhistory() {
	}

	public static Medicalhistory getInstance() {
		if (medicalhistory == null) {
			medicalhistory = new Medicalhistory();
		}
		return medicalhistory;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * Receives the results of sendMedicalHistoryPhoto.
	 */
	public void setHttpInterface_photo(HttpInterface_Photo httpInterface_photo) {
		this.httpInterface_photo = httpInterface_photo;
	}

	/**
	 * 获取上次同步之后的病史数据
	 */
	public void getMedicalHistoryAllData() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getMedicalHistoryData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALHISTORYSENDTIME));
		request(HttpMethod.GET, params, CustomApplication.GET_MEDICALHISTORY_DATA);
	}

	/**
	 * 添加病史数据
	 */
	public void sendMedicalHistoryData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_MEDICALHISTROY_DATA);
	}

	/**
	 * 修改病史数据
	 */
	public void editMedicalHistoryData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_MEDICALHISTORY);
	}

	/**
	 * 上传图片: the file goes as the multipart part "file"; position is handed back unchanged so
	 * the caller knows which photo the reply belongs to.
	 */
	public void sendMedicalHistoryPhoto(String filePath, final int position) {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_sendBloodpilidPhoto());
		params.setMultipart(true);
		params.addBodyParameter("file", new File(filePath));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface_photo.onSuccessPhoto(result,
						CustomApplication.ADD_MEDICALHISTROY_PHOTO, position);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
				httpInterface_photo.onErrorPhoto(ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG)
						.show();
				httpInterface_photo.onCancelledPhoto();
			}

			@Override
			public void onFinished() {
			}
		});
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_SendMedicalHistoryData());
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
