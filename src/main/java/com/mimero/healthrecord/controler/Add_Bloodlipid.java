/*
 * Screen for adding one blood lipid record: seven values picked through digit wheel dialogs, a
 * check date from a date picker, and an optional photo. It attaches to Photo's shared TakeSubject
 * in onCreate and detaches in onDestroy, so the picker dialog's intents come back through
 * msgTakePhoto and msgTakePic and are started from here. Picture results run through
 * onActivityResult: capture or pick, then crop, then the cropped bitmap is saved under a timestamp
 * name and shown. Saving is a chain: savePhoto uploads the photo if any, onSuccess passes the
 * returned id to saveData, which posts the record as JSON, and the second onSuccess stores it
 * locally and closes the screen.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
import com.mimero.healthrecord.servicelayer.http.BloodLipid;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.OnWheelChangedListener;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

public class Add_Bloodlipid extends Activity implements View.OnClickListener,MsgObserver,HttpInterface{
	private TextView tv_testime;//创建时间
	private TextView edt_bloodlipidlist_cholesterol_value;//胆固醇
	private TextView edt_bloodlipidlist_triglyceride_value;//甘油三脂
	private TextView edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value;//高密度脂蛋白胆固醇
	private TextView edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value;//低密度脂蛋白胆固醇
	private TextView edt_bloodlipidlist_lipoprotein_value;//脂蛋白
	private TextView edt_add_bloodlipid_lipid_containing_proteinAI_value;//载脂蛋白AI
	private TextView edt_bloodlipidlist_lipid_containing_proteinB_value;//载脂蛋白B
	private ImageView img_bloodlipid_addpic;
	private WheelMain wheelMain;
	/**
	 * Empty means no photo is attached; otherwise it holds the seconds timestamp used both for the
	 * saved file and for the upload path.
	 */
	private  String pictureName = "";//拍照图片名称
	/**
	 * False makes the picker show only year, month and day.
	 */
	private boolean hasTime = false;
	/**
	 * Only used to parse the time text back into a Calendar when the picker opens.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Labels for the digit wheels; each label's index equals its digit, so setCurrentItem(digit)
	 * selects that digit.
	 */
	private final String[] ge = { "0","1","2","3","4","5","6","7","8","9"};
	/**
	 * Last cropped bitmap read from a crop result; setPicToView shows it.
	 */
	private Bitmap cropBitmap;// 图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_lipid);
		MyHandler.getInstance().initContext(this);
		// Without this registration the photo picker's intents would have no receiver and nothing
		// would be started.
		Photo.getInstance().getTakeSubject().attach(this);
		initView();
	}

	private void initView() {
		img_bloodlipid_addpic = (ImageView) findViewById(R.id.add_bloodlipid_addpic);
		img_bloodlipid_addpic.setOnClickListener(this);
		findViewById(R.id.add_bloodlipid_save).setOnClickListener(this);

		tv_testime = (TextView) findViewById(R.id.add_weight_testime_tv);//测量时间
		tv_testime.setText(DateFormate.getInstance().TS2String_day(System.currentTimeMillis()));
		tv_testime.setOnClickListener(this);
		edt_bloodlipidlist_cholesterol_value = (TextView) findViewById(R.id.bloodlipidlist_cholesterol_value);//胆固醇
		edt_bloodlipidlist_cholesterol_value.setOnClickListener(this);
		edt_bloodlipidlist_triglyceride_value = (TextView) findViewById(R.id.bloodlipidlist_triglyceride_value);//甘油三脂
		edt_bloodlipidlist_triglyceride_value.setOnClickListener(this);
		edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value = (TextView)findViewById(R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_value);//高密度脂蛋白胆固醇
		edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value.setOnClickListener(this);
		edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value = (TextView)findViewById(R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_value);//低密度脂蛋白胆固醇
		edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value.setOnClickListener(this);
		edt_bloodlipidlist_lipoprotein_value = (TextView) findViewById(R.id.bloodlipidlist_lipoprotein_value);//脂蛋白
		edt_bloodlipidlist_lipoprotein_value.setOnClickListener(this);
		edt_add_bloodlipid_lipid_containing_proteinAI_value = (TextView)findViewById(R.id.add_bloodlipid_lipid_containing_proteinAI_value);//载脂蛋白AI
		edt_add_bloodlipid_lipid_containing_proteinAI_value.setOnClickListener(this);
		edt_bloodlipidlist_lipid_containing_proteinB_value = (TextView)findViewById(R.id.bloodlipidlist_lipid_containing_proteinB_value);//载脂蛋白b
		edt_bloodlipidlist_lipid_containing_proteinB_value.setOnClickListener(this);
		findViewById(R.id.add_bloodlipid_return).setOnClickListener(this);

		//图片长按监听
		img_bloodlipid_addpic.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean flag = false;
				// Only a screen with a photo offers deletion; the confirm button clears
				// pictureName and restores the placeholder image.
				if (!pictureName.equals("")) {
					new AlertDialog.Builder(Add_Bloodlipid.this).setTitle("删除提示框").setMessage("确认删除该图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pictureName = "";
							img_bloodlipid_addpic.setBackground(getResources().getDrawable(R.drawable.bloodlipidlist_addpic));
						}
					}).setNegativeButton("取消", null).show();
					flag = true;
				}
				// Returns true only when a photo exists, consuming the press; with no photo the
				// press isn't consumed.
				return flag;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bloodlipidlist_cholesterol_value:
			initWidget(edt_bloodlipidlist_cholesterol_value,"胆固醇");
			break;
		case R.id.add_bloodlipid_return:
			finish();
			break;
		case R.id.add_weight_testime_tv://生成timepicker
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview,hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = tv_testime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// If the text doesn't match the pattern, calendar keeps the current moment and the
			// picker opens on now.
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year =calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			// Month comes from Calendar, so it is zero-based when passed to the picker.
			if(hasTime){
				wheelMain.initDateTimePicker(year,month,day,h,min);
			}else{
				wheelMain.initDateTimePicker(year,month,day);
			}
			new AlertDialog.Builder(this)
			.setTitle("选择时间")
			.setView(timepickerview)
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling leaves the previous text untouched; only the confirm button
					// writes the picked time.
					tv_testime.setText(wheelMain.getTime());
				}
			})
			.setNegativeButton("取消", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
			break;
			case R.id.bloodlipidlist_triglyceride_value:
				initWidget(edt_bloodlipidlist_triglyceride_value,"甘油三脂");
				break;
			case R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_value:
				initWidget(edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value,"高密度脂蛋白胆固醇");
				break;
			case R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_value:
				initWidget(edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value,"低密度脂蛋白胆固醇");
				break;
			case R.id.bloodlipidlist_lipoprotein_value:
				initWidget(edt_bloodlipidlist_lipoprotein_value,"脂蛋白");
				break;
			case R.id.add_bloodlipid_lipid_containing_proteinAI_value:
				initWidget(edt_add_bloodlipid_lipid_containing_proteinAI_value,"载脂蛋白AI");
				break;
			case R.id.bloodlipidlist_lipid_containing_proteinB_value:
				initWidget(edt_bloodlipidlist_lipid_containing_proteinB_value,"载脂蛋白B");
				break;
			case R.id.add_bloodlipid_addpic:
				// Without a photo the click opens the picture source dialog; with one it shows the
				// saved file enlarged.
				if (pictureName.equals("")) {
					Photo.getInstance().showPicturePicker(this);
				} else {
					AlertDialog myDialog = new AlertDialog.Builder(this).create();
					LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_show_picdetile, null);

					myDialog.setView(layout);
					myDialog.show();

					// The image view is searched in the dialog window after show(), once the
					// layout has been attached to it.
					ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
					x.image().bind(photoDetile, ImageTools.getInstance()
							.getImgSDUrl(pictureName), ImageTools.getImageOptions_big());
				}
				break;
			case R.id.add_bloodlipid_save:
			savePhoto();
			break;
		default:
			break;
		}
	}
	// 获取拍照或相册返回的图片信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored and
		// leaves the current photo as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case Photo.TAKE_PICTURE:
					// The camera has written to the file uri set in Photo; cropping then writes
					// back over that same uri.
					startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
					break;
				case Photo.CHOOSE_PICTURE:
					// The album returns the picked URI; its crop goes to the picture file set in Photo.
					startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
					break;
				case Photo.REQUE_CODE_CROP_CAMERA:
					if (Photo.getInstance().getImageUri_Camera() != null) {
						// Reads the cropped file from the camera uri, since the crop intent asks
						// for no returned data.
						Bitmap bit = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(),this);
						if (bit != null) {
							cropBitmap = bit;
							// Seconds since the epoch: 123456789 ms gives the name "123456".
							pictureName = String.valueOf((System.currentTimeMillis()/1000));
							com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,NetUtils.FILE_PATH,pictureName);
							setPicToView();
						}
					}
					break;
				case Photo.REQUE_CODE_CROP_PICTURE:
					if (Photo.getInstance().getImageUri_Picture() != null) {
						Bitmap bit = Photo.getInstance()
								.getBitmapFromUri(Photo.getInstance().getImageUri_Picture(),this);
						if (bit != null) {
							cropBitmap = bit;
							pictureName = String.valueOf(System.currentTimeMillis()/1000);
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
	 * Mirrors Photo.startPhotoZoom but launches from this activity, so the crop result arrives in
	 * this onActivityResult; the request code picks which crop case handles it.
	 */
	public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		int dp = 500;
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// An album crop is written to Photo's picture file; a camera crop is written back over the
		// input uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		intent.putExtra("return-data", false);


		startActivityForResult(intent, REQUE_CODE_CROP);
	}
	

	private void setPicToView() {
		// Does nothing when no bitmap has been read yet.
		if (cropBitmap != null) {
			Drawable drawable = new BitmapDrawable(cropBitmap);
			img_bloodlipid_addpic.setBackground(drawable);
		}
	}

	@Override
	public void msgTakePhoto(Intent intent,int code) {
		// Called through the shared subject when the camera item is chosen; code is TAKE_PICTURE,
		// so the result reaches that case.
		startActivityForResult(intent, code);
	}

	@Override
	public void msgTakePic(Intent intent,int code) {
		// Same for the album item, with CHOOSE_PICTURE as the code.
		startActivityForResult(intent, code);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(Throwable ex) {
		// Sends message 1 as the data success path does, but without finishing, so the screen
		// stays open for another save.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the attach in onCreate so the shared subject stops holding this instance once
		// it is destroyed.
		Photo.getInstance().getTakeSubject().detach(this);
	}

	/**
	 * 请求成功接口
	 */
	@Override
	public void onSuccess(String result, int order) {
		// order tells which request answered; any other order value is ignored.
		switch (order) {
			case CustomApplication.ADD_BLOODLIPID_PHOTO:
				// Second step of the chain: the id parsed from the photo upload reply goes into
				// the record.
				saveData(Tools.getInstance().getPhotoId(result));
			    break;
			case CustomApplication.ADD_BLOODLIPID_DATA:
				// Last step: the server reply is stored locally before the screen closes.
				BloodLipid_Data.getInstance().addBloodLipid(result);
				MyHandler.getInstance().sendEmptyMessage(1);
				finish();
				break;
		}
	}


	/**
	 * 保存图片
	 */
	private void savePhoto() {
		// Message 0 goes out before any request; message 1 follows on success or error.
		MyHandler.getInstance().sendEmptyMessage(0);
		// Must be set before sending, so the singleton's replies come back to this screen's
		// onSuccess and onError.
		BloodLipid.getInstance().setHttpInterface(this);
		if (pictureName != null && !pictureName.equals("")) {
			// Upload path built as FILE_PATH + name + ".png"; with no photo the record is posted
			// without a picture id.
			BloodLipid.getInstance().sendBloodLipidPhoto(NetUtils.FILE_PATH + pictureName + ".png");
		} else {
			saveData(null);
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData(String photoId){
		com.mimero.healthrecord.model.BloodLipid bloodLipid = new com.mimero.healthrecord.model.BloodLipid();
		// The check time is parsed from the displayed text, so the picker's output and this parser
		// must agree on format.
		bloodLipid.setCheckTime(DateFormate.getInstance().String2TS_day(tv_testime.getText().toString()));
		// A null or empty id leaves the picture list unset, so a record without a photo carries
		// none.
		if (photoId != null && !photoId.equals("")) {
			bloodLipid.setBloodfatPics(new String[]{photoId});
		}
		// Values are sent as the displayed strings, for example "2.50", with no numeric conversion
		// here.
		bloodLipid.setCholesterol(edt_bloodlipidlist_cholesterol_value.getText().toString());//胆固醇
		bloodLipid.setGlycerinThreeGreases(edt_bloodlipidlist_triglyceride_value.getText().toString());//甘油三脂
		bloodLipid.setHighCholesterol(edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value.getText().toString());//高密度脂蛋白胆固醇
		bloodLipid.setLowCholesterol(edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value.getText().toString());//低密度脂蛋白胆固醇
		bloodLipid.setLipoprotein(edt_bloodlipidlist_lipoprotein_value.getText().toString());//脂蛋白
		bloodLipid.setProteinAI(edt_add_bloodlipid_lipid_containing_proteinAI_value.getText().toString());//载脂蛋白AI
		bloodLipid.setProteinB(edt_bloodlipidlist_lipid_containing_proteinB_value.getText().toString());//载脂蛋白B
		Gson gson = new Gson();
		BloodLipid.getInstance().sendBloodLipidData(gson.toJson(bloodLipid));
	}

	/**
	 * 输入血脂
	 */
	private void initWidget(final TextView textview, String str) {
		// The wheels hold one digit before the point and two after. For "2.50": count is 2.5,
		// (int)2.5 % 10 gives 2, (int)25.0 % 10 gives 5 and (int)250.0 % 10 gives 0. Only the ones
		// place survives before the point, so 12.5 opens as 2.50.
		float count = Float.parseFloat(textview.getText().toString());
		int shi_int = (int) count%10;
		int ge_int = (int) (count*10)%10;
		int xiao_int = (int) (count*100)%10;
		final WheelView wv_shi;
		final WheelView wv_point;
		final WheelView wv_ge;
		final WheelView wv_xiao;
		View dayview = LayoutInflater.from(Add_Bloodlipid.this).inflate(R.layout.view_buydurg_orderoption_day, null);
		wv_shi = (WheelView) dayview.findViewById(R.id.country);
		wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);
		wv_point = (WheelView) dayview.findViewById(R.id.city);
		wv_point.TEXT_SIZE = DensityUtil.dip2px(20);
		wv_ge = (WheelView) dayview.findViewById(R.id.point);
		wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);
		wv_xiao = (WheelView) dayview.findViewById(R.id.dom);
		wv_xiao.TEXT_SIZE = DensityUtil.dip2px(20);
		wv_shi.setAdapter(new ArrayWheelAdapter<String>(ge));
		// A one-item wheel that always yields the decimal point between the first and second
		// digits.
		wv_point.setAdapter(new ArrayWheelAdapter<String>(new String[]{"."}));
		wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge));
		wv_xiao.setAdapter(new ArrayWheelAdapter<String>(ge));
		wv_shi.setCurrentItem(shi_int);
		wv_ge.setCurrentItem(ge_int);
		wv_xiao.setCurrentItem(xiao_int);
		wv_shi.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		new AlertDialog.Builder(Add_Bloodlipid.this).setTitle("输入" + str).setView(dayview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The four wheel labels are joined into text like "2" + "." + "5" + "0" = "2.50".
				String result = wv_shi.getAdapter().getItem(wv_shi.getCurrentItem())+
						wv_point.getAdapter().getItem(wv_point.getCurrentItem())+
						wv_ge.getAdapter().getItem(wv_ge.getCurrentItem())+
						wv_xiao.getAdapter().getItem(wv_xiao.getCurrentItem());
				// All zeros is rejected with a toast, and the field keeps its old value.
				if(result.equals("0.00")){
					Toast.makeText(x.app(),"选择的数据无效，请重新选择",Toast.LENGTH_LONG).show();
				}else{
					textview.setText(result);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

}
