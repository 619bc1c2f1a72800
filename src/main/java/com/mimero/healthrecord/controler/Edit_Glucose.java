/*
 * Shows a stored blood-glucose reading for editing and saves the changes to the server and the
 * local store. onCreate takes a record id from the intent, loads the record, and fills in the
 * value, check time, whole-blood/plasma toggle and check-phase grid; if no record is found, the
 * screen finishes. The value can be changed on the Ruler view, whose sugerSubject calls back into
 * msgPreSuger, or in a three-wheel digit dialog, and the time in a wheel date picker. Save copies
 * every field back onto the loaded record and sends it as JSON through the HTTP singleton.
 * onSuccess then writes the server reply locally and closes the screen.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.observer.suger.BloodSugerMsgObserver;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridviewAdapter;
import com.mimero.healthrecord.view.bloodglucoseadd.Ruler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.OnWheelChangedListener;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;

/**
 * Acts as the click handler, the ruler's value observer and the HTTP callback for the edit
 * request, so all three paths update the fields below.
 */
public class Edit_Glucose extends Activity implements View.OnClickListener,BloodSugerMsgObserver,HttpInterface{
	private TextView tv_Presuger;
	private Ruler ruler_view;
	private TextView tv_testime;
	private GridView gridview;
	private GridviewAdapter gridviewAdapter;
	private ArrayList<HashMap<String, Object>> meumList;
	/**
	 * Index into meumList of the selected check phase (0 to 11); it is saved as the record's
	 * checkPhase.
	 */
	private int enveryment = 0;
	/**
	 * Value shown and given to the ruler; it stays 8 only until initData(id) loads a record.
	 */
	private float presuger = 8;
	private WheelMain wheelMain;
	/**
	 * Uses the same pattern that JudgeDate checks in onClick, so a matching time string can be
	 * parsed back into a Calendar.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean hasTime = true;
	private ImageView img_allblood;
	private ImageView img_plasma;

	/**
	 * The digit dialog builds values from three wheels: shi gives the tens, ge or ge_1 the units
	 * and xiao the tenths. ge_1 starts at 4, so with tens 0 the lowest value is 4.0. ling forces
	 * units and tenths to 0 when tens is 2, so the highest value is 20.0.
	 */
	private  String[] shi = new String[] {"0","1","2"};
	private final  String[] ge = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	private final String[] xiao = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	private final String[] ling = new String[] { "0"};
	private final String[] ge_1 = new String[] { "4", "5", "6", "7", "8", "9"};
	/**
	 * false means whole blood, stored as "wb"; true means plasma, stored as "p".
	 */
	private boolean type = false;
	/**
	 * Record loaded in initData(id); save changes it in place and then serialises it.
	 */
	private BloodGlucose bloodGlucose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_glucose);
		MyHandler.getInstance().initContext(this);
		// The id is read from a bundle stored under the key "glucoseId", inside which it sits
		// under the same key.
		Bundle bd = getIntent().getBundleExtra("glucoseId");
		long id = bd.getLong("glucoseId");
		initView();
		initData();
		// initGridView must come before initData(id), which calls gridviewAdapter. initRuler runs
		// last so it gets the loaded value. finish() does not return from onCreate, so initRuler
		// still runs with the default 8 when no record is found.
		initGridView();
		initData(id);
		initRuler();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		gridview = (GridView) findViewById(R.id.GridView);
		tv_Presuger = (TextView) findViewById(R.id.presuger);
		tv_Presuger.setOnClickListener(this);
		ruler_view = (Ruler) findViewById(R.id.add_glucose_ruler);
		ruler_view.sugerSubject.attach(this);
		findViewById(R.id.add_bloodpressure_testime).setOnClickListener(this);
		tv_testime = (TextView) findViewById(R.id.add_bloodpressure_testime_tv);
		// Starts at the current time; initData(id) replaces it with the record's check time.
		tv_testime.setText(DateFormate.getInstance().TS2String(System.currentTimeMillis()));
		tv_testime.setOnClickListener(this);
		img_allblood = (ImageView) findViewById(R.id.add_bloodglucose_allblood);
		img_allblood.setOnClickListener(this);
		img_plasma = (ImageView) findViewById(R.id.add_bloodglucose_plasma);
		img_plasma.setOnClickListener(this);
		findViewById(R.id.add_bloodglucose_save).setOnClickListener(this);
		findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		meumList = new ArrayList<HashMap<String, Object>>();
		// Each label's position in this array is the numeric checkPhase code stored with a record.
		String[] enverment = { "早餐前","早餐后","午餐前","午餐后","晚餐前",
				"晚餐后","饭前","饭后","非禁食","禁食","睡前","忽略" };
		for (int i = 0; i < enverment.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("enverment", enverment[i]);
			meumList.add(map);
		}
	}

	private void initData(long id) {
		//获取血糖数据
		bloodGlucose = BloodGlucose_Data.getInstance().getBloodGlucosebyId(id);
		if(bloodGlucose != null){
			// The stored value is a string; text that is not a number makes parseFloat throw
			// NumberFormatException.
			presuger = Float.parseFloat(bloodGlucose.getValue());
			tv_testime.setText(DateFormate.getInstance().TS2String(bloodGlucose.getCheckTime()));
			// Any type other than "wb" is shown as plasma.
			if(bloodGlucose.getType().equals("wb")){
				type = false;
				img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_select));
				img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_unselect));
			}else{
				type = true;
				img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_unselect));
				img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_select));
			}
			enveryment = bloodGlucose.getCheckPhase();
			gridviewAdapter.setSeclection(bloodGlucose.getCheckPhase());
			gridviewAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}
	private void initRuler(){
		ruler_view.initdata(presuger);
		// Float concatenation shows one decimal at least, so 8 is displayed as "8.0".
		tv_Presuger.setText(""+presuger);
	}
	private void initGridView() {
		gridviewAdapter = new GridviewAdapter(meumList, this);
		gridview.setAdapter(gridviewAdapter);
		setListViewHeightBasedOnChildren(gridview);
		gridviewAdapter.setSeclection(enveryment);
		gridviewAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
				enveryment = position;
				gridviewAdapter.setSeclection(position);
				gridviewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 根据子项计算GridView的高度（每行4列）
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取listview的adapter
		if (listView == null){ return;}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null){ return;}
		// Only the first item is measured, and its height is used for every row.
		View listItem = listAdapter.getView(0, null, listView);
		// 计算子项View 的宽高
		listItem.measure(0, 0);
		int coulmeHeight = listItem.getMeasuredHeight();   //单个子项高度
		// The row count is the item count divided by 4, rounded up. With the 12 phases that gives
		// 3 rows, so the height is 3 item heights plus 2 vertical spacings.
		int count_temp = listAdapter.getCount() % 4;
		int count = 0;
		if( count_temp == 0){
			count = listAdapter.getCount() / 4;
		}else {
			count = listAdapter.getCount() / 4 + 1;
		}
		int totalHeight = coulmeHeight * count;    //一共多少行，乘以子项高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getVerticalSpacing() * (count-1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_bloodpressure_return:
				finish();
				break;
			case R.id.presuger:
				initWidget(tv_Presuger);
				break;
			case R.id.add_bloodpressure_testime:
				View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
				ScreenInfo screenInfo = new ScreenInfo(this);
				wheelMain = new WheelMain(timepickerview,hasTime);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = tv_testime.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// If the shown text does not match the pattern, the Calendar keeps the current
				// time.
				if(JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")){
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						// A parse failure is only logged, and the picker opens at the current
						// time.
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, and it is passed to the picker as it is.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				if (hasTime) {
					wheelMain.initDateTimePicker(year, month, day, hour, min);
				} else {
					wheelMain.initDateTimePicker(year, month, day);
				}
				new AlertDialog.Builder(this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								tv_testime.setText(wheelMain.getTime());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				break;
			case R.id.add_bloodglucose_allblood:
				// The backgrounds are swapped only when the selection actually changes.
				if(type == true){
					type = false;
					img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_select));
					img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_unselect));
				}
				break;
			case R.id.add_bloodglucose_plasma:
				if(type == false){
					type = true;
					img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_unselect));
					img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_select));
				}
				break;
			case R.id.add_bloodglucose_save:
				upLoadBloodGlucoseData();
				break;
			default:
				break;
		}
	}


	final private void initWidget(final TextView textview) {
		// Splits the shown value into wheel digits. For example, 12.3 gives tens 1, units 2, and
		// (int)(123.0)%10 = 3 tenths. For 8.0 the units wheel uses ge_1, so the index is 8 - 4 =
		// 4.
		float suger = Float.parseFloat( textview.getText().toString());
		int shi_int = (int)suger/10;
		int ge_int = (int)suger%10;
		int xiao_int = (int)(suger * 10) % 10;
		View dayview = LayoutInflater.from(this).inflate(R.layout.view_buydurg_orderoption_day, null);
		final WheelView wv_shi = (WheelView) dayview.findViewById(R.id.country);
		wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);
		final WheelView wv_ge = (WheelView) dayview.findViewById(R.id.city);
		wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);
		WheelView wv_point = (WheelView) dayview.findViewById(R.id.point);
		wv_point.TEXT_SIZE = DensityUtil.dip2px(20);
		final WheelView wv_xiao = (WheelView) dayview.findViewById(R.id.dom);
		wv_xiao.TEXT_SIZE = DensityUtil.dip2px(20);
		wv_shi.setAdapter(new ArrayWheelAdapter<String>(shi));
		wv_point.setAdapter(new ArrayWheelAdapter<String>(new String[]{"."}));
		if(shi_int == 0){
			wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge_1));
			wv_xiao.setAdapter(new ArrayWheelAdapter<String>(xiao));
			wv_shi.setCurrentItem(0);
			wv_ge.setCurrentItem(ge_int - 4);
			wv_xiao.setCurrentItem(xiao_int);
		}else if(shi_int == 1){
			wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge));
			wv_xiao.setAdapter(new ArrayWheelAdapter<String>(xiao));
			wv_shi.setCurrentItem(1);
			wv_ge.setCurrentItem(ge_int);
			wv_xiao.setCurrentItem(xiao_int);
		}else{
			wv_ge.setAdapter(new ArrayWheelAdapter<String>(ling));
			wv_xiao.setAdapter(new ArrayWheelAdapter<String>(ling));
			wv_shi.setCurrentItem(2);
			wv_ge.setCurrentItem(ge_int);
			wv_xiao.setCurrentItem(xiao_int);
		}

		// Moving the tens wheel to 0 or 2 swaps the lower adapters and resets them to their first
		// item. Moving it to 1 swaps the adapters but keeps the current wheel positions.
		wv_shi.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue == 2) {
					wv_ge.setAdapter(new ArrayWheelAdapter<String>(ling));
					wv_ge.setCurrentItem(0);
					wv_xiao.setAdapter(new ArrayWheelAdapter<String>(ling));
					wv_xiao.setCurrentItem(0);
				} else if (newValue ==0) {
					wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge_1));
					wv_ge.setCurrentItem(0);
					wv_xiao.setAdapter(new ArrayWheelAdapter<String>(xiao));
					wv_xiao.setCurrentItem(0);
				}else{
					wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge));
					wv_xiao.setAdapter(new ArrayWheelAdapter<String>(xiao));
				}

			}
		});
		new AlertDialog.Builder(this)
				.setTitle("输入血糖")
				.setView(dayview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String result = "";
						if(wv_shi.getCurrentItem() == 0){
							// With tens 0 the units index is shifted back by 4, so indices 4 and 5
							// give "8.5". Otherwise the digits are joined as they are, so 1, 2 and
							// 3 give "12.3".
							result = (wv_ge.getCurrentItem() + 4) + "." + wv_xiao.getCurrentItem();
						}else{
							result = "" +wv_shi.getCurrentItem()+ wv_ge.getCurrentItem()+"."+wv_xiao.getCurrentItem();
						}

						// Values of 10 or more chosen here are coloured red; values reported by
						// the ruler use 12 as the limit.
						if(Float.parseFloat(result) >= 10){
							textview.setTextColor(getResources().getColor(R.color.red));
						}else{
							textview.setTextColor(getResources().getColor(R.color.add_glucose_showvalue));
						}
						textview.setText(result);
						// Only the value field also moves the ruler, and invalidate redraws it at
						// the new value.
						if(textview.getId() ==  R.id.presuger){
							presuger = Float.parseFloat(result);
							ruler_view.initdata(presuger);
							ruler_view.invalidate();
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						}).show();
	}

	@Override
	public void msgAfterSuger(double aftersuger) {
	}

	@Override
	public void msgPreSuger(double presuger) {
		// Called with the value reported from the ruler; it is shown as a double, and values of 12
		// or more turn red.
		if(presuger >= 12){
			tv_Presuger.setText("" + presuger);
			tv_Presuger.setTextColor(Color.RED);
		}else {
			tv_Presuger.setText("" + presuger);
			tv_Presuger.setTextColor(getResources().getColor(R.color.add_glucose_showvalue));
		}
	}

	/**
	 * Copies the edited fields onto the loaded record and sends the whole record to the server. It
	 * relies on bloodGlucose having been found in initData(id); without it the screen has closed.
	 */
	private void upLoadBloodGlucoseData() {
		//数据更新中
		MyHandler.getInstance().sendEmptyMessage(0);
		// Saves the text currently displayed, which is whatever the ruler or the dialog set last.
		bloodGlucose.setValue(tv_Presuger.getText().toString());
		bloodGlucose.setCheckPhase(enveryment);
		if(type){
			bloodGlucose.setType("p");
		}else{
			bloodGlucose.setType("wb");
		}
		// Converts the shown time text back into the timestamp stored on the record.
		bloodGlucose.setCheckTime(DateFormate.getInstance().String2TS(tv_testime.getText().toString()));
		//更新服务器数据
		com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().setHttpInterface(this);
		Gson gson = new Gson();
		com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().editBloodGlucoseData(gson.toJson(bloodGlucose));

	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(Throwable ex) {
		// On failure the local record is not updated and the screen stays open; the handler still
		// gets message 1, as on success.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onSuccess(String result, int type) {
		// The raw server reply is passed to the local store before the screen closes.
		BloodGlucose_Data.getInstance().editBloodglucose(result);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}
}
