/*
 * Runs the change-password screen: the user types the current password, a new one and its
 * confirmation, and pressing the button checks the three fields in a fixed order. The first failed
 * check shows a long toast and stops. When all pass, a PasswordReset is filled, turned into JSON
 * by Gson and sent through the shared Register service, with this activity registered as its
 * HttpInterface callback. A success opens Login and closes this screen. A cancellation or error
 * only posts message 1 to the MyHandler singleton and leaves the screen open.
 */
package com.mimero.healthrecord.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.PasswordReset;
import com.mimero.healthrecord.view.MyHandler;

public class ResetPassword extends Activity implements View.OnClickListener, HttpInterface {
    private EditText edt_register_edt_password;
    private EditText edt_register_edt_newpassword;
    private EditText edt_register_edt_confirmpassword;

    /**
     * Created once in onCreate and reused by onSuccess to start Login, so onSuccess relies on
     * onCreate having run first.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login_resetpassword);
        intent = new Intent();
        initView();
    }

    /**
     * Must run after setContentView, because findViewById only searches the inflated layout;
     * before that it would find nothing.
     */
    private void initView() {
        edt_register_edt_password = (EditText) findViewById(R.id.register_edt_password);
        edt_register_edt_newpassword = (EditText) findViewById(R.id.register_edt_newpassword);
        edt_register_edt_confirmpassword = (EditText) findViewById(R.id.register_edt_confirmpassword);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the login_btn_login button is given this listener, so that is the only case
        // handled.
        switch (view.getId()) {
            case R.id.login_btn_login:
                // The checks run top to bottom, so an empty field is reported before a mismatch.
                // Only the exact empty string fails; a field holding a single space passes.
                if (edt_register_edt_password.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入原密码", Toast.LENGTH_LONG).show();
                } else if (edt_register_edt_newpassword.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                } else if (edt_register_edt_confirmpassword.getText().toString().equals("")) {
                    Toast.makeText(this, "请确认新密码", Toast.LENGTH_LONG).show();
                } else if (!edt_register_edt_newpassword.getText().toString().equals(edt_register_edt_confirmpassword.getText().toString())) {
                    Toast.makeText(this, "两次输入密码不一致，请重新确认", Toast.LENGTH_LONG).show();
                } else {
                    PasswordReset passwordReset = new PasswordReset();
                    passwordReset.setPassword(edt_register_edt_password.getText().toString());
                    // The new password is read from the confirmation field, which equals the
                    // new-password field once the check above has passed.
                    passwordReset.setNewPassword(edt_register_edt_confirmpassword.getText().toString());
                    Gson gson = new Gson();
                    // The callback is set on the singleton before the request is sent, so the
                    // reply reaches this activity; whichever screen set it last receives the
                    // results.
                    com.mimero.healthrecord.servicelayer.http.Register.getInstance().setHttpInterface(this);
                    com.mimero.healthrecord.servicelayer.http.Register.getInstance().resetPassword(gson.toJson(passwordReset));
                }
                break;
        }
    }

    @Override
    public void onCancelled() {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onError(Throwable throwable) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    /**
     * data and method are ignored, so any success leads to Login, and finish() takes this screen
     * off the back stack.
     */
    @Override
    public void onSuccess(String data, int method) {
        intent.setClass(this, Login.class);
        startActivity(intent);
        finish();
    }
}
