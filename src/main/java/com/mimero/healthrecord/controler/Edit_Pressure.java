/*
 * Loads one stored blood pressure reading by id and shows its check time, pulse, systolic and
 * diastolic values in four text views. Each value can be changed in a dialog: a date-time wheel
 * for the time, or three digit wheels (hundreds, tens, ones) for the numbers. The text views are
 * the shared state: each picker reads its starting value from one view and writes its clamped
 * result back. On save, the four texts are parsed back into the loaded record, which is sent as
 * JSON through the http BloodPressure singleton with this activity as the callback. On success the
 * local store is updated from the response and the screen closes.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.NumericWheelAdapter;
import com.mimero.healthrecord.widget.OnWheelScrollListener;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.common.util.DensityUtil;

public class Edit_Pressure extends Activity implements View.OnClickListener, HttpInterface {

	/**
	 * Selects the five-argument picker setup with hour and minute instead of the date-only one.
	 */
	private boolean hasTime = true;
	/**
	 * Uses the same pattern that JudgeDate checks before parsing, so a text that passes the check
	 * parses with this format.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private WheelMain wheelMain;
	/**
	 * Real tens digit for the systolic and diastolic pickers, kept apart from the tens wheel's
	 * item index because that wheel's adapter may start at 4 or 6, which offsets the index.
	 */
	private int bpShi_final;
	private BloodPressure bloodPressure;
	private TextView tv_testime,tv_pluse,tv_sys,tv_dia;
	/**
	 * Copies of the last confirmed values; the save step reads the text views, not these fields.
	 */
	private int pre_sys,pre_dia;
	private int heart_num;
	/**
	 * Real tens digit for the pulse picker, needed for the same offset reason as bpShi_final.
	 */
	private int shi_finalValue;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_pressure);
		// MyHandler gets this activity before any message is sent from the save or callback paths.
		MyHandler.getInstance().initContext(this);
		// The launching intent must carry a bundle extra named pressureId holding a long; if that
		// bundle is absent, getBundleExtra returns null and this line throws.
		long pressureId = getIntent().getBundleExtra("pressureId").getLong("pressureId");
		// initView must run first because initData writes into the text views found there.
		initView();
		initData(pressureId);
	}

	private void initView() {
		findViewById(R.id.add_bloodpressure_testime).setOnClickListener(this);
		findViewById(R.id.add_bloodpressure_pluse).setOnClickListener(this);
		findViewById(R.id.add_bloodpressure_sys).setOnClickListener(this);
		findViewById(R.id.add_bloodpressure_dia).setOnClickListener(this);
		tv_testime = (TextView) findViewById(R.id.add_bloodpressure_testime_tv);
		tv_pluse = (TextView) findViewById(R.id.add_bloodpressure_pluse_tv);
		tv_sys = (TextView) findViewById(R.id.add_bloodpressure_sys_tv);
		tv_dia = (TextView) findViewById(R.id.add_bloodpressure_dia_tv);
		
		// The current time is shown only until initData replaces it with the record's check time.
		tv_testime.setText(DateFormate.getInstance().TS2String(System.currentTimeMillis()));
		
		findViewById(R.id.add_bloodpressure_save).setOnClickListener(this);
		findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
	}
	
	private void initData(long pressureId){
		   // The record loaded here is the object that upLoadBloodPressureData later modifies and
		   // sends; when none is stored, the screen closes.
		   bloodPressure = BloodPressure_Data.getInstance().getBloodPressurebyId(pressureId);
			if(bloodPressure!=null){
				tv_testime.setText(DateFormate.getInstance().TS2String(bloodPressure.getCheckTime()));
				tv_pluse.setText(String.valueOf(bloodPressure.getHeartRate()));
				tv_sys.setText(String.valueOf(bloodPressure.getSystolicPressure().intValue()));
			tv_dia.setText(String.valueOf(bloodPressure.getDiastolicPressure().intValue()));
			}else{
				finish();
			}
		
		}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bloodpressure_return:
			this.finish();
			break;
			
		case R.id.add_bloodpressure_testime:
			LayoutInflater inflater = LayoutInflater.from(this);
			final View timepickerview = inflater.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview,hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			// The picker opens at the time now shown; if the text fails the pattern check or the
			// parse, the calendar keeps the current time.
			String time = tv_testime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} 
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based and is passed to WheelMain unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			// Confirming writes wheelMain.getTime() into the time view, and cancelling leaves it
			// unchanged; the save step later converts that text with String2TS.
			new AlertDialog.Builder(this).setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						//测试成功时间
							tv_testime.setText(wheelMain.getTime());
						
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).show();
			
			break;

		case R.id.add_bloodpressure_pluse:
			//脉搏次数
			SetHeartBeatRateByWheel();
			break;

		case R.id.add_bloodpressure_sys:
			//收缩压
			SetBloodPressureSYSByWheel();
			break;
			
		case R.id.add_bloodpressure_dia:
			//舒张压
			SetBloodPressureDIAByWheel();
			break;
			
		case R.id.add_bloodpressure_save:
			
			upLoadBloodPressureData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The hundreds wheel is 0–1; the tens wheel is 4–9 when hundreds is 0 and 0–8 when it is 1; at
	 * 18x the ones wheel is reduced to 0. The wheels therefore offer roughly 40–189, and the
	 * confirm step clamps the result to 40–180.
	 */
	public void SetHeartBeatRateByWheel()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.wheelview_heartbeatrate, null); 
		
		
		final WheelView bai = (WheelView)view.findViewById(R.id.wvHeartBeatRate_bai);
		bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
		bai.TEXT_SIZE = DensityUtil.dip2px(20);
		
		final WheelView shi = (WheelView)view.findViewById(R.id.wvHeartBeatRate_shi);
		shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
		
		shi.TEXT_SIZE = DensityUtil.dip2px(20);
		// This default survives only when the pulse text cannot be parsed.
		shi_finalValue = 6;
	
		
		final WheelView ge = (WheelView)view.findViewById(R.id.wvHeartBeatRate_ge);
		
		ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
		ge.TEXT_SIZE = DensityUtil.dip2px(20);
		
		// For example, a pulse of 72 gives hundreds 0, tens 7 and ones 2. Because hundreds is 0,
		// the tens adapter becomes 4–9 and the tens index is set to 7−4=3.
		try{
			String  heartStr = tv_pluse.getText().toString();
			 bai.setCurrentItem(Integer.parseInt(heartStr)/100);
			 shi.setCurrentItem(Integer.parseInt(heartStr)%100/10);
			 ge.setCurrentItem(Integer.parseInt(heartStr)%10);
			 shi_finalValue = Integer.parseInt(heartStr)%100/10;
			 
			 if((Integer.parseInt(heartStr)/100)==0){
				 shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
				 shi.setCurrentItem(Integer.parseInt(heartStr)%100/10-4);
			 }
			 // For a pulse of 180, the tens adapter 0–8 keeps index 8, and ones is restricted to
			 // the single item 0.
			 if(Integer.parseInt(heartStr)/100==1){
				 shi.setAdapter(new NumericWheelAdapter(0, 8, "%01d"));
				 if(Integer.parseInt(heartStr)%100/10==8){
					 ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
				 }
			 }
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		OnWheelScrollListener listener = new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Runs after any of the three wheels stops and rebuilds the dependent adapters
				// from the current hundreds and tens items, so the allowed ranges follow the
				// user's choice.
				bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
			
				if(bai.getCurrentItem()==0){
					 shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
					 ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
				 }else{
					 shi.setAdapter(new NumericWheelAdapter(0, 8, "%01d"));
				 
					 if(shi.getCurrentItem()==8){
						 ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
						 // When 180 is reached, the ones index is forced to 0, the only item left.
						 ge.setCurrentItem(ge.getCurrentItem()>0?0:ge.getCurrentItem());
					 }else{
						 ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					 }
					 
				 }
				// The tens index is turned back into a digit: with hundreds 0, index 3 means
				// 3+4=7.
				if(bai.getCurrentItem()==0){
					shi_finalValue = shi.getCurrentItem()+4;
				}else{
					shi_finalValue = shi.getCurrentItem();
				}
				
			}
		};
		
		
	   
		bai.addScrollingListener(listener);
		shi.addScrollingListener(listener);
		ge.addScrollingListener(listener);
		
		new AlertDialog.Builder(this).setView(view)
		.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				try{
					// For example, hundreds 0, tens 7 and ones 2 give 72, and 1, 8, 5 would give
					// 185, which the next line clamps to 180.
					int pulseTemp = bai.getCurrentItem()*100+shi_finalValue*10+ge.getCurrentItem();
					if(pulseTemp>180)
						pulseTemp = 180;
					if(pulseTemp<40)
						pulseTemp = 40;
					String str = String.valueOf(pulseTemp);
					
					// heart_num gets the same clamped value that is shown in the pulse view.
					heart_num =  Integer.parseInt(str);
					
					tv_pluse.setText(str);
					
					
				}
				catch(NumberFormatException e)
				{
				
					e.printStackTrace();
				}
				
				
			}
		}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		
	}
	
	/**
	 * Diastolic picker with a hundreds wheel of 0–1; the tens wheel is 4–9 when hundreds is 0. The
	 * result is clamped to 40–199.
	 */
	public void SetBloodPressureDIAByWheel()
	{
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.wheelview_bpchooser, null); 
		
		
		final WheelView bai = (WheelView)view.findViewById(R.id.wvBP_bai);
	
		final WheelView shi = (WheelView)view.findViewById(R.id.wvBP_shi);
	
		final WheelView ge = (WheelView)view.findViewById(R.id.wvBP_ge);
		
		bai.TEXT_SIZE = DensityUtil.dip2px(20);
		shi.TEXT_SIZE = DensityUtil.dip2px(20);
		ge.TEXT_SIZE = DensityUtil.dip2px(20);

		String value = tv_dia.getText().toString().trim();

			bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
		shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
		shi.setLabel(" ");
		// The diastolic text must hold a number here. For example, "85" gives 8.5, cast to 8, and
		// 8 % 10 is 8.
		bpShi_final = (int) (Float.parseFloat(tv_dia.getText().toString()) / 10) % 10;
		ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
		
		bai.setCurrentItem((int)Float.parseFloat(value) / 100);
		shi.setCurrentItem((int)(Float.parseFloat(value) / 10)%10);
		ge.setCurrentItem((int)Float.parseFloat(value)%10);
		// Below 100 the tens adapter shifts to 4–9, so the index is the digit minus 4: for 85 the
		// index is 4.
		if((int)Float.parseFloat(value)/100==0){
			shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
			shi.setCurrentItem((int)(Float.parseFloat(value) / 10)%10-4);
		}
		OnWheelScrollListener listener = new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				shi.setLabel("");
				
					bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
				bai.setCurrentItem(bai.getCurrentItem()<2?bai.getCurrentItem():2);
				
				// Each case chooses the tens range for the selected hundreds digit and turns the
				// tens index back into the real digit.
				switch (bai.getCurrentItem()) {
				case 0:
					Log.i("", "滚轮走这里");
					shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));	
					
					// Index 5 is the last item of the 4–9 adapter, so the cap keeps the index in
					// range; tens is then 4 plus the index.
					shi.setCurrentItem(shi.getCurrentItem()<5?shi.getCurrentItem():5);
					bpShi_final =4+ shi.getCurrentItem();		
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
				
					break;
				case 1:
					shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					bpShi_final =shi.getCurrentItem();
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					break;

				case 2:
					shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));
					
					shi.setCurrentItem(shi.getCurrentItem()<6?shi.getCurrentItem():6);
					bpShi_final =shi.getCurrentItem();		
					if(bpShi_final==6){
						ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
						ge.setCurrentItem((ge.getCurrentItem())>0?0:0);
						
					}else
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));					
					
					break;
				

				default:

					break;
				}
				
			}
		};
		
		
	   
		bai.addScrollingListener(listener);
		shi.addScrollingListener(listener);
		ge.addScrollingListener(listener);
		
		new AlertDialog.Builder(this).setView(view)
		.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				dialog.dismiss();
					// For example, hundreds 0, tens 8 and ones 5 give 85; the largest pick, 1, 9,
					// 9, gives 199, the upper clamp.
					int pressureTemp = bai.getCurrentItem()*100+bpShi_final*10+ge.getCurrentItem();
					if(pressureTemp>199)
						pressureTemp = 199;
					if(pressureTemp<40)
						pressureTemp = 40;
					String strPressureResult = String.valueOf(pressureTemp);
					
					pre_dia = Integer.parseInt(strPressureResult);

					tv_dia.setText(strPressureResult);
			}
		}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	   
	}
	
	/**
	 * Systolic picker with a hundreds wheel of 0–2; the tens wheel is 6–9 at hundreds 0, 0–9 at 1,
	 * and 0–6 at 2, and ones is only 0 at 26x. The result is clamped to 60–260.
	 */
	public void SetBloodPressureSYSByWheel()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.wheelview_bpchooser, null); 
		
		
		final WheelView bai = (WheelView)view.findViewById(R.id.wvBP_bai);
	
		final WheelView shi = (WheelView)view.findViewById(R.id.wvBP_shi);
	
		final WheelView ge = (WheelView)view.findViewById(R.id.wvBP_ge);
		
		bai.TEXT_SIZE = DensityUtil.dip2px(20);
		shi.TEXT_SIZE = DensityUtil.dip2px(20);
		ge.TEXT_SIZE = DensityUtil.dip2px(20);
		//高压的输入值问题
		try{
			String value = tv_sys.getText().toString().trim();
			bai.setAdapter(new NumericWheelAdapter(0, 2, "%01d"));
			
			shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
			shi.setLabel(" ");
			// For example, "120" gives 12.0, cast to 12, and 12 % 10 is 2.
			bpShi_final = (int) (Float.parseFloat(tv_sys.getText().toString()) / 10) % 10;
			ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
			bai.setCurrentItem((int)Float.parseFloat(value) / 100);
			shi.setCurrentItem((int)(Float.parseFloat(value) / 10)%10);
			ge.setCurrentItem((int)Float.parseFloat(value)%10);
			// Below 100 the tens adapter becomes 6–9, so for 95 the tens index is 9−6=3.
			if((int)Float.parseFloat(value)/100==0){
				shi.setAdapter(new NumericWheelAdapter(6, 9, "%01d"));
				shi.setCurrentItem((int)(Float.parseFloat(value) / 10)%10-6);
			}
			// At 2xx the tens wheel stops at 6, and at 26x the ones wheel holds only 0, so 260 is
			// the highest value the wheels can build.
			if((int)Float.parseFloat(value)/100==2){
				shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));
				if((int)(Float.parseFloat(value) / 10)%10==6){
					ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		OnWheelScrollListener listener = new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				shi.setLabel("");
				bai.setAdapter(new NumericWheelAdapter(0, 2, "%01d"));
				
				// The hundreds index is capped at 2, the last item of the 0–2 adapter.
				bai.setCurrentItem(bai.getCurrentItem()<2?bai.getCurrentItem():2);
				
				
				switch (bai.getCurrentItem()) {
				case 0:
					shi.setAdapter(new NumericWheelAdapter(6, 9, "%01d"));
					
					// Index 3 is the last item of the 6–9 adapter; tens is then 6 plus the index,
					// so index 2 means 8.
					shi.setCurrentItem(shi.getCurrentItem()<3?shi.getCurrentItem():3);
					
					bpShi_final =6+ shi.getCurrentItem();
					
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
				
					
					break;
				case 1:
					shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					bpShi_final =shi.getCurrentItem();
					
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					
					break;

				case 2:
					shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));
					
					
					shi.setCurrentItem(shi.getCurrentItem()<6?shi.getCurrentItem():6);
				
					bpShi_final =shi.getCurrentItem();		
					// Tens 6 at hundreds 2 means 260, so the ones wheel is reduced to 0 and its
					// index is reset.
					if(bpShi_final==6){
						ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
						ge.setCurrentItem((ge.getCurrentItem())>0?0:0);
					}else{
					ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
					}
					
					break;				

				default:

					break;
				}
				
			}
		};
		
		
	   
		bai.addScrollingListener(listener);
		shi.addScrollingListener(listener);
		ge.addScrollingListener(listener);
		
		new AlertDialog.Builder(this).setView(view)
		.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				// For example, hundreds 1, tens 2 and ones 0 give 120; results are clamped to the
				// 60–260 range that the wheels aim for.
				int	pressureTemp = bai.getCurrentItem()*100+bpShi_final*10+ge.getCurrentItem();
					if(pressureTemp>260)
						pressureTemp = 260;
					if(pressureTemp<60)
						pressureTemp = 60;
					String strPressureResult = String.valueOf(pressureTemp);
					pre_sys =  Integer.parseInt(strPressureResult);
					tv_sys.setText(strPressureResult);
					
			}
		}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}


	/**
	 * Message 0 is sent before the request and message 1 on success or error. Every text view must
	 * hold a number or a parsable time here, or the parse calls throw.
	 */
	private void upLoadBloodPressureData(){
		MyHandler.getInstance().sendEmptyMessage(0);
		// Values come from the text views, so fields the user did not touch keep the values that
		// initData displayed.
		bloodPressure.setDiastolicPressure(Double.parseDouble(tv_dia.getText().toString()));
		bloodPressure.setSystolicPressure(Double.parseDouble(tv_sys.getText().toString()));
		bloodPressure.setHeartRate(Integer.parseInt(tv_pluse.getText().toString()));
		bloodPressure.setCheckTime(DateFormate.getInstance().String2TS(tv_testime.getText().toString()));
		Gson gson = new Gson(); 
		// The callback is registered before the request so that the singleton reports the result
		// to this activity.
		com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(this);
		// The whole loaded record is sent as JSON, with its four edited fields replaced.
		com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().editBloodPressureData(gson.toJson(bloodPressure));
		
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onError(Throwable ex) {
		// On failure only message 1 is sent; the screen stays open with the edited values still
		// shown, so save can be pressed again.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onSuccess(String result,int type) {
		
		// The local store is updated from the server's response string before the screen closes.
		BloodPressure_Data.getInstance().editBloodPressure(result);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
		
	}

}
