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
 * 体重
 */
public class Weight {

	private static Weight weight;

	private HttpInterface httpInterface;

	private HttpInterface_Login httpInterface_login;

	private Weight() {
	}

	public static Weight getInstance() {
		if (weight == null) {
			weight = new Weight();
		}
		return weight;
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
	 * 获取上次同步之后的体重数据
	 */
	public void getWeightData() {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_getWeightData()
				+ SharedPreferences.getInstance().readTime(SharedPreferences.WEIGHTSENDTIME));
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface_login.OnSuccess_Weight(result);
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
	 * 添加体重数据
	 */
	public void upLoadWeightData(String json) {
		sendJson(HttpMethod.POST, json, CustomApplication.ADD_WEIGHT);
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
	 * Sends the JSON body with the saved token.
	 */
	private void sendJson(HttpMethod method, String json, int type) {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_sendWeightData());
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
