/*
 * Lists the user's medical history, shown from local storage and refreshed from the server.
 * initData sends one request through Medicalhistory with this activity as the callback. onSuccess
 * saves the whole reply through Medicalhistory_Data and posts message 0, and the handler rereads
 * the stored data into the adapter. onResume posts the same message, so each return to the
 * foreground reloads the list from storage.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.database.Medicalhistory_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.Interface_More;
import com.mimero.healthrecord.view.medicalhistory.HistoryList;

import java.util.List;

public class MedicalHistory extends Activity implements View.OnClickListener, Interface_More, HttpInterface {
    private ListView lv_history;

    /**
     * Reused for each click that opens the add screen.
     */
    private Intent intent;

    private HistoryList historyList;

    private List<com.mimero.healthrecord.model.MedicalHistory> medicalHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_medicalhistory);

        initView();
        initData();
    }

    private void initView() {
        lv_history = (ListView) findViewById(R.id.medicalhistory_historylist);
        // 添加症状
        findViewById(R.id.medicalhistory_add).setOnClickListener(this);

        // 返回
        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
    }

    private void initData() {
        // The activity is both the context and the Interface_More callback; its refreshList is
        // empty.
        historyList = new HistoryList(this, this);
        lv_history.setAdapter(historyList);
        intent = new Intent();
        Medicalhistory.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().getMedicalHistoryAllData();
    }

    @Override
    public void refreshList() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyHandler.getInstance().initContext(this);
        // Shows the stored list right away; because onResume follows onCreate, this happens before
        // the reply to initData's request arrives.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.medicalhistory_add:
            // 添加症状
            intent.setClass(this, Add_MedicalHistory.class);
            startActivity(intent);
            break;
        case R.id.add_bloodpressure_return:
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCancelled() {
    }

    /**
     * On failure nothing is saved and no message is posted, so the stored list stays on screen.
     */
    @Override
    public void onError(Throwable ex) {
    }

    @Override
    public void onSuccess(String result, int type) {
        // The whole reply is saved before the handler reads the store, so the reread includes it.
        Medicalhistory_Data.getInstance().saveMedicalHistoryAllData(result);
        handler.sendEmptyMessage(0);
    }

    /** 从本地数据重新载入列表 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 0:
                // Reads the full stored list and gives it to the adapter each time rather than
                // changing the old list.
                medicalHistoryList = Medicalhistory_Data.getInstance().getMedicalHistoryAllData();
                historyList.setData(medicalHistoryList);
                historyList.notifyDataSetChanged();
                break;

            default:
                break;

            }

        }

    };
}
