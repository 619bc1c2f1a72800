/*
 * Screen for recording one weight reading: the user picks a measurement date and a weight value
 * through wheel-picker dialogs, then saves it. The two TextViews are the shared state, since each
 * dialog is filled from one label and writes its choice back into it. Saving reads both labels
 * into a Weight model, turns it into JSON with Gson and hands it to the HTTP Weight singleton,
 * with this activity as the callback. Message 0 goes to MyHandler before the upload. On success
 * the server result is stored through Weight_Data, message 1 is sent and the screen closes.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.Weight;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.x;

public class Add_Weight extends Activity implements View.OnClickListener, HttpInterface {

	private TextView tv_testime, edt_value;
	private WheelMain wheelMain;
	/**
	 * Never set to true in this class, so the picker is always built with the date-only overload
	 * and the hour and minute are not passed.
	 */
	private boolean hasTime = false;

	/**
	 * Used only to parse the time label; if the label text does not match this pattern, the picker
	 * opens at the current moment instead.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The ge strings feed the tens, ones and decimal wheels; bai offers only 0 or 1, so the picker
	 * can produce values from 0.1 up to 199.9.
	 */
	private final String[] ge = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }, bai = { "0", "1" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_weight);
		// MyHandler gets this context before any message is sent to it from the save path.
		MyHandler.getInstance().initContext(this);
		initView();
	}

	private void initView() {

		tv_testime = (TextView) findViewById(R.id.add_weight_testime_tv);
		// The label starts at today and is read both by the date picker and by the upload.
		tv_testime.setText(DateFormate.getInstance().TS2String_day(System.currentTimeMillis()));
		tv_testime.setOnClickListener(this);

		edt_value = (TextView) findViewById(R.id.add_weight_test_tv);
		edt_value.setOnClickListener(this);

		findViewById(R.id.add_weight_testime).setOnClickListener(this);
		findViewById(R.id.add_weight_save).setOnClickListener(this);
		findViewById(R.id.add_weight_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_weight_return:
			finish();
			break;
		case R.id.add_weight_testime:
			// 时间选择
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview, hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = tv_testime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					// A parse failure is only printed, and the calendar keeps the current time.
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}

			new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the confirm button copies the wheel time into the label; cancel
							// leaves it unchanged.
							tv_testime.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		case R.id.add_weight_test_tv:
			// 体重
			initWidget(edt_value, "体重");
			break;
		case R.id.add_weight_save:
			upLoadWeightData();
			break;
		}
	}

	/**
	 * Double.parseDouble and String2TS_day both work on the label text, so both labels must hold
	 * parseable values when save is tapped.
	 */
	private void upLoadWeightData() {
		MyHandler.getInstance().sendEmptyMessage(0);
		Weight weight = new Weight();
		weight.setWeight(Double.parseDouble(edt_value.getText().toString()));
		weight.setCheckTime(DateFormate.getInstance().String2TS_day(tv_testime.getText().toString()));
		Gson gson = new Gson();
		// The callback is registered on the shared singleton before the upload starts, so its
		// reply reaches this instance.
		com.mimero.healthrecord.servicelayer.http.Weight.getInstance().setHttpInterface(this);
		com.mimero.healthrecord.servicelayer.http.Weight.getInstance().upLoadWeightData(gson.toJson(weight));
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(Throwable ex) {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onSuccess(String result, int type) {
		// The raw response string is stored as it is, and the type argument is not used.
		Weight_Data.getInstance().addWeight(result);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}

	private void initWidget(final TextView textview, String title) {
		// Splits the current label value into digits, e.g. 72.5 gives hundreds 0, tens 7, ones 2
		// and decimal round(725)%10 = 5, and 105.3 gives 1, 0, 5 and 3.
		float value = Float.parseFloat(textview.getText().toString());
		int bai_int = (int) (value / 100f);
		int shi_int = (int) ((value - bai_int * 100) / 10f);
		int ge_int = (int) (value - bai_int * 100 - shi_int * 10);
		// first decimal digit
		int xiao_int = Math.round(value * 10) % 10;

		View dayview = LayoutInflater.from(this).inflate(R.layout.view_weight_inout_wheel, null);

		final WheelView wv_bai = (WheelView) dayview.findViewById(R.id.bai);
		wv_bai.TEXT_SIZE = org.xutils.common.util.DensityUtil.dip2px(20);
		final WheelView wv_shi = (WheelView) dayview.findViewById(R.id.shi);
		wv_shi.TEXT_SIZE = org.xutils.common.util.DensityUtil.dip2px(20);
		final WheelView wv_ge = (WheelView) dayview.findViewById(R.id.ge);
		wv_ge.TEXT_SIZE = org.xutils.common.util.DensityUtil.dip2px(20);
		final WheelView wv_point = (WheelView) dayview.findViewById(R.id.point);
		wv_point.TEXT_SIZE = org.xutils.common.util.DensityUtil.dip2px(20);
		final WheelView wv_dom = (WheelView) dayview.findViewById(R.id.dom);
		wv_dom.TEXT_SIZE = org.xutils.common.util.DensityUtil.dip2px(20);
		wv_bai.setAdapter(new ArrayWheelAdapter<String>(bai));
		wv_shi.setAdapter(new ArrayWheelAdapter<String>(ge));
		wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge));
		wv_point.setAdapter(new ArrayWheelAdapter<String>(new String[] { "." }));
		wv_dom.setAdapter(new ArrayWheelAdapter<String>(ge));

		// setCurrentItem uses the digit as an index, which works because each adapter lists the
		// digits in order starting at zero.
		wv_bai.setCurrentItem(bai_int);
		wv_shi.setCurrentItem(shi_int);
		wv_ge.setCurrentItem(ge_int);
		wv_dom.setCurrentItem(xiao_int);

		new AlertDialog.Builder(this).setTitle("输入" + title).setView(dayview).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The hundreds digit is left out when it is 0, so wheels 0,7,2,.,5 give "72.5" and
				// 1,0,5,.,3 give "105.3". A zero tens digit stays, so 0,0,8,.,0 gives "08.0".
				int bai = Integer.parseInt(wv_bai.getAdapter().getItem(wv_bai.getCurrentItem()));
				String result = "";
				if (bai == 0) {
					result = wv_shi.getAdapter().getItem(wv_shi.getCurrentItem()) + wv_ge.getAdapter().getItem(wv_ge.getCurrentItem())
							+ wv_point.getAdapter().getItem(wv_point.getCurrentItem()) + wv_dom.getAdapter().getItem(wv_dom.getCurrentItem());
				} else {
					result = bai + wv_shi.getAdapter().getItem(wv_shi.getCurrentItem()) + wv_ge.getAdapter().getItem(wv_ge.getCurrentItem())
							+ wv_point.getAdapter().getItem(wv_point.getCurrentItem()) + wv_dom.getAdapter().getItem(wv_dom.getCurrentItem());
				}

				// All wheels at zero give "00.0", which is rejected with a toast and leaves the
				// label unchanged.
				if (result.equals("00.0")) {
					Toast.makeText(x.app(), "选择的数据无效，请重新选择", Toast.LENGTH_LONG).show();
				} else {
					textview.setText(result);
				}

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();

	}

}
