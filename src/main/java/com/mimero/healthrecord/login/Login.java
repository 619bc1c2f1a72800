/*
 * Signs a user in with an account and password, either typed or restored from preferences for an
 * automatic login when the screen opens. On success, onSuccess saves the login info, stores the
 * account and, if remembering is on, the password, then requests four health datasets. Each
 * OnSuccess_* method saves its data and checkLogin counts the callbacks, opening MainActivity
 * after the fourth. onClick also handles the remember toggle and the links to Register and
 * ForgetPassword.
 */
package com.mimero.healthrecord.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.servicelayer.Login_Data;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.servicelayer.database.ClearData;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.servicelayer.http.BloodGlucose;
import com.mimero.healthrecord.servicelayer.http.BloodLipid;
import com.mimero.healthrecord.servicelayer.http.BloodPressure;
import com.mimero.healthrecord.servicelayer.http.Weight;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.view.MyHandler;

public class Login extends Activity implements View.OnClickListener, HttpInterface,HttpInterface_Login {
	private Button btn_login;
	private EditText edt_account;
	private EditText edt_password;
	private ImageView img_remember;
	private Intent intent;
	/**
	 * Dataset callbacks received so far; checkLogin opens MainActivity when this reaches 4.
	 */
	private int count = 0;
	/**
	 * Starts true, so the password is saved unless the user turns the toggle off; it is read only
	 * in onSuccess.
	 */
	private boolean isRemember = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);
		intent = new Intent();
		edt_account = (EditText) findViewById(R.id.login_edt_account);
		// The fields are filled before autoLogin runs, because onSuccess stores the account and
		// password read back from these fields, not the values autoLogin sent.
		edt_account.setText(SharedPreferences.getInstance().ReadData("userId"));
		edt_password = (EditText) findViewById(R.id.login_edt_password);
		edt_password.setText(SharedPreferences.getInstance().ReadData("passWord"));
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(this);
		img_remember = (ImageView) findViewById(R.id.login_remeber);
		img_remember.setOnClickListener(this);
		MyHandler.getInstance().initContext(this);
		// All listeners are registered before autoLogin, so replies to an automatic login already
		// reach this activity.
		com.mimero.healthrecord.servicelayer.Login.getInstance().setHttpInterface(this);
		BloodPressure.getInstance().setHttpInterface_login(this);
		BloodGlucose.getInstance().setHttpInterface_login(this);
		BloodLipid.getInstance().setHttpInterface_login(this);
		Weight.getInstance().setHttpInterface_login(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forgetpassword).setOnClickListener(this);
		autoLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:// 登录
			MyHandler.getInstance().sendEmptyMessage(0);
			// When the typed account differs from the stored one, the stored data is cleared
			// first, before onSuccess writes the new id.
			chenckUserId(edt_account.getText().toString());
			com.mimero.healthrecord.servicelayer.Login.getInstance().login(edt_account.getText().toString(),
					edt_password.getText().toString());
			break;
		case R.id.login_remeber:// 记住密码
			// Flips isRemember and swaps the icon; the choice takes effect only at the next
			// successful login.
			if (isRemember) {
				isRemember = false;
				img_remember.setBackground(getResources().getDrawable(R.drawable.login_unremember));
			} else {
				isRemember = true;
				img_remember.setBackground(getResources().getDrawable(R.drawable.login_remember));
			}
			break;
		case R.id.login_register:// 注册
			intent.setClass(this, Register.class);
			startActivity(intent);
			break;
		case R.id.login_forgetpassword:// 忘记密码
			intent.setClass(this, ForgetPassword.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 自动登录
	 */
	private void autoLogin(){
		String account = SharedPreferences.getInstance().ReadData("userId");
		String password = SharedPreferences.getInstance().ReadData("passWord");
		// Both stored values must be non-empty, so a password saved as "" after a login with
		// remembering off stops the automatic login.
		if(!account.equals("") && !password.equals("")){
			MyHandler.getInstance().sendEmptyMessage(0);
			com.mimero.healthrecord.servicelayer.Login.getInstance().login(account,password);
		}
	}
	@Override
	public void onCancelled() {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onError(Throwable ex) {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onSuccess(String result, int db_date_type) {
				// In this activity only the login service is given this listener, so every reply
				// is handled as a login result and db_date_type is not checked.
				Login_Data.getInstance().saveLoginInfo(result);
				SharedPreferences.getInstance().WriteData("userId", edt_account.getText().toString());
				if (isRemember){
					SharedPreferences.getInstance().WriteData("passWord", edt_password.getText().toString());
				}else {
					// Storing an empty password means autoLogin will not run next time.
					SharedPreferences.getInstance().WriteData("passWord", "");
				}
				BloodPressure.getInstance().getBloodPressureData();
				BloodGlucose.getInstance().getBloodGlucoseData();
				BloodLipid.getInstance().getBloodLipidData();
				Weight.getInstance().getWeightData();
	}
	private void chenckUserId(String newUser){
		String oldUser = SharedPreferences.getInstance().ReadData("userId");
		if (!newUser.equals(oldUser)){
			SharedPreferences.getInstance().ClearData(this);
			ClearData.getInstance().clearData();
		}
	}
	private void checkLogin(){
		count ++;
		// The user id is not written here because onSuccess already wrote it before the fetches.
		if(4 == count){	
			MyHandler.getInstance().sendEmptyMessage(1);
			intent.setClass(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void OnSuccess_Glucose(String result) {
		BloodGlucose_Data.getInstance().saveBloodglucose(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Lipid(String result) {
		BloodLipid_Data.getInstance().saveBloodLipid(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Pressure(String result) {
		BloodPressure_Data.getInstance().saveBloodpressure(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Weight(String result) {
		Weight_Data.getInstance().saveWeight(result);
		checkLogin();
	}
}
