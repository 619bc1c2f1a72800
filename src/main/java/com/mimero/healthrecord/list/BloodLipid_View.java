/*
 * Shows the blood-lipid history list in an inflated layout, with a back button to the previous
 * screen and an add button that opens the entry screen. The adapter is created on the first
 * initData call, and reset reloads it each time it is called.
 */
package com.mimero.healthrecord.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Bloodlipid;
import com.mimero.healthrecord.framework.BaseFragment;
import com.mimero.healthrecord.view.bloodlipidlist.HistoryList;

/**
 * 血脂历史记录
 */
public class BloodLipid_View extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ListView lv_historyList;
	private HistoryList historyListAdapter;

	public BloodLipid_View(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.view_list_bloodlipid, this);
		findViewById(R.id.bloodlipidlist_first).setOnClickListener(this);
		findViewById(R.id.bloodlipidlist_add).setOnClickListener(this);
		lv_historyList = (ListView) findViewById(R.id.bloodlipidlist_historylist);
		lv_historyList.setFocusable(false);
	}

	/**
	 * 展开完成后读取数据
	 */
	public void initData() {
		// Repeated calls reuse the existing adapter, so only the first call attaches it to the
		// list.
		if (historyListAdapter == null) {
			historyListAdapter = new HistoryList(context);
			lv_historyList.setAdapter(historyListAdapter);
		}
		reset();
	}

	/**
	 * 重新读取列表，展开完成前调用时列表为空
	 */
	public void reset() {
		if (historyListAdapter != null) {
			historyListAdapter.setBloodLipidList();
			// The list only redraws after notifyDataSetChanged, so this call must come after the
			// reload.
			historyListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bloodlipidlist_first:
			// goBack is static on BaseFragment, so this view needs no reference to the fragment
			// showing it.
			BaseFragment.goBack();
			break;
		case R.id.bloodlipidlist_add:
			context.startActivity(new Intent(context, Add_Bloodlipid.class));
			break;
		default:
			break;
		}
	}
}
