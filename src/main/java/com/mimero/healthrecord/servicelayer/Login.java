/*
 * Sends the user id and password to the login address as form fields with a password grant, and
 * passes the reply, tagged CustomApplication.LOGIN, to one shared HttpInterface. getInstance hands
 * out one lazily created instance. setHttpInterface has to run before a reply arrives, because
 * every callback except onFinished goes to that listener.
 */
package com.mimero.healthrecord.servicelayer;

import android.widget.Toast;

import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.httpinterface.HttpInterface;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录
 */
public class Login {

	private static Login login;

	private HttpInterface httpInterface;

	private Login() {
	}

	public static Login getInstance() {
		if (login == null) {
			login = new Login();
		}
		return login;
	}

	public void setHttpInterface(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * Asks the token endpoint for an access token with the password grant; the reply goes to the
	 * listener, which saves it through Login_Data.
	 */
	public void login(String userId, String password) {
		// No Authorization header is added, unlike the servicelayer.http requests. HttpRequest is
		// package-private there, so this class builds its own callback.
		RequestParams params = new RequestParams(HttpUrl.getInstance().getHttpUrl_Login());
		params.addBodyParameter("grant_type", "password");
		params.addBodyParameter("username", userId);
		params.addBodyParameter("password", password);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpInterface.onSuccess(result, CustomApplication.LOGIN);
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
