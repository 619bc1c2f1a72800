package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 血脂
 */
public class BloodLipid {

	private static BloodLipid bloodLipid;

	private HttpInterface httpInterface;

	private HttpInterface_Login httpInterface_login;

	private BloodLipid() {
	}

	public static BloodLipid getInstance() {
		if (bloodLipid == null) {
			bloodLipid = new BloodLipid();
		}
		return bloodLipid;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getBloodLipidData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.BLOODLIPIDSENDTIME));
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface_login.OnSuccess_Lipid(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
				// The login screens set only the login listener, so httpInterface may be unset.
				if (httpInterface != null) {
					httpInterface.onError(ex);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG)
						.show();
				if (httpInterface != null) {
					httpInterface.onCancelled();
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 添加血脂数据
	 */
	public void sendBloodLipidData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_BLOODLIPID_DATA);
	}

	/**
	 * 修改血脂数据
	 */
	public void editBloodLipidData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_BLOODLIPID);
	}

	/**
	 * 上传图片: the file goes as the multipart part "file"; the reply carries the file id.
	 */
	public void sendBloodLipidPhoto(String filePath) {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_sendBloodpilidPhoto());
		params.setMultipart(true);
		params.addBodyParameter("file", new File(filePath));
		request(HttpMethod.POST, params, CustomApplication.ADD_BLOODLIPID_PHOTO);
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_SendBloodLipidData());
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
