package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * What the request singletons share: the listener, the saved token, and handing each answer on
 * with the CustomApplication type of its request.
 */
abstract class HttpRequest {

	protected HttpInterface httpInterface;

	/**
	 * The listener set here is shared by every caller of the singleton; a later call replaces it
	 * for requests still in flight.
	 */
	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * The saved token already reads "Bearer <token>".
	 */
	protected RequestParams authParams(String url) {
		RequestParams params = new RequestParams(url);
		params.addHeader("Authorization",
				SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN));
		return params;
	}

	/**
	 * Creating (POST) and updating (PUT) share one address; an update carries the record id in
	 * the body.
	 */
	protected RequestParams jsonParams(RequestParams params, String json) {
		params.setAsJsonContent(true);
		params.setBodyContent(json);
		return params;
	}

	/**
	 * 上传图片: the file goes as the multipart part "file"; the reply carries the file id.
	 */
	protected RequestParams photoParams(String filePath) {
		RequestParams params = authParams(HttpUrl.getInstance().getHttpUrl_sendBloodpilidPhoto());
		params.setMultipart(true);
		params.addBodyParameter("file", new File(filePath));
		return params;
	}

	protected void request(HttpMethod method, RequestParams params, final int type) {
		x.http().request(method, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				onAnswer(result, type);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
				// The login screens set only the sync listener, so httpInterface may be unset.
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
	 * Hands a successful answer to the listener; the four login syncs hand theirs to the sync
	 * listener instead.
	 */
	protected void onAnswer(String result, int type) {
		httpInterface.onSuccess(result, type);
	}
}
