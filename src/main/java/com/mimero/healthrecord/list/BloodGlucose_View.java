/*
 * Builds a blood glucose history screen as a LinearLayout that switches between a
 * pie-and-history-list panel and a trends panel with twelve toggleable trend charts. The
 * constructor inflates the layout, and initView looks up and wires every child. Then initData sets
 * a default seven-day date range and calls refresh, which redraws the pie from all records,
 * reloads the list for the chosen range and asks each trend view to redraw. The text of the two
 * date buttons is the shared state for the range: initListView parses it back into timestamps, and
 * the date picker dialog rewrites it and reloads only the list. Clicks on the trend labels flip
 * entries of the state array that decide each chart's colours and visibility.
 */
package com.mimero.healthrecord.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Glucose;
import com.mimero.healthrecord.framework.BaseFragment;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.bloodglucoselist.HistoryList;
import com.mimero.healthrecord.view.bloodglucoselist.Pie;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_Dinner;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_Ignore;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_afterBreakfast;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_afterDinner;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_afterLunch;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_afterSupper;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_beforeBreakfast;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_beforeDinner;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_beforeLunch;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_beforeSleep;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_beforeSupper;
import com.mimero.healthrecord.view.bloodglucoselist.Trends_unDinner;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 历史记录选择功能
 */
