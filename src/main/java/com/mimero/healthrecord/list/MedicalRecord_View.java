/*
 * Shows the medicine-plan list from local data and refreshes it from the server. initData first
 * shows what is stored, then sets this view as the listener of the shared MedicalRecord request
 * object and starts the fetch. A successful reply is saved locally and the list is reloaded.
 * Errors and cancellation leave the list as it was.
 */
package com.mimero.healthrecord.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_MedicalRecord;
import com.mimero.healthrecord.framework.BaseFragment;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.database.MedicalRecord_Data;
import com.mimero.healthrecord.servicelayer.http.MedicalRecord;
import com.mimero.healthrecord.view.methordanduse.HistoryList;

/**
 * 用药计划列表，展开后与服务器同步
 */
public class MedicalRecord_View extends LinearLayout implements View.OnClickListener, HttpInterface {
	private Context context;
	private ListView lv_historyList;
	private HistoryList historyListAdapter;

	public MedicalRecord_View(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.view_list_medicalrecord, this);
		findViewById(R.id.medicalrecordlist_first).setOnClickListener(this);
		findViewById(R.id.medicalrecordlist_add).setOnClickListener(this);
		lv_historyList = (ListView) findViewById(R.id.medicalrecordlist_historylist);
		lv_historyList.setFocusable(false);
		// Unlike the lipid list, the adapter exists from construction, so reset can be called at
		// any time.
		historyListAdapter = new HistoryList(context);
		lv_historyList.setAdapter(historyListAdapter);
	}

	/**
	 * 展开完成后显示本地数据并同步
	 */
	public void initData() {
		reset();
		// The listener is set before the request starts so that the reply reaches this view.
		MedicalRecord.getInstance().setHttpInterface(this);
		MedicalRecord.getInstance().getMedicalRecordData();
	}

	public void reset() {
		historyListAdapter.reflashData();
		historyListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medicalrecordlist_first:
			BaseFragment.goBack();
			break;
		case R.id.medicalrecordlist_add:
			context.startActivity(new Intent(context, Add_MedicalRecord.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String result, int type) {
		// The reply is saved first and the list is reloaded after it, so the reload sees the
		// stored result. The type argument is not checked.
		MedicalRecord_Data.getInstance().saveMethordandUseAllData(result);
		reset();
	}

	@Override
	public void onError(Throwable ex) {
	}

	@Override
	public void onCancelled() {
	}
}
