/*
 * Creates an account by phone verification and then logs the new user in. Tapping the code button
 * starts a 60-second TimeCount and asks the shared Register service for a session id. onSuccess
 * then chains the steps by db_date_type: GET_SESSIONID sends the code to the phone, and
 * SEND_VERIFIDID stores the code. The register button checks the phone, the password pair and the
 * typed code before registering. REGISTER then clears local data and logs in, LOGIN fetches the
 * four health datasets, and checkLogin opens MainActivity after the fourth dataset callback.
 */
package com.mimero.healthrecord.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.model.Verifid;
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

import org.xutils.common.util.LogUtil;

public class Register extends Activity implements View.OnClickListener, HttpInterface,HttpInterface_Login {
	private Button btn_getVerfidCode;
	private Intent intent;
	private EditText edt_phoneNum;
	private EditText edt_register_edt_password;
	private EditText edt_register_edt_confirmpassword;
	private EditText edt_register_icon_verfidtitle;
	private TimeCount time;
	/**
	 * Code from the SEND_VERIFIDID reply; 0 means none has arrived yet.
	 */
	private int verfidCode = 0;
	/**
	 * Dataset callbacks received so far; checkLogin acts at exactly 4.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_register_new);
		intent = new Intent();
		initView();
		// 60000 ms in total with a 1000 ms tick, so the code button stays locked for one minute.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void initView() {
		btn_getVerfidCode = (Button)findViewById(R.id.register_verfid_btn);
		btn_getVerfidCode.setOnClickListener(this);
		edt_phoneNum = (EditText)findViewById(R.id.register_edt_account);
		edt_register_edt_password = (EditText)findViewById(R.id.register_edt_password);
		edt_register_edt_confirmpassword = (EditText)findViewById(R.id.register_edt_confirmpassword);
		edt_register_icon_verfidtitle = (EditText)findViewById(R.id.register_icon_verfidtitle);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_btn_login://注册
			if(edt_phoneNum.getText().toString().equals("")){//校验手机号是否为空
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}else if(!edt_register_edt_password.getText().toString().equals(edt_register_edt_confirmpassword.getText().toString())){//校验两次输入密码是否一致
				Toast.makeText(this, "两次输入密码不一致，请重新确认", Toast.LENGTH_LONG).show();
			}else if(verfidCode == 0){//校验是否获取验证码
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show();
			}else if (verfidCode != parseVerfidCode(edt_register_icon_verfidtitle.getText().toString())){//校验验证码是否正确
				Toast.makeText(this, "验证码输入有误，请重新输入", Toast.LENGTH_LONG).show();
			}else{
				// No message 0 is sent here; the REGISTER case sends it when the login begins.
				com.mimero.healthrecord.servicelayer.http.Register.getInstance().register(edt_phoneNum.getText().toString(),edt_register_edt_password.getText().toString());
			}
			break;
		case R.id.register_verfid_btn://获取验证码
			if(edt_phoneNum.getText().toString().equals("")){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}else{
				// The timer starts before the request, so the button stays locked even if the
				// request fails.
				time.start();
				btn_getVerfidCode.setBackgroundResource(R.drawable.register_icon_unnverificationcode);
				// Must come before getsessionID so the GET_SESSIONID reply reaches this activity's
				// onSuccess.
				com.mimero.healthrecord.servicelayer.http.Register.getInstance().setHttpInterface(this);
				com.mimero.healthrecord.servicelayer.http.Register.getInstance().getsessionID();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 解析输入的验证码，无法解析时返回-1
	 */
	private int parseVerfidCode(String input){
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException e) {
			return -1;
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
		switch (db_date_type) {
		case CustomApplication.LOGIN:
			// Before the four fetches, the data services are pointed at this activity's
			// HttpInterface_Login callbacks, so each reply reaches an OnSuccess_* method and is
			// counted.
			Login_Data.getInstance().saveLoginInfo(result);
			BloodPressure.getInstance().setHttpInterface_login(this);
			BloodGlucose.getInstance().setHttpInterface_login(this);
			BloodLipid.getInstance().setHttpInterface_login(this);
			Weight.getInstance().setHttpInterface_login(this);
			BloodPressure.getInstance().getBloodPressureData();
			BloodGlucose.getInstance().getBloodGlucoseData();
			BloodLipid.getInstance().getBloodLipidData();
			Weight.getInstance().getWeightData();
			break;
		case CustomApplication.GET_SESSIONID://获取sessionId并且发送验证码
			LogUtil.e("获取SESSIONID");
			// Kept only in a local variable; the register call later takes just the phone number
			// and password.
			String sessionId = com.mimero.healthrecord.servicelayer.http.Register.getInstance().getSessionId(result);
			com.mimero.healthrecord.servicelayer.http.Register.getInstance().sendVerfidId(sessionId,edt_phoneNum.getText().toString());
			break;
		case CustomApplication.SEND_VERIFIDID://解析验证码
			LogUtil.e("获取验证码");
			Gson gson = new Gson();
			Verifid verifid = gson.fromJson(result, Verifid.class);
			// A null parse leaves verfidCode at 0, so the register button keeps asking for a code.
			if(verifid != null){
				verfidCode = verifid.getCode();
			}
			break;
		case CustomApplication.REGISTER:// 注册成功，进行登录
			// The handler is bound to this activity before message 0; onError, onCancelled and
			// checkLogin send message 1 to pair with it.
			MyHandler.getInstance().initContext(this);
			MyHandler.getInstance().sendEmptyMessage(0);
			// A newly registered account always wipes the preferences and the local database,
			// without comparing ids first.
			SharedPreferences.getInstance().ClearData(this);
			ClearData.getInstance().clearData();
			// Only the login listener is set here; the LOGIN case then sets up the data services
			// before fetching.
			com.mimero.healthrecord.servicelayer.Login.getInstance().setHttpInterface(this);
			com.mimero.healthrecord.servicelayer.Login.getInstance().login(edt_phoneNum.getText().toString(), edt_register_edt_password.getText().toString());
			break;
		default:
			
			break;
		}
		
	}
	/**
	 * 自定义计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getVerfidCode.setBackgroundResource(R.drawable.register_icon_verificationcode);
			btn_getVerfidCode.setText("发送验证码");
			btn_getVerfidCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getVerfidCode.setClickable(false);
			// Whole seconds left, truncated: 59400 ms shows "59秒".
			btn_getVerfidCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	@Override
	public void OnSuccess_Glucose(String result) {
		LogUtil.e("OnSuccess_Glucose=" + result);
		// Each dataset is saved before it is counted, so by the fourth call all four are stored.
		BloodGlucose_Data.getInstance().saveBloodglucose(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Lipid(String result) {
		LogUtil.e("OnSuccess_Lipid=" + result);
		BloodLipid_Data.getInstance().saveBloodLipid(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Pressure(String result) {
		LogUtil.e("OnSuccess_Pressure=" + result);
		BloodPressure_Data.getInstance().saveBloodpressure(result);
		checkLogin();
	}
	@Override
	public void OnSuccess_Weight(String result) {
		LogUtil.e("OnSuccess_Weight=" + result);
		Weight_Data.getInstance().saveWeight(result);
		checkLogin();
	}
	private void checkLogin(){
		count ++;
		// The fourth dataset callback stores the phone number as userId, sends message 1, opens
		// MainActivity and closes this screen; later callbacks do nothing.
		if(4 == count){
			SharedPreferences.getInstance().WriteData("userId", edt_phoneNum.getText().toString());
			MyHandler.getInstance().sendEmptyMessage(1);
			intent.setClass(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