public class BloodGlucose_View extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept for the adapter, intents and dialogs; the constructor and initDatePiker cast it to
	 * Activity, so it must be one.
	 */
	private Context context;
	private RelativeLayout rel_left, rel_right;
	private TextView tv_left, tv_right;
	/**
	 * The two panels; changeLeft and changeRight always show exactly one of them and hide the
	 * other.
	 */
	private LinearLayout linearLayout_trends, linearLayout_pielist;
	private Pie pie;// 饼状图
	private ListView lv_historyList;
	private List<BloodGlucose> bloodGlucoseList;
	private HistoryList historyListAdapter;
	private Trends_beforeBreakfast trends_beforeBreakfast;
	private Trends_afterBreakfast trends_afterBreakfast;
	private Trends_beforeLunch trends_beforeLunch;
	private Trends_afterLunch trends_afterLunch;
	private Trends_beforeSupper trends_beforeSupper;
	private Trends_afterSupper trends_afterSupper;
	private Trends_beforeDinner trends_beforeDinner;
	private Trends_afterDinner trends_afterDinner;
	private Trends_unDinner trends_unDinner;
	private Trends_Dinner trends_dinner;
	private Trends_beforeSleep trends_beforeSleep;
	private Trends_Ignore trends_ignore;
	private Button btn_startime, btn_endtime;
	/**
	 * One flag per trend toggle, indexed 0 to 11 in the order of the fields below; 1 means the
	 * label is highlighted and its chart shown, 0 means plain and hidden.
	 */
	private int[] state = new int[12];
	private WheelMain wheelMain;
	/**
	 * Stays false, so the picker is built with year, month and day only, matching the day-only
	 * button text.
	 */
	private boolean hasTime = false;
	/**
	 * Parses the button text in initDatePiker; its pattern must match the format that DateFormate
	 * writes into the buttons, or the picker opens on the current date instead.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Clickable label rows for the twelve trends; each one's click flips the state entry at the
	 * same position.
	 */
	private RelativeLayout rel_glouse_beforeBreakfast,
			rel_glouse_afterBreakfast, rel_glouse_beforeLunch,
			rel_glouse_afterLunch, rel_glouse_beforeSupper,
			rel_glouse_afterSupper, rel_glouse_beforeDinner,
			rel_glouse_afterDinner, rel_glouse_unDinner, rel_glouse_Dinner,
			rel_glouse_beforeSleep, rel_glouse_Ignore;
	/**
	 * Text inside each label row, coloured opposite to its row background when toggled.
	 */
	private TextView tv_glouse_beforeBreakfast_txt,
			tv_glouse_afterBreakfast_txt, tv_glouse_beforeLunch_txt,
			tv_glouse_afterLunch_txt, tv_glouse_beforeSupper_txt,
			tv_glouse_afterSupper_txt, tv_glouse_beforeDinner_txt,
			tv_glouse_afterDinner_txt, tv_glouse_unDinner_txt,
			tv_glouse_Dinner_txt, tv_glouse_beforeSleep_txt,
			tv_glouse_Ignore_txt;

	public BloodGlucose_View(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.view_list_bloodglucose_new, this);
		// initView must run before initData, because initData writes to the buttons and adapter
		// view that initView looks up.
		initView();
		initData();
	}

	/**
	 * 方法描述：动态设置listview高度解决问题
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sets the ListView to the full height of its content so it shows every row at once; for
		// example, 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px.
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// A fresh row view is built for each position because no convertView is
					// passed, and measure(0, 0) uses an unspecified spec so the row reports its
					// natural height.
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				// Needs existing layout params, which the view has because it comes from the
				// inflated XML.
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Dividers sit only between rows, so there are count - 1 of them.
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter
								.getCount() - 1));
				listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * 方法描述：初始化View
	 * 
	 * @method 方法名initView
	 */
	private void initView() {
		// The add control opens the Add_Glucose activity through onClick.
		findViewById(R.id.bloodglucoselist_add).setOnClickListener(this);
		lv_historyList = (ListView) findViewById(R.id.bloodglucoselist_historylist);
		rel_left = (RelativeLayout) findViewById(R.id.bloodglucoselist_left);
		rel_left.setOnClickListener(this);
		rel_right = (RelativeLayout) findViewById(R.id.bloodglucoselist_right);
		rel_right.setOnClickListener(this);
		tv_left = (TextView) findViewById(R.id.bloodglucoselist_left_tv);
		tv_right = (TextView) findViewById(R.id.bloodglucoselist_right_tv);
		linearLayout_trends = (LinearLayout) findViewById(R.id.bloodglucoselist_trends);
		linearLayout_pielist = (LinearLayout) findViewById(R.id.bloodglucoselist_pielist);
		pie = (Pie) findViewById(R.id.bloodglucoselist_pie);
		btn_startime = (Button) findViewById(R.id.bloodglucoselist_startime);
		btn_startime.setOnClickListener(this);

		btn_endtime = (Button) findViewById(R.id.bloodglucoselist_endime);
		btn_endtime.setOnClickListener(this);

		// Needs the two tab backgrounds, both tab texts and both panels already found, so it must
		// stay below those lookups; the pie-and-list panel is therefore the one shown at start.
		changeLeft();

		rel_glouse_beforeBreakfast = (RelativeLayout) findViewById(R.id.glouse_beforeBreakfast);
		rel_glouse_beforeBreakfast.setOnClickListener(this);
		rel_glouse_afterBreakfast = (RelativeLayout) findViewById(R.id.glouse_afterBreakfast);
		rel_glouse_afterBreakfast.setOnClickListener(this);
		rel_glouse_beforeLunch = (RelativeLayout) findViewById(R.id.glouse_beforeLunch);
		rel_glouse_beforeLunch.setOnClickListener(this);
		rel_glouse_afterLunch = (RelativeLayout) findViewById(R.id.glouse_afterLunch);
		rel_glouse_afterLunch.setOnClickListener(this);
		rel_glouse_beforeSupper = (RelativeLayout) findViewById(R.id.glouse_beforeSupper);
		rel_glouse_beforeSupper.setOnClickListener(this);
		rel_glouse_afterSupper = (RelativeLayout) findViewById(R.id.glouse_afterSupper);
		rel_glouse_afterSupper.setOnClickListener(this);
		rel_glouse_beforeDinner = (RelativeLayout) findViewById(R.id.glouse_beforeDinner);
		rel_glouse_beforeDinner.setOnClickListener(this);
		rel_glouse_afterDinner = (RelativeLayout) findViewById(R.id.glouse_afterDinner);
		rel_glouse_afterDinner.setOnClickListener(this);
		rel_glouse_unDinner = (RelativeLayout) findViewById(R.id.glouse_unDinner);
		rel_glouse_unDinner.setOnClickListener(this);
		rel_glouse_Dinner = (RelativeLayout) findViewById(R.id.glouse_Dinner);
		rel_glouse_Dinner.setOnClickListener(this);
		rel_glouse_beforeSleep = (RelativeLayout) findViewById(R.id.glouse_beforeSleep);
		rel_glouse_beforeSleep.setOnClickListener(this);
		rel_glouse_Ignore = (RelativeLayout) findViewById(R.id.glouse_Ignore);
		rel_glouse_Ignore.setOnClickListener(this);

		tv_glouse_beforeBreakfast_txt = (TextView) findViewById(R.id.glouse_beforeBreakfast_txt);
		tv_glouse_afterBreakfast_txt = (TextView) findViewById(R.id.glouse_afterBreakfast_txt);
		tv_glouse_beforeLunch_txt = (TextView) findViewById(R.id.glouse_beforeLunch_txt);
		tv_glouse_afterLunch_txt = (TextView) findViewById(R.id.glouse_afterLunch_txt);
		tv_glouse_beforeSupper_txt = (TextView) findViewById(R.id.glouse_beforeSupper_txt);
		tv_glouse_afterSupper_txt = (TextView) findViewById(R.id.glouse_afterSupper_txt);
		tv_glouse_beforeDinner_txt = (TextView) findViewById(R.id.glouse_beforeDinner_txt);
		tv_glouse_afterDinner_txt = (TextView) findViewById(R.id.glouse_afterDinner_txt);
		tv_glouse_unDinner_txt = (TextView) findViewById(R.id.glouse_unDinner_txt);
		tv_glouse_Dinner_txt = (TextView) findViewById(R.id.glouse_Dinner_txt);
		tv_glouse_beforeSleep_txt = (TextView) findViewById(R.id.glouse_beforeSleep_txt);
		tv_glouse_Ignore_txt = (TextView) findViewById(R.id.glouse_Ignore_txt);

		// Each id must inflate to the matching custom class, or the cast throws
		// ClassCastException.
		trends_beforeBreakfast = (Trends_beforeBreakfast) findViewById(R.id.bloodglucoselist_trend_beforeBreakfast);
		trends_afterBreakfast = (Trends_afterBreakfast) findViewById(R.id.bloodglucoselist_trend_afterBreakfast);
		trends_beforeLunch = (Trends_beforeLunch) findViewById(R.id.bloodglucoselist_trend_beforeLunch);
		trends_afterLunch = (Trends_afterLunch) findViewById(R.id.bloodglucoselist_trend_afterLunch);
		trends_afterSupper = (Trends_afterSupper) findViewById(R.id.bloodglucoselist_trend_afterSupper);
		trends_beforeSupper = (Trends_beforeSupper) findViewById(R.id.bloodglucoselist_trend_beforeSupper);
		trends_beforeDinner = (Trends_beforeDinner) findViewById(R.id.bloodglucoselist_trend_beforeDinner);
		trends_afterDinner = (Trends_afterDinner) findViewById(R.id.bloodglucoselist_trend_afterDinner);
		trends_unDinner = (Trends_unDinner) findViewById(R.id.bloodglucoselist_trend_unDinner);
		trends_dinner = (Trends_Dinner) findViewById(R.id.bloodglucoselist_trend_Dinner);
		trends_beforeSleep = (Trends_beforeSleep) findViewById(R.id.bloodglucoselist_trend_beforeSleep);
		trends_ignore = (Trends_Ignore) findViewById(R.id.bloodglucoselist_trend_Ignore);

		// Only the before-breakfast toggle starts as selected, so its first click takes the hiding
		// branch while every other toggle's first click shows its chart.
		state[0] = 1;

		// This control leaves the screen through BaseFragment.goBack.
		findViewById(R.id.bloodglucoselist_first).setOnClickListener(
				BloodGlucose_View.this);
	}

	/**
	 * 方法描述：初始化数据
	 * 
	 * @method 方法名initData
	 */
	private void initData() {

		// The start date is seven days before now: 24 × 60 × 60 × 1000 = 86,400,000 ms, times 7
		// gives 604,800,000, which still fits in an int before it is widened for the long
		// subtraction.
		btn_startime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis() - (24 * 60 * 60 * 1000) * 7));
		btn_endtime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis()));
		// The adapter starts with no data; initListView supplies the first list through setData
		// during refresh below.
		historyListAdapter = new HistoryList(context, null);
		lv_historyList.setAdapter(historyListAdapter);
		// Keeps the list from taking focus.
		lv_historyList.setFocusable(false);

		// Fills the pie, list and trends once the buttons hold the default range and the adapter
		// is attached.
		refresh();
	}

	/**
	 * Marks the left tab selected and shows the pie-and-list panel; no data is reloaded.
	 */
	private void changeLeft() {
		rel_left.setBackground(getResources().getDrawable(
				R.drawable.bloodglucoselist_left_select));
		rel_right.setBackground(getResources().getDrawable(
				R.drawable.bloodglucoselist_right_unselect));
		tv_left.setTextColor(getResources().getColor(R.color.white));
		tv_right.setTextColor(getResources()
				.getColor(R.color.BloodGlucose));
		linearLayout_trends.setVisibility(View.GONE);
		linearLayout_pielist.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of changeLeft: highlights the right tab and shows the trends panel, also without
	 * reloading data.
	 */
	private void changeRight() {
		rel_left.setBackground(getResources().getDrawable(
				R.drawable.bloodglucoselist_left_unselect));
		rel_right.setBackground(getResources().getDrawable(
				R.drawable.bloodglucoselist_right_select));
		tv_left.setTextColor(getResources()
				.getColor(R.color.BloodGlucose));
		tv_right.setTextColor(getResources().getColor(R.color.white));
		linearLayout_trends.setVisibility(View.VISIBLE);
		linearLayout_pielist.setVisibility(View.GONE);
	}

	/**
	 * Turns the two day strings into an inclusive range from the start of the first day to the
	 * last second of the end day; if both buttons show the same day, the query covers that whole
	 * day.
	 */
	private void initListView() {
		long startime = DateFormate.getInstance().String2TS(
				btn_startime.getText().toString() + " 00:00:00");
		long endtime = DateFormate.getInstance().String2TS(
				btn_endtime.getText().toString() + " 23:59:59");
		historyListAdapter.setData(BloodGlucose_Data.getInstance()
				.getBloodGlucoseSelectData(startime, endtime));
		// Notifying first means the height pass below measures the new rows, not the old ones.
		historyListAdapter.notifyDataSetChanged();
		// The height is recomputed on each reload because the row count changes with the range.
		setListViewHeightBasedOnChildren(lv_historyList);
	}

	/**
	 * The pie always takes every stored record, so the date buttons have no effect on it.
	 */
	private void initPie() {
		pie.initData(BloodGlucose_Data.getInstance().getBloodGlucoseAllData());
		// Asks the pie to redraw with the data it was just given.
		pie.invalidate();
	}

	/**
	 * The pie and list get fresh data here, but the trend views get none from this class; each is
	 * only asked to redraw.
	 */
	private void refresh() {
		initPie();
		initListView();

		trends_beforeBreakfast.invalidate();
		trends_afterBreakfast.invalidate();
		trends_beforeLunch.invalidate();
		trends_afterLunch.invalidate();
		trends_beforeSupper.invalidate();
		trends_afterSupper.invalidate();
		trends_beforeDinner.invalidate();
		trends_afterDinner.invalidate();
		trends_unDinner.invalidate();
		trends_dinner.invalidate();
		trends_beforeSleep.invalidate();
		trends_ignore.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Routes every click in the screen by view id; ids not listed fall through to the empty
		// default.
		switch (v.getId()) {

		case R.id.bloodglucoselist_first:
			BaseFragment.goBack();
			break;
		// Starts the add activity without reloading anything here; reset is the public way to
		// refresh the screen afterwards.
		case R.id.bloodglucoselist_add:
			Intent intent = new Intent(context, Add_Glucose.class);
			context.startActivity(intent);
			break;
		// The two tab controls switch panels without touching the toggle states.
		case R.id.bloodglucoselist_left:
			changeLeft();
			break;
		case R.id.bloodglucoselist_right:
			changeRight();
			break;
		// Toggle pattern shared by all twelve cases: from 0, set 1, fill the row with the group
		// colour, make the text white and show the chart; otherwise reverse all three. Indexes 0
		// to 3 use the first-line colour.
		case R.id.glouse_beforeBreakfast:
			if (state[0] == 0) {
				state[0] = 1;

				rel_glouse_beforeBreakfast.setBackgroundColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				tv_glouse_beforeBreakfast_txt.setTextColor(getResources()
						.getColor(R.color.white));
				trends_beforeBreakfast.setVisibility(View.VISIBLE);
			} else {
				state[0] = 0;
				rel_glouse_beforeBreakfast.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_beforeBreakfast_txt.setTextColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				trends_beforeBreakfast.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_afterBreakfast:
			if (state[1] == 0) {
				state[1] = 1;
				rel_glouse_afterBreakfast.setBackgroundColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				tv_glouse_afterBreakfast_txt.setTextColor(getResources()
						.getColor(R.color.white));
				trends_afterBreakfast.setVisibility(View.VISIBLE);
			} else {
				state[1] = 0;
				rel_glouse_afterBreakfast.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_afterBreakfast_txt.setTextColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				trends_afterBreakfast.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_beforeLunch:
			if (state[2] == 0) {
				state[2] = 1;
				rel_glouse_beforeLunch.setBackgroundColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				tv_glouse_beforeLunch_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_beforeLunch.setVisibility(View.VISIBLE);
			} else {
				state[2] = 0;
				rel_glouse_beforeLunch.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_beforeLunch_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_firstline));
				trends_beforeLunch.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_afterLunch:
			if (state[3] == 0) {
				state[3] = 1;
				rel_glouse_afterLunch.setBackgroundColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_firstline));
				tv_glouse_afterLunch_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_afterLunch.setVisibility(View.VISIBLE);
			} else {
				state[3] = 0;
				rel_glouse_afterLunch.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_afterLunch_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_firstline));
				trends_afterLunch.setVisibility(View.GONE);
			}
			break;
		// Indexes 4 to 7 use the second-line colour in the same pattern.
		case R.id.glouse_beforeSupper:
			if (state[4] == 0) {
				state[4] = 1;
				rel_glouse_beforeSupper
						.setBackgroundColor(getResources()
								.getColor(R.color.list_bloodglucoselist_trends_secondline));
				tv_glouse_beforeSupper_txt.setTextColor(getResources()
						.getColor(R.color.white));
				trends_beforeSupper.setVisibility(View.VISIBLE);
			} else {
				state[4] = 0;
				rel_glouse_beforeSupper.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_beforeSupper_txt.setTextColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_secondline));
				trends_beforeSupper.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_afterSupper:
			if (state[5] == 0) {
				state[5] = 1;
				rel_glouse_afterSupper.setBackgroundColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_secondline));
				tv_glouse_afterSupper_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_afterSupper.setVisibility(View.VISIBLE);
			} else {
				state[5] = 0;
				rel_glouse_afterSupper.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_afterSupper_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_secondline));
				trends_afterSupper.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_beforeDinner:
			if (state[6] == 0) {
				state[6] = 1;
				rel_glouse_beforeDinner
						.setBackgroundColor(getResources()
								.getColor(R.color.list_bloodglucoselist_trends_secondline));
				tv_glouse_beforeDinner_txt.setTextColor(getResources()
						.getColor(R.color.white));
				trends_beforeDinner.setVisibility(View.VISIBLE);
			} else {
				state[6] = 0;
				rel_glouse_beforeDinner.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_beforeDinner_txt.setTextColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_secondline));
				trends_beforeDinner.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_afterDinner:
			if (state[7] == 0) {
				state[7] = 1;
				rel_glouse_afterDinner
						.setBackgroundColor(getResources()
								.getColor(R.color.list_bloodglucoselist_trends_secondline));
				tv_glouse_afterDinner_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_afterDinner.setVisibility(View.VISIBLE);
			} else {
				state[7] = 0;
				rel_glouse_afterDinner.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_afterDinner_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_secondline));
				trends_afterDinner.setVisibility(View.GONE);
			}
			break;
		// Indexes 8 to 11 use the third-line colour in the same pattern.
		case R.id.glouse_unDinner:
			if (state[8] == 0) {
				state[8] = 1;
				rel_glouse_unDinner
						.setBackgroundColor(getResources()
								.getColor(R.color.list_bloodglucoselist_trends_thirdline));
				tv_glouse_unDinner_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_unDinner.setVisibility(View.VISIBLE);
			} else {
				state[8] = 0;
				rel_glouse_unDinner.setBackgroundColor(getResources().getColor(
						R.color.white));
				tv_glouse_unDinner_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_thirdline));
				trends_unDinner.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_Dinner:
			if (state[9] == 0) {
				state[9] = 1;
				rel_glouse_Dinner.setBackgroundColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_thirdline));
				tv_glouse_Dinner_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_dinner.setVisibility(View.VISIBLE);
			} else {
				state[9] = 0;
				rel_glouse_Dinner.setBackgroundColor(getResources().getColor(
						R.color.white));
				tv_glouse_Dinner_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_thirdline));
				trends_dinner.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_beforeSleep:
			if (state[10] == 0) {
				state[10] = 1;
				rel_glouse_beforeSleep
						.setBackgroundColor(getResources()
								.getColor(R.color.list_bloodglucoselist_trends_thirdline));
				tv_glouse_beforeSleep_txt.setTextColor(getResources()
						.getColor(R.color.white));
				trends_beforeSleep.setVisibility(View.VISIBLE);
			} else {
				state[10] = 0;
				rel_glouse_beforeSleep.setBackgroundColor(getResources()
						.getColor(R.color.white));
				tv_glouse_beforeSleep_txt.setTextColor(getResources()
						.getColor(R.color.list_bloodglucoselist_trends_thirdline));
				trends_beforeSleep.setVisibility(View.GONE);
			}
			break;
		case R.id.glouse_Ignore:
			if (state[11] == 0) {
				state[11] = 1;
				rel_glouse_Ignore.setBackgroundColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_thirdline));
				tv_glouse_Ignore_txt.setTextColor(getResources().getColor(
						R.color.white));
				trends_ignore.setVisibility(View.VISIBLE);
			} else {
				state[11] = 0;
				rel_glouse_Ignore.setBackgroundColor(getResources().getColor(
						R.color.white));
				tv_glouse_Ignore_txt.setTextColor(getResources().getColor(
						R.color.list_bloodglucoselist_trends_thirdline));
				trends_ignore.setVisibility(View.GONE);
			}
			break;
		// Both date buttons share one picker routine, which is passed the button whose text it
		// should replace.
		case R.id.bloodglucoselist_startime:
			initDatePiker(btn_startime);
			break;
		case R.id.bloodglucoselist_endime:
			initDatePiker(btn_endtime);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a dialog with a wheel date picker seeded from the button's current date; confirming
	 * writes the chosen date back into that same button and reloads the list.
	 */
	private void initDatePiker(final Button btn) {
		View timepickerview = LayoutInflater.from(context).inflate(
				R.layout.timepicker, null);
		// Gives the wheel the screen height, which is set on it before the picker is initialised.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		// A new picker is built on each opening and stored in the field that the confirm listener
		// reads.
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = btn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// If the text is not a valid date, or parsing fails, the calendar keeps the current time,
		// so the picker opens on today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, and this value is passed on as it is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Hour and minute are only passed on in the hasTime branch.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择时间");
		builder.setView(timepickerview);
		// On confirm, only the list is reloaded for the new range; the pie and trend charts are
		// left as they were.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn.setText(wheelMain.getTime());
				initListView();
			}
		});
		// Cancel does nothing beyond the dialog closing itself, so the button keeps its previous
		// date.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// The dialog is non-blocking; the range changes only when the confirm button is pressed.
		builder.show();
	}

	/**
	 * Public entry that lets outside code reload the pie, list and trend charts; it keeps the
	 * current date range, active panel and toggle states.
	 */
	public void reset() {
		refresh();
	}
}
