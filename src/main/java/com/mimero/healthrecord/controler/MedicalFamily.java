/*
 * Lists the user's family medical history, shown from local storage and refreshed from the server.
 * initData sends one request with this activity as the callback; onSuccess saves the whole reply
 * through MedicalFamily_Data and posts message 0, and the handler then rereads the stored data
 * into the adapter. onResume posts the same message, so the list is reread each time the activity
 * returns to the foreground, such as after the add screen closes.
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
import com.mimero.healthrecord.servicelayer.database.MedicalFamily_Data;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.Interface_More;
import com.mimero.healthrecord.view.medicalfamily.HistoryList;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 功能描述：用户家族病史类
 */
public class MedicalFamily extends Activity implements View.OnClickListener, HttpInterface, Interface_More {
    private ListView lv_history;
    // 添加症状控件
    private ImageView img_medicalsymptoms_add;

    /**
     * Reused for each click that opens the add screen.
     */
    private Intent intent;

    private HistoryList historyList;

    private List<com.mimero.healthrecord.model.MedicalFamily> medicalFamilyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_medicalfamily);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the stored list appears before the network reply arrives;
        // MyHandler is registered again on each resume.
        MyHandler.getInstance().initContext(this);
        handler.sendEmptyMessage(0);
    }

    private void initView() {
        lv_history = (ListView) findViewById(R.id.medicalsymptoms_historylist);

        // 添加症状
        img_medicalsymptoms_add = (ImageView) this.findViewById(R.id.medicalsymptoms_add);
        img_medicalsymptoms_add.setOnClickListener(this);

        // 返回
        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
    }

    private void initData() {
        // The activity is passed twice, as context and as the Interface_More callback, whose
        // refreshList here does nothing.
        historyList = new HistoryList(this, this);
        lv_history.setAdapter(historyList);
        intent = new Intent();
        com.mimero.healthrecord.servicelayer.http.MedicalFamily.getInstance().setHttpInterface(this);
        com.mimero.healthrecord.servicelayer.http.MedicalFamily.getInstance().getMedicalFamily();
    }

    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("获取家族病史返回=" + result);
        MedicalFamily_Data.getInstance().saveMedicalFamilyAllData(result);
        handler.sendEmptyMessage(0);
    }

    /**
     * On failure nothing is saved, so the list keeps showing the data already stored.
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
        case R.id.medicalsymptoms_add:
            // 添加症状
            intent.setClass(this, Add_MedicalFamily.class);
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
    public void refreshList() {
    }

    /** 从本地数据重新载入列表 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 0:
                // Reads the full stored list each time, so the adapter shows whatever onSuccess
                // last saved; the list object is replaced, not changed in place.
                medicalFamilyList = MedicalFamily_Data.getInstance().getMedicalFamilyAllData();
                historyList.setData(medicalFamilyList);
                historyList.notifyDataSetChanged();

                break;

            default:
                break;

            }

        }

    };

}
