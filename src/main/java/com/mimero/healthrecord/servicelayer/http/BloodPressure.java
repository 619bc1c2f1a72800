package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 血压
 */
public class BloodPressure {

	private static BloodPressure bloodPressure;

	private HttpInterface httpInterface;

	private HttpInterface_Login httpInterface_login;

	private BloodPressure() {
	}

	public static BloodPressure getInstance() {
		if (bloodPressure == null) {
			bloodPressure = new BloodPressure();
		}
		return bloodPressure;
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
	 * 获取上次同步之后的血压数据
	 */
	public void getBloodPressureData() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getBloodPressureData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.BLOODPRESSURESENDTIME));
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface_login.OnSuccess_Pressure(result);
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
	 * 添加血压数据
	 */
	public void sendBloodPressureData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_BLOODPRESSURE);
	}

	/**
	 * 修改血压数据
	 */
	public void editBloodPressureData(String json) {
		sendJson(HttpMethod.PUT, json, CustomApplication.EDIT_BLOODPRESSURE);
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
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_sendBloodPressureData());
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
