/*
 * Runs the form for adding a medication record: name, a dosage picked on wheels, start and end
 * dates, up to six daily reminder times, a reminder switch, a description and two optional photos
 * (one of the name, one of the dosage). Photo requests go through the Photo singleton, which calls
 * back through MsgObserver to launch camera or album intents; results are cropped, saved to the SD
 * card, shown on the tapped tile and remembered as a local URL. Saving uploads the photos one
 * after another through Medicalhistory, collects their returned ids, then sends the record as Gson
 * JSON through MedicalRecord and stores the reply locally before closing. The observer is attached
 * in onCreate and detached in onDestroy.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.MedicalRecord_Data;
import com.mimero.healthrecord.servicelayer.http.MedicalRecord;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * @Des 添加已有病历的实现类
 */

public class Add_MedicalRecord extends Activity implements View.OnClickListener,MsgObserver,HttpInterface,HttpInterface_Photo{

	private TextView btn_startime,btn_endtime;
	private TextView tv_alert1,tv_alert2,tv_alert3,tv_alert4,tv_alert5,tv_alert6;
	private WheelMain wheelMain;
	/**
	 * Stays false in this class, so setDatePiker always builds a date-only wheel.
	 */
	private boolean hasTime=false;
	/**
	 * Toggled by the reminder button and sent as the record's flag.
	 */
	private boolean isAlert=false;
	/**
	 * Parses the date fields back into a Calendar so the date wheel opens on the shown date.
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * rel_pic is the tile the current photo pick belongs to; onClick sets it before the picker
	 * opens and setPicToView reads it when the crop returns.
	 */
	private RelativeLayout rel_name_pic,rel_use_pic,rel_pic;
	/**
	 * Local SD URLs of the chosen images; an empty string means no photo and drives the long-press
	 * delete, showPicture and savePhoto branches.
	 */
	private String photoId_name="",photoId_use="";
	/**
	 * Server ids returned by the photo uploads; they stay empty when no photo was sent and go into
	 * the record in saveData.
	 */
	private String photoId_return_name="",photoId_return_use="";
	private TextView tv_useage;
	private EditText edt_name,edt_description;
	private ImageView img_methordanduse_time_add,img_setalert;
	private List<Drawable> photoList;
	/**
	 * Reminder timestamps, where index i belongs to tv_alert(i+1); setTimeValue keeps this
	 * mapping.
	 */
	private List<Long> alert;
	
	/**
	 * Latest cropped image and its file name, the current time in whole seconds (12345678 ms gives
	 * "12345").
	 */
	private Bitmap cropBitmap;
	private String pictureName;
	
	/**
	 * Wheel contents: tens and units digits of the dose, dose units, doses per day and the fixed
	 * "times" label.
	 */
	private String[] use_shi_ary = {"0","1","2","3","4","5","6","7","8","9"};
	private final String[] use_ge_ary = {"0","1","2","3","4","5","6","7","8","9"};
	private final String[] unit_ary = {"粒","片","袋","丸","个"};
	private final String[] ci_ary = {"1","2","3","4","5","6","7","8","9"};
	private final String[] ciunit_ary = {"次"};
	/**
	 * Last confirmed dosage as strings; initWidget reads them to position the wheels and saveData
	 * sends them.
	 */
	private String use_value="0",unit_value="粒",ci_value="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_medicalrecord);
		// The handler and the photo observer are set up before any view exists, since clicks on
		// the picture tiles use Photo.
		MyHandler.getInstance().initContext(this);
		Photo.getInstance().getTakeSubject().attach(this);
		
