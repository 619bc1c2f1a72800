/*
 * Reads, adds and edits 过往病史 records through the shared HttpRequest helpers, and since onAnswer is
 * not overridden their answers reach the shared HttpInterface. Photo uploads take a separate path:
 * sendMedicalHistoryPhoto posts the multipart body from photoParams with its own callback. That
 * callback reports to a separate HttpInterface_Photo, which must be set through
 * setHttpInterface_photo before an upload answers.
 */
package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * 过往病史; also uploads the photos of every medical screen
 */
public class Medicalhistory extends HttpRequest {

	private static Medicalhistory medicalhistory;

	private HttpInterface_Photo httpInterface_photo;

	private Medicalhistory() {
	}

	public static Medicalhistory getInstance() {
		if (medicalhistory == null) {
			medicalhistory = new Medicalhistory();
		}
		return medicalhistory;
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
		// The time saved under MEDICALHISTORYSENDTIME is appended as text with no separator.
		request(HttpMethod.GET, authParams(HttpUrl.getInstance().getHttpUrl_getMedicalHistoryData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.MEDICALHISTORYSENDTIME)),
				CustomApplication.GET_MEDICALHISTORY_DATA);
	}

	/**
	 * 添加病史数据
	 */
	public void sendMedicalHistoryData(String json) {
		request(HttpMethod.POST, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalHistoryData()), json),
				CustomApplication.ADD_MEDICALHISTROY_DATA);
	}

	/**
	 * 修改病史数据
	 */
	public void editMedicalHistoryData(String json) {
		request(HttpMethod.PUT, jsonParams(authParams(
				HttpUrl.getInstance().getHttpUrl_SendMedicalHistoryData()), json),
				CustomApplication.EDIT_MEDICALHISTORY);
	}

	/**
	 * 上传图片: position is handed back unchanged so the caller knows which photo the reply
	 * belongs to.
	 */
	public void sendMedicalHistoryPhoto(String filePath, final int position) {
		// Bypasses request so that the answer can carry position. For example, an upload started
		// with position 2 reports onSuccessPhoto(result, ADD_MEDICALHISTROY_PHOTO, 2), which tells
		// it apart when several uploads answer in any order.
		x.http().post(photoParams(filePath), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface_photo.onSuccessPhoto(result,
						CustomApplication.ADD_MEDICALHISTROY_PHOTO, position);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Failures show a toast and go only to httpInterface_photo, never to the shared
				// HttpInterface.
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

}
