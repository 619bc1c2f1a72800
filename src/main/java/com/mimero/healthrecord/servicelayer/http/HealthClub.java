/*
 * Fetches health-club data over HTTP with xUtils and passes the result to one shared listener.
 * Callers take the single instance, register a listener with setHttpInterface, then call
 * getHealthClubAllData; success, error and cancellation each reach that listener, and error and
 * cancellation also show a toast.
 */
package com.mimero.healthrecord.servicelayer.http;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康会所
 */
public class HealthClub {

	private static HealthClub healthClub;

	private HttpInterface httpInterface;

	private HealthClub() {
	}

	public static HealthClub getInstance() {
		if (healthClub == null) {
			healthClub = new HealthClub();
		}
		return healthClub;
	}

	/**
	 * Replaces any earlier listener; set it before a request completes, since every callback calls
	 * it with no null check.
	 */
	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * 获取数据
	 * @param author
	 */
	public void getHealthClubAllData(String author) {
		// The author string is appended directly to the base URL.
		RequestParams params = new RequestParams(
				HttpUrl.getInstance().getHttpUrl_getHealthClub() + author);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Tags the raw response with GET_HEALTHCLUB so a listener shared by several
				// requests can tell which one answered.
				httpInterface.onSuccess(result, CustomApplication.GET_HEALTHCLUB);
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