		initView();
		initData();
	}


	private void initView() {

		rel_name_pic=(RelativeLayout) this.findViewById(R.id.methordanduse_name_pic);
		rel_name_pic.setOnClickListener(this);
		// A long press offers deletion only when a name photo is set; returning false leaves the
		// event unconsumed when there is nothing to delete.
		rel_name_pic.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(photoId_name.equals("")){
					return false;
				}
				else{
					new AlertDialog.Builder(Add_MedicalRecord.this)
					.setTitle("删除提示框")
					.setMessage("确认删除该图片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the URL restores the add-picture background and makes
							// savePhoto skip this photo.
							photoId_name="";
							rel_name_pic.setBackground(getResources().getDrawable(R.drawable.bloodlipidlist_addpic));
						}
					})
					.setNegativeButton("取消", null)
					.show();
					return true;
				}
			}
		});
		rel_use_pic=(RelativeLayout) this.findViewById(R.id.methordanduse_use_pic);
		rel_use_pic.setOnClickListener(this);
		rel_use_pic.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(photoId_use.equals("")){
					return false;
				}
				else{
					new AlertDialog.Builder(Add_MedicalRecord.this)
					.setTitle("删除提示框")
					.setMessage("确认删除该图片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							photoId_use="";
							rel_use_pic.setBackground(getResources().getDrawable(R.drawable.bloodlipidlist_addpic));
						}
					})
					.setNegativeButton("取消", null)
					.show();
					return true;
				}
			}
		});
		
		btn_startime = (TextView) this.findViewById(R.id.bloodpressurelist_startime);
		btn_startime.setOnClickListener(this);
		btn_endtime = (TextView) this.findViewById(R.id.bloodpressurelist_endtime);
		btn_endtime.setOnClickListener(this);
		
		// Both dates start at today; setDatePiker opens on this text when it parses as yyyy-MM-dd.
		btn_startime.setText(DateFormate.getInstance().TS2String_day(System.currentTimeMillis()));
		btn_endtime.setText(DateFormate.getInstance().TS2String_day(System.currentTimeMillis()));
		
		tv_useage = (TextView) this.findViewById(R.id.add_medicalrecord_use_tv);
		tv_useage.setOnClickListener(this);
		
		edt_name = (EditText) this.findViewById(R.id.add_medicalrecord_name_tv);
		edt_description = (EditText) this.findViewById(R.id.methordanduse_description);
		
		img_methordanduse_time_add = (ImageView) this.findViewById(R.id.methordanduse_time_add);
		img_methordanduse_time_add.setOnClickListener(this);
		img_setalert = (ImageView) this.findViewById(R.id.add_medicalrecord_setalert);
		img_setalert.setOnClickListener(this);
		tv_alert1 = (TextView) this.findViewById(R.id.methordanduse_time_vaule1);
		tv_alert1.setOnClickListener(this);
		tv_alert2 = (TextView) this.findViewById(R.id.methordanduse_time_vaule2);
		tv_alert2.setOnClickListener(this);
		tv_alert3 = (TextView) this.findViewById(R.id.methordanduse_time_vaule3);
		tv_alert3.setOnClickListener(this);
		tv_alert4 = (TextView) this.findViewById(R.id.methordanduse_time_vaule4);
		tv_alert4.setOnClickListener(this);
		tv_alert5 = (TextView) this.findViewById(R.id.methordanduse_time_vaule5);
		tv_alert5.setOnClickListener(this);
		tv_alert6 = (TextView) this.findViewById(R.id.methordanduse_time_vaule6);
		tv_alert6.setOnClickListener(this);
		this.findViewById(R.id.add_methordanduse_save).setOnClickListener(this);
		this.findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
	}
	
	private void initData(){
		photoList=new ArrayList<Drawable>();
		alert=new ArrayList<Long>();
	}
	
	/**
	 * Routes every registered view's click to its picker, toggle or action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.methordanduse_time_vaule1:
			setTimepiker(tv_alert1);
			break;
		case R.id.methordanduse_time_vaule2:
			setTimepiker(tv_alert2);
			break;
		case R.id.methordanduse_time_vaule3:
			setTimepiker(tv_alert3);
			break;
		case R.id.methordanduse_time_vaule4:
			setTimepiker(tv_alert4);
			break;
		case R.id.methordanduse_time_vaule5:
			setTimepiker(tv_alert5);
			break;
		case R.id.methordanduse_time_vaule6:
			setTimepiker(tv_alert6);
			break;

			
		case R.id.add_bloodpressure_return:
			this.finish();
			break;
			
		case R.id.add_medicalrecord_use_tv://输入用法用量
			initWidget(tv_useage);
			break;
			
		case R.id.methordanduse_name_pic:
			// The target tile is recorded before the picker opens so a later crop result lands on
			// the tapped tile.
			rel_pic=rel_name_pic;
			showPicture(photoId_name);
			break;
		case R.id.methordanduse_use_pic:
			rel_pic=rel_use_pic;
			showPicture(photoId_use);
			break;
		case R.id.add_medicalrecord_setalert://设置提醒按钮
			if(isAlert){
				//若原来是打开的就取消提醒
				isAlert=false;
				img_setalert.setBackground(getResources().getDrawable(R.drawable.add_medicalrecord_unalert));
			}
			else{
				//若原来是关闭的就打开提醒
				isAlert=true;
				img_setalert.setBackground(getResources().getDrawable(R.drawable.add_medicalrecord_alert));
			}
			break;

		case R.id.bloodpressurelist_startime:
			setDatePiker(btn_startime);
			break;
			
		case R.id.bloodpressurelist_endtime:
			setDatePiker(btn_endtime);
			break;
			
		// Opens the picker for the next free reminder slot: with two times set, size is 2 and
		// tv_alert3 is used; at six nothing opens.
		case R.id.methordanduse_time_add:
			int size=alert.size();
			LogUtil.e("size="+size);
			switch(size){
			case 0:
				setTimepiker(tv_alert1);
				break;
			case 1:
				setTimepiker(tv_alert2);
				break;
			case 2:
				setTimepiker(tv_alert3);
				break;
			case 3:
				setTimepiker(tv_alert4);
				break;
			case 4:
				setTimepiker(tv_alert5);
				break;
			case 5:
				setTimepiker(tv_alert6);
				break;
			default:
				break;
			}
			break;
			
		case R.id.add_methordanduse_save:
			savePhoto();
			break;
		default:
			break;
		}
	}
	
	//弹出显示拍照或者相机界面的dialog
	private void showPicture(String picId){
		// With no photo yet, opens the camera/album picker; otherwise shows the saved image,
		// loaded from its local URL, in a dialog.
		if(picId.equals("")){
			Photo.getInstance().showPicturePicker(this);
		}
		else{
			AlertDialog myDialog = new AlertDialog.Builder(Add_MedicalRecord.this).create();
	        LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_show_picdetile, null);
	        myDialog.setView(layout);
	        myDialog.show();
	        ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
	        x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
		}
	}
	
	/**
	 * The wheel starts at the date in the field, or today when that text isn't a valid yyyy-MM-dd
	 * date or fails to parse; confirming writes the wheel's time back into the same field.
	 */
	private void setDatePiker(final TextView btn){
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = btn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(time, "yyyy-MM-dd")) {
		    try {
		        calendar.setTime(dateFormat.parse(time));
		    } catch (ParseException e) {
		       e.printStackTrace();
		    } 
		} 
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, and that value is passed straight to the wheel.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if(hasTime)
			wheelMain.initDateTimePicker(year, month, day,hour,min);
		else
			wheelMain.initDateTimePicker(year, month, day);
		
		new AlertDialog.Builder(this)
		.setTitle("选择时间")
		.setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn.setText(wheelMain.getTime());
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed activities are ignored; only RESULT_OK results go on to cropping or
		// reading the crop.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case Photo.TAKE_PICTURE://如果是直接从相机获取
				// A camera shot is cropped in place at the camera uri, which the matching crop
				// branch then reads.
				startPhotoZoom(Photo.getInstance().getImageUri_Camera(),Photo.REQUE_CODE_CROP_CAMERA);
				break;
			case Photo.CHOOSE_PICTURE://如果是调用相册
				// The album pick is cropped into Photo's picture uri, which the crop result
				// handler reads back.
				startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
				break;
			case Photo.REQUE_CODE_CROP_CAMERA://取得裁剪后的图片
				if (Photo.getInstance().getImageUri_Camera() != null) {
				    // The crop was written to the uri, not returned in the intent, so the bitmap
				    // is loaded from it.
				    Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(),this);
					if(cropBitmap_camera!=null){
						cropBitmap=cropBitmap_camera;
						pictureName=String.valueOf(System.currentTimeMillis()/1000);
						// The image is saved to the SD card under the seconds-based name before
						// setPicToView builds its URL from that name.
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,NetUtils.FILE_PATH,pictureName);
						setPicToView();
					}
			    }  
				break;
			case Photo.REQUE_CODE_CROP_PICTURE://取得裁剪后的图片
				if (Photo.getInstance().getImageUri_Picture() != null) {
					Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Picture(),this);
					if(cropBitmap_picture!=null){
						cropBitmap=cropBitmap_picture;
						pictureName=String.valueOf(System.currentTimeMillis()/1000);
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,NetUtils.FILE_PATH,pictureName);
						setPicToView(); 
					}
			    }  
				break;
			default:
				break;
			}
		}
	}

	/** 
	* 裁剪图片方法实现 
	*  
	* @param uri 
	*/  
	public void startPhotoZoom(Uri uri,int REQUE_CODE_CROP) {  
		// Requests a square 500 by 500 JPEG crop, scaled up when the source is smaller.
		int dp =500; 
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("scale", true);//黑边
		intent.putExtra("scaleUpIfNeeded", true);//黑边
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", dp);  
		intent.putExtra("outputY", dp); 
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		intent.putExtra("noFaceDetection", true); 
		// Output goes back to the camera's uri, or Photo's picture uri for an album pick, and
		// return-data is false, so the bitmap is read from the uri and not from the result intent.
		intent.putExtra("output", REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUE_CODE_CROP);  
	} 
	
	// 将进行剪裁后的图片显示到UI界面上  
	@SuppressWarnings("deprecation")
	private void setPicToView() {  
		// Puts the crop on the tile chosen in onClick and stores its SD URL in the matching field,
		// name tile or else dosage.
		if(cropBitmap!=null){
			Drawable drawable=new BitmapDrawable(cropBitmap);
			rel_pic.setBackground(drawable);
			if(rel_pic.getId()==R.id.methordanduse_name_pic){
				LogUtil.e("上传的是名称图片");
				photoId_name=ImageTools.getInstance().getImgSDUrl(pictureName);
			}
			else{
				LogUtil.e("上传的是用量图片");
				photoId_use=ImageTools.getInstance().getImgSDUrl(pictureName);
			}
		}
	}
	
	/**
	 * Photo's subject calls these with ready intents and request codes; starting them here routes
	 * results to onActivityResult.
	 */
	@Override
	public void msgTakePhoto(Intent intent, int code) {
		startActivityForResult(intent, code);
	}
	
	@Override
	public void msgTakePic(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	
	//支持判断用法用量的 
	private void initWidget(final TextView textview){
		// Splits the stored dose into wheel positions: "15" gives tens 1 and units 5, while "3"
		// gives tens 0 and units 3.
		int use_shi=0,use_ge,unit=0;
		if(use_value.length()==2){
			use_shi=Integer.parseInt(use_value)/10;
			use_ge=Integer.parseInt(use_value)%10;
		}
		else{
			use_ge=Integer.parseInt(use_value);
		}
		
		// Maps the unit text to its index in unit_ary; any other text leaves index 0.
		if(unit_value.equals("粒")){
			unit=0;
		}
		else if(unit_value.equals("片")){
			unit=1;
		}
		else if(unit_value.equals("袋")){
			unit=2;
		}
		else if(unit_value.equals("丸")){
			unit=3;
		}
		else if(unit_value.equals("个")){
			unit=4;
		}
		int ci=Integer.parseInt(ci_value);
		
		View dayview=LayoutInflater.from(this).inflate(R.layout.view_medicalhistory_option, null);
		final WheelView wv_shi=(WheelView) dayview.findViewById(R.id.shi);
		// Each wheel's text size is 20 dp converted to pixels.
		wv_shi.TEXT_SIZE=DensityUtil.dip2px(20);
		final WheelView wv_ge=(WheelView) dayview.findViewById(R.id.ge);
		wv_ge.TEXT_SIZE=DensityUtil.dip2px(20);
		final WheelView wv_unit=(WheelView) dayview.findViewById(R.id.unit);
		wv_unit.TEXT_SIZE=DensityUtil.dip2px(20);
		final WheelView wv_ci=(WheelView) dayview.findViewById(R.id.ci);
		wv_ci.TEXT_SIZE=DensityUtil.dip2px(20);
		final WheelView wv_ciunit=(WheelView) dayview.findViewById(R.id.ciunit);
		wv_ciunit.TEXT_SIZE=DensityUtil.dip2px(20);

		//设置轮子数据
		wv_shi.setAdapter(new ArrayWheelAdapter<String>(use_shi_ary));
		wv_ge.setAdapter(new ArrayWheelAdapter<String>(use_ge_ary));
		wv_unit.setAdapter(new ArrayWheelAdapter<String>(unit_ary));	
		wv_ci.setAdapter(new ArrayWheelAdapter<String>(ci_ary));
		wv_ciunit.setAdapter(new ArrayWheelAdapter<String>(ciunit_ary));
		
		//初始化值
		wv_shi.setCurrentItem(use_shi);
		// The units wheel starts at "0", so its index is the digit. The count wheel starts at "1",
		// so its index is the count minus one.
		wv_ge.setCurrentItem(use_ge);
		wv_unit.setCurrentItem(unit);
		wv_ci.setCurrentItem(ci-1);
		wv_ciunit.setCurrentItem(0);

		new AlertDialog.Builder(this)
		.setTitle("输入用法用量")
		.setView(dayview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A tens value of "0" is dropped, so tens 0 and units 3 give "3", while tens 1 and
				// units 5 give "15".
				if(!String.valueOf(wv_shi.getAdapter().getItem(wv_shi.getCurrentItem())).equals("0")){
					use_value=wv_shi.getAdapter().getItem(wv_shi.getCurrentItem())+""+wv_ge.getAdapter().getItem(wv_ge.getCurrentItem());
				}
				else{
					use_value=String.valueOf(wv_ge.getAdapter().getItem(wv_ge.getCurrentItem()));
				}
				unit_value=String.valueOf(wv_unit.getAdapter().getItem(wv_unit.getCurrentItem()));
				ci_value=String.valueOf(wv_ci.getAdapter().getItem(wv_ci.getCurrentItem()));
				
				// The shown text joins dose, unit and count, e.g. tens 1, units 5, "片" and 3 give
				// "15片/3次/1天".
				String result=use_value+wv_unit.getAdapter().getItem(wv_unit.getCurrentItem())+"/"+wv_ci.getAdapter().getItem(wv_ci.getCurrentItem())+"次/1天";
				textview.setText(result);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	
	/**
	 * The time dialog opens in 24-hour mode at the current hour and minute, read by splitting
	 * DateFormate's time string on ":".
	 */
	private void setTimepiker(final TextView tv){
		//对时间进行设置处理的TimePick控件
		String time=DateFormate.getInstance().TS2String_time(System.currentTimeMillis());
		int hour=Integer.parseInt(time.split(":")[0]);
		int min=Integer.parseInt(time.split(":")[1]);
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new  TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Values are joined unpadded, so 8 and 5 give "8:5" before String2TS_hour converts
				// it.
				setTimeValue(tv, hourOfDay+":"+minute);
			}
		}, hour, min, true);
		timePickerDialog.show();
	}
	
	/**
	 * Shows the chosen time in its slot and stores the timestamp: slot i appends when the list
	 * holds exactly i entries, otherwise it replaces entry i, so editing a set slot keeps the
	 * order.
	 */
	private void setTimeValue(TextView tv,String result){
		switch(tv.getId()){
		case R.id.methordanduse_time_vaule1:
			tv_alert1.setVisibility(View.VISIBLE);
			tv_alert1.setText(result);
			if(alert.size()==0){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(0, DateFormate.getInstance().String2TS_hour(result));
			}
			break;

		case R.id.methordanduse_time_vaule2:
			tv_alert2.setVisibility(View.VISIBLE);
			tv_alert2.setText(result);
			if(alert.size()==1){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(1, DateFormate.getInstance().String2TS_hour(result));
			}
			break;

		case R.id.methordanduse_time_vaule3:
			tv_alert3.setVisibility(View.VISIBLE);
			tv_alert3.setText(result);
			if(alert.size()==2){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(2, DateFormate.getInstance().String2TS_hour(result));
			}
			break;

		case R.id.methordanduse_time_vaule4:
			// The fourth slot also reveals the second row of reminder times.
			findViewById(R.id.methordanduse_time_secondline).setVisibility(View.VISIBLE);
			tv_alert4.setVisibility(View.VISIBLE);
			tv_alert4.setText(result);
			if(alert.size()==3){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(3, DateFormate.getInstance().String2TS_hour(result));
			}
			break;

		case R.id.methordanduse_time_vaule5:
			tv_alert5.setVisibility(View.VISIBLE);
			tv_alert5.setText(result);
			if(alert.size()==4){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(4, DateFormate.getInstance().String2TS_hour(result));
			}
			break;

		case R.id.methordanduse_time_vaule6:
			tv_alert6.setVisibility(View.VISIBLE);
			tv_alert6.setText(result);
			if(alert.size()==5){
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			}
			else{
				alert.set(5, DateFormate.getInstance().String2TS_hour(result));
			}
			// After the sixth slot the add button is hidden, matching the six-slot limit in
			// onClick.
			img_methordanduse_time_add.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	//在这里判断是否需要上传照片
	private void savePhoto(){
		
		MyHandler.getInstance().sendEmptyMessage(0);
		MedicalRecord.getInstance().setHttpInterface(this);
		Medicalhistory.getInstance().setHttpInterface_photo(this);
		if(!photoId_name.equals("")){
			LogUtil.e("需要上传名称图片");
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoId_name,0);
		}		
		else if(!photoId_use.equals("")){
			LogUtil.e("需要上传用量图片");
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoId_use,1);
		}
		else{
			LogUtil.e("没有图片上传，直接上传数据了");
			saveData();
		}
		
	}
	
	/**
	 * Builds the record from the form; the day count is fixed at "1", matching the "/1天" text, and
	 * the returned photo ids are used, not the local URLs.
	 */
	private void saveData(){
		
		com.mimero.healthrecord.model.MedicalRecord medicalRecord=new com.mimero.healthrecord.model.MedicalRecord();
		medicalRecord.setName(edt_name.getText().toString());
		medicalRecord.setDosage(use_value);
		medicalRecord.setDosageUnit(unit_value);
		medicalRecord.setTimes(ci_value);
		medicalRecord.setDay("1");
		
		medicalRecord.setMedicinePictrueID(photoId_return_name);
		medicalRecord.setDosagePictureID(photoId_return_use);
		
		// Date field text is converted to timestamps with String2TS_day, the reverse of the
		// formatter used to fill them.
		long startime=DateFormate.getInstance().String2TS_day(btn_startime.getText().toString());
		long endtime=DateFormate.getInstance().String2TS_day(btn_endtime.getText().toString());
		medicalRecord.setPlanStartDate(startime);
		medicalRecord.setPlanEndDate(endtime);
		medicalRecord.setPlanTimes(alert);
		medicalRecord.setFlag(isAlert);
		medicalRecord.setDescription(edt_description.getText().toString());
		
		LogUtil.e("需要上传病历的数据＝"+medicalRecord.toString());
		
		Gson gson=new Gson();
		// The JSON is sent through MedicalRecord, whose reply reaches onSuccess or onError below.
		MedicalRecord.getInstance().sendMedicalRecordData(gson.toJson(medicalRecord));
	}

	@Override
	public void onCancelled() {
		
	}


	@Override
	public void onError(Throwable ex) {
		// A failed record upload sends message 1, the same message the success path sends.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching pairs with the attach in onCreate so Photo stops calling back into a destroyed
		// activity.
		Photo.getInstance().getTakeSubject().detach(this);
	}


	@Override
	public void onSuccess(String result,int type) {
		LogUtil.e("提交用药提醒结果＝"+result);
		// The server reply is stored through MedicalRecord_Data, then after a 500 ms pause message
		// 1 is sent and the screen closes.
		MedicalRecord_Data.getInstance().saveMethordandUseData(result);
		SystemClock.sleep(500);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}


	@Override
	public void onCancelledPhoto() {
		
	}


	@Override
	public void onErrorPhoto(Throwable ex) {
		// A failed photo upload sends message 1 and stops the chain, so saveData isn't called.
		MyHandler.getInstance().sendEmptyMessage(1);
	}


	@Override
	public void onSuccessPhoto(String result, int type, int position) {
		// Continues the save chain: after the name photo, the dosage photo uploads if one is set,
		// otherwise the record is sent; after the dosage photo the record is sent, so at most two
		// uploads run, one after the other.
		String photoId=Tools.getInstance().getPhotoId(result);
		if(position==0){
			LogUtil.e("提交名称照片返回的Id＝"+photoId);
			photoId_return_name=photoId;
			if(!photoId_use.equals("")){
				LogUtil.e("返回了提交名称的照片，现在需要上传用量图片");
				Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoId_use,1);
			}
			else{
				LogUtil.e("返回了提交名称的照片，没有用量图片，现在需要上传数据");
				saveData();
			}
		}
		else{
			LogUtil.e("提交用量照片返回的Id＝"+photoId);
			LogUtil.e("返回了用量的照片，现在需要上传数据");
			photoId_return_use=photoId;
			saveData();
		}
	}

}
