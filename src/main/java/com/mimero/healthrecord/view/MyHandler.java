/*
 * Shows and hides one shared waiting dialog through Handler messages: what 0 shows a
 * non-cancelable spinner with the text 请稍等, and what 1 dismisses it. initContext must be given a
 * context that can host a dialog before a 0 is sent. The first getInstance call binds the handler
 * to the calling thread's Looper, so that call must happen on a thread that has one, normally the
 * main thread.
 */
package com.mimero.healthrecord.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

//用于提示弹窗的工具类,封装了Handler和Dialog
public class MyHandler extends Handler {

    private static MyHandler myHandler;

    private ProgressDialog m_pDialog;

    private Context context;

    private static Intent intent;


    private MyHandler() {
    }

    public static MyHandler getInstance() {
        if (myHandler == null) {
            myHandler = new MyHandler();
            intent = new Intent();
        }
        return myHandler;
    }

    public void initContext(Context context){
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            //显示提示框,比如网络请求,查询请求等
            case 0:
                // The dialog is built only when none exists, so repeated 0 messages reuse the same
                // one.
                if (m_pDialog == null){
                    m_pDialog = new ProgressDialog(context);
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_pDialog.setMessage("请稍等");
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.setCancelable(false);
                }
                m_pDialog.show();
                break;
            case 1:
                if (m_pDialog != null && m_pDialog.isShowing()){
                    m_pDialog.dismiss();
                    // Dropped after dismissal, so the next 0 builds a new dialog with whatever
                    // context is current. A dialog that exists but is not showing is kept for
                    // reuse.
                    m_pDialog = null;
                }
                break;
        }
    }
}
