/*
 * Builds the blood-pressure screen. One tab has a pie chart and a date-ranged history list, the
 * other has pressure and pulse trend charts. The constructor inflates the layout, wires the views,
 * then fills the date buttons and the list. The two date buttons hold the query range as
 * yyyy-MM-dd text, and each date picked in the dialog rewrites one button and runs the list query
 * again. reset reloads all three areas.
 */
package com.mimero.healthrecord.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Pressure;
import com.mimero.healthrecord.framework.BaseFragment;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.bloodpressurelist.HistoryList;
import com.mimero.healthrecord.view.bloodpressurelist.Pie;
import com.mimero.healthrecord.view.bloodpressurelist.Trends_Pluse;
import com.mimero.healthrecord.view.bloodpressurelist.Trends_Pressure;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 血压历史记录：饼图与按日期查询的列表，血压与脉搏趋势
 */
public class BloodPressure_View extends LinearLayout implements View.OnClickListener {
	private Context context;
	private TextView tv_left, tv_right;
	private LinearLayout linearLayout_trends, linearLayout_pielist;
	private Pie pie;// 饼状图
	private ListView lv_historyList;
	private HistoryList historyListAdapter;
	private Trends_Pressure trends_pressure;
	private Trends_Pluse trends_pluse;
	private Button btn_startime, btn_endtime;
	private WheelMain wheelMain;
	/**
	 * Parses a button's text back into a date for the picker. The text is checked against the same
	 * pattern before parsing.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public BloodPressure_View(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.view_list_bloodpressure, this);
		// initView must run first, because initData writes to the date buttons and the list that
		// initView finds.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.bloodpressurelist_first).setOnClickListener(this);
		findViewById(R.id.bloodpressurelist_add).setOnClickListener(this);
		lv_historyList = (ListView) findViewById(R.id.bloodpressurelist_historylist);
		tv_left = (TextView) findViewById(R.id.bloodpressurelist_left_tv);
		tv_left.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.bloodpressurelist_right_tv);
		tv_right.setOnClickListener(this);
		linearLayout_trends = (LinearLayout) findViewById(R.id.bloodpressurelist_trends);
		linearLayout_pielist = (LinearLayout) findViewById(R.id.bloodpressurelist_pielist);
		pie = (Pie) findViewById(R.id.bloodpressurelist_pie);
		trends_pressure = (Trends_Pressure) findViewById(R.id.bloodpressurelist_trend_pressure);
		trends_pluse = (Trends_Pluse) findViewById(R.id.bloodpressurelist_trend_pluse);
		btn_startime = (Button) findViewById(R.id.bloodpressurelist_startime);
		btn_startime.setOnClickListener(this);
		btn_endtime = (Button) findViewById(R.id.bloodpressurelist_endtime);
		btn_endtime.setOnClickListener(this);
		// Starts on the pie-and-list tab.
		changeTab(true);
	}

	/**
	 * Sets the range to the last seven days. The start is now minus 24 * 60 * 60 * 1000 * 7 =
	 * 604,800,000 ms, which fits in an int before it is subtracted from the long clock value. The
	 * adapter then starts empty, and reset fills the chart, list and trends.
	 */
	private void initData() {
		// 默认查询最近7天
		btn_startime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis() - (24 * 60 * 60 * 1000) * 7));
		// The end button shows today, so the default query runs from seven days back through
		// today.
		btn_endtime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis()));
		// The adapter starts with no rows, and initListView supplies them through setData.
		historyListAdapter = new HistoryList(context, null);
		lv_historyList.setAdapter(historyListAdapter);
		lv_historyList.setFocusable(false);
		reset();
	}

	/**
	 * true: 饼图与列表；false: 趋势图
	 */
	private void changeTab(boolean pieList) {
		// The active tab gets the pressure color as its background with white text, and the other
		// tab gets the reverse. Only the matching content area stays visible, and GONE also frees
		// the hidden area's space.
		int color = getResources().getColor(R.color.BloodPressure);
		int white = getResources().getColor(R.color.white);
		tv_left.setBackgroundColor(pieList ? color : white);
		tv_left.setTextColor(pieList ? white : color);
		tv_right.setBackgroundColor(pieList ? white : color);
		tv_right.setTextColor(pieList ? color : white);
		linearLayout_pielist.setVisibility(pieList ? View.VISIBLE : View.GONE);
		linearLayout_trends.setVisibility(pieList ? View.GONE : View.VISIBLE);
	}

	private void initListView() {
		// The start is the first second of its day and the end is the last second of its day, so
		// both picked days are included in full.
		long startime = DateFormate.getInstance().String2TS(
				btn_startime.getText().toString() + " 00:00:00");
		long endtime = DateFormate.getInstance().String2TS(
				btn_endtime.getText().toString() + " 23:59:59");
		historyListAdapter.setData(BloodPressure_Data.getInstance()
				.getBloodPressureSelectData(startime, endtime));
		historyListAdapter.notifyDataSetChanged();
		// The height helper is called after notifyDataSetChanged so that it works on the new rows.
		BloodGlucose_View.setListViewHeightBasedOnChildren(lv_historyList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bloodpressurelist_first:
			BaseFragment.goBack();
			break;
		case R.id.bloodpressurelist_add:
			context.startActivity(new Intent(context, Add_Pressure.class));
			break;
		case R.id.bloodpressurelist_left_tv:
			changeTab(true);
			break;
		case R.id.bloodpressurelist_right_tv:
			changeTab(false);
			break;
		case R.id.bloodpressurelist_startime:
		// Both date buttons share one picker, which writes back to the button that was tapped.
		case R.id.bloodpressurelist_endtime:
			initDatePiker((Button) v);
			break;
		default:
			break;
		}
	}

	private void initDatePiker(final Button btn) {
		View timepickerview = LayoutInflater.from(context).inflate(
				R.layout.timepicker, null);
		wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = new ScreenInfo((Activity) context).getHeight();
		// 从按钮上的日期开始选择
		Calendar calendar = Calendar.getInstance();
		String time = btn.getText().toString();
		// If the button text is not a yyyy-MM-dd date or fails to parse, the calendar stays at the
		// current time and the picker opens on today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH is zero-based and is passed on unchanged.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		new AlertDialog.Builder(context).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen date replaces the button text first, because initListView
						// reads the range back from both buttons.
						btn.setText(wheelMain.getTime());
						initListView();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 重新读取饼图、列表和趋势图的数据
	 */
	public void reset() {
		// The pie is built from every stored reading while the list only shows the chosen range,
		// so the two can cover different periods.
		pie.initData(BloodPressure_Data.getInstance().getBloodPressureAllData());
		pie.invalidate();
		initListView();
		// The trend charts are only asked to redraw here; no data is passed to them.
		trends_pressure.invalidate();
		trends_pluse.invalidate();
	}
}
