/*
 * Parses a login response with Gson and saves the access token as a Bearer value under the token
 * key in the app preferences.
 */
package com.mimero.healthrecord.servicelayer;

import com.google.gson.Gson;
import com.mimero.healthrecord.model.LoginReturn;
import com.mimero.healthrecord.tools.SharedPreferences;

public class Login_Data {
	private static Login_Data login_data;

	private Login_Data() {

	}

	public static Login_Data getInstance() {
		if (login_data == null) {
			login_data = new Login_Data();
		}
		return login_data;
	}

	public void saveLoginInfo(String result) {
		Gson gson = new Gson();
		LoginReturn loginReturn = gson.fromJson(result, LoginReturn.class);

		// The stored string already carries the "Bearer " prefix, so readers can use it directly.
		SharedPreferences.getInstance().WriteData("token",
				"Bearer " + loginReturn.getAccessToken());
	}

}
