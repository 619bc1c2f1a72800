/*
 * Shows the weight trend chart, with a back button and an add button that opens the weight entry
 * screen. The view holds no data itself.
 */
package com.mimero.healthrecord.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Weight;
import com.mimero.healthrecord.framework.BaseFragment;
import com.mimero.healthrecord.view.weightlist.Trends;

/**
 * 体重：最近7天趋势
 */
public class Weight_View extends LinearLayout implements View.OnClickListener {
	private Context context;
	private Trends trends;

	public Weight_View(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.view_list_weight, this);
		findViewById(R.id.weightlist_first).setOnClickListener(this);
		findViewById(R.id.weightlist_add).setOnClickListener(this);
		// The chart is a custom view found in the inflated layout, and reset only asks it to
		// redraw.
		trends = (Trends) findViewById(R.id.weightlist_trends);
	}

	/**
	 * 趋势图在绘制时读取数据
	 */
	public void reset() {
		trends.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weightlist_first:
			// goBack is static on BaseFragment, so this view needs no reference to the fragment
			// showing it.
			BaseFragment.goBack();
			break;
		case R.id.weightlist_add:
			context.startActivity(new Intent(context, Add_Weight.class));
			break;
		default:
			break;
		}
	}
}
