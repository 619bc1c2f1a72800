/*
 * Shows the user's medical symptom history in a list. On create it binds a HistoryList adapter,
 * sets itself as the callback of the HTTP symptoms service and requests the symptoms. onSuccess
 * saves the raw reply in the MedicalSymptoms_Data store and posts message 0, whose handler reads
 * the store back into the adapter. onResume posts the same message, so local data shows before the
 * reply arrives.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.MedicalSymptoms;
import com.mimero.healthrecord.servicelayer.database.MedicalSymptoms_Data;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.Interface_More;
import com.mimero.healthrecord.view.medicalsymptoms.HistoryList;

import java.util.List;

import org.xutils.common.util.LogUtil;

public class MedicalSymptom extends Activity implements View.OnClickListener,
        HttpInterface, Interface_More {
    private ListView lv_history;
    private HistoryList historyList;
    private ImageView img_medicalsymptoms_add;
    private Intent intent;
    private List<MedicalSymptoms> medicalSymptomsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_medicalsymptoms);
        // initView must run first, because initData sets the adapter on lv_history, which is only
        // assigned in initView.
        initView();
        initData();
    }

    private void initView() {
        lv_history = (ListView) findViewById(R.id.medicalsymptoms_historylist);
        img_medicalsymptoms_add = (ImageView) findViewById(R.id.medicalsymptoms_add);
        img_medicalsymptoms_add.setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
    }

    private void initData() {
        historyList = new HistoryList(this, this);
        lv_history.setAdapter(historyList);
        intent = new Intent();
        com.mimero.healthrecord.servicelayer.http.MedicalSymptoms.getInstance()
                .setHttpInterface(this);
        com.mimero.healthrecord.servicelayer.http.MedicalSymptoms.getInstance()
                .getMedicalSymptoms();

    }

    // Reloads the locally stored symptom history into the list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled, and any other value is ignored.
            switch (msg.what) {
                case 0:
                    medicalSymptomsList = MedicalSymptoms_Data.getInstance()
                            .getMedicalSymptomsAllData();
                    historyList.setData(medicalSymptomsList);
                    historyList.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MyHandler.getInstance().initContext(this);
        // onResume also runs on returning from Add_MedicalSymptoms, so the list is reloaded from
        // the local store each time.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("获取病史症状返回=" + result);
        // The whole reply string is stored as is, and the type argument is ignored.
        MedicalSymptoms_Data.getInstance().saveMedicalSymptomsAllData(
                result);
        // The Handler was created on the main thread with the activity, so the adapter is updated
        // there rather than in this callback.
        handler.sendEmptyMessage(0);
    }

    /**
     * Errors and cancels do nothing, and the list keeps whatever the local store already held.
     */
    @Override
    public void onError(Throwable ex) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bloodpressure_return:
                finish();
                break;
            case R.id.medicalsymptoms_add:
                // The single Intent built in initData is reused for every click.
                intent.setClass(this, Add_MedicalSymptoms.class);
                startActivity(intent);
                break;

        }

    }

    @Override
    public void refreshList() {
    }

}
