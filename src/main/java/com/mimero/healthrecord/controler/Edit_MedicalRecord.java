/*
 * Edits one stored medication-reminder record. It loads the record by ID from local data, fills
 * the form, and lets the user change the dosage, plan dates, up to six daily alert times, the
 * alert switch and two pictures, then sends the edited record to the server. Dialogs write their
 * choices into shared fields (use_value, unit_value, ci_value, alert, isAlert, photoId_name,
 * photoId_use), and saveData later copies those fields onto the record. Pictures come from the
 * camera or gallery through the Photo singleton, which calls back msgTakePhoto or msgTakePic, then
 * pass through a crop activity back into onActivityResult. Saving is a callback chain:
 * checkNamePic, then checkUsePic, each uploading its picture first when needed, then saveData,
 * whose reply in onSuccess is stored locally before the screen closes.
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.model.MedicalRecord;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.MedicalRecord_Data;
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
 * 编辑用药提醒
 * 
 */
public class Edit_MedicalRecord extends Activity implements View.OnClickListener,
		MsgObserver, HttpInterface, HttpInterface_Photo {

	/**
	 * The record loaded in initData. saveData writes the form onto this same object and serialises
	 * it, so fields the form does not show are sent back as they were loaded.
	 */
	private MedicalRecord medicalRecord;

	private WheelMain wheelMain;
	private boolean hasTime = false;
	/**
	 * Set in onClick to the picture view just tapped; setPicToView reads it after the crop
	 * activity returns, to know which view and field to fill.
	 */
	private ImageView rel_pic;

	/**
	 * Reminder switch state, toggled by the alert image and saved as the record's flag.
	 */
	private boolean isAlert = false;
	private ImageView img_setalert;
	private TextView btn_startime, btn_endtime;
	private List<Drawable> photoList;
	/**
	 * Used only to parse the date text in setDatePiker; its yyyy-MM-dd pattern matches the
	 * JudgeDate check made there first.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Six time slots in order, where slot n shows alert.get(n-1).
	 */
	private TextView tv_alert1, tv_alert2, tv_alert3, tv_alert4, tv_alert5,
	tv_alert6;
	private ImageView img_methordanduse_time_add;
	/**
	 * Alert times as values from String2TS_hour, at most six, kept in slot order.
	 */
	private List<Long> alert;
	
	// photo
	private String photoId_name = "";
	/**
	 * Like photoId_name above: empty means no picture, a value containing "http:" keeps the
	 * record's stored picture ID, and any other value is a local file that is uploaded on save.
	 */
	private String photoId_use = "";
	/**
	 * IDs that saveData writes onto the record: empty, the record's existing ID, or the ID
	 * returned by an upload.
	 */
	private String photoId_return_name = "";
	private String photoId_return_use = "";
	/**
	 * Current time in whole seconds, used as the saved file name of the latest cropped picture.
	 */
	private String pictureName;
	private ImageView img_name, img_use;
	private Bitmap cropBitmap;

	private EditText edt_name, edt_description;
	private TextView tv_useage;

	// 设置药品规格
	private String[] use_shi_ary = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9" };
	/**
	 * Units and tens both start at 0, so a dosage is 0 to 99.
	 */
	private final String[] use_ge_ary = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9" };
	/**
	 * Order matters: initWidget maps unit_value to an index in this array, and the item chosen on
	 * the wheel is stored back as unit_value.
	 */
	private final String[] unit_ary = { "粒", "片", "袋", "丸", "个" };
	private final String[] ci_ary = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9" };
	private final String[] ciunit_ary = { "次" };
	/**
	 * Dialog results shared with saveData: dosage as one or two digits, unit name, and times per
	 * day. These defaults hold only until initData copies the record's own values.
	 */
	private String use_value = "0";
	private String unit_value = "粒";
	private String ci_value = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_medicalrecord);

		// 设置单例化上下文
		MyHandler.getInstance().initContext(this);
		// Registering with Photo's subject lets the picker start its camera and gallery intents
		// through msgTakePhoto and msgTakePic; onDestroy detaches again.
		Photo.getInstance().getTakeSubject().attach(this);

		Intent intent = getIntent();
		// The ID arrives as a long inside a bundle extra, and both the extra and the inner key are
		// named medicalRecordId. Bundle.getLong returns 0 when the key is absent.
		Bundle bundle = intent.getBundleExtra("medicalRecordId");
		long id = bundle.getLong("medicalRecordId");

		// initView must come first because initData writes into the views it looks up.
		initView();
		initData(id);
	}

	/**
	 * Looks up every form view and routes clicks to onClick. Both date fields start at today and
	 * are overwritten by initData once the record loads.
	 */
	private void initView() {

		btn_startime = (TextView) findViewById(R.id.bloodpressurelist_startime);
		btn_startime.setOnClickListener(this);
		btn_endtime = (TextView) findViewById(R.id.bloodpressurelist_endtime);
		btn_endtime.setOnClickListener(this);
		btn_startime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis()));
		btn_endtime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis()));

		tv_useage = (TextView) findViewById(R.id.add_medicalrecord_use_tv);
		tv_useage.setOnClickListener(this);

		edt_name = (EditText) findViewById(R.id.add_medicalrecord_name_tv);
		edt_description = (EditText) findViewById(R.id.methordanduse_description);

		// 是否提醒
		img_methordanduse_time_add = (ImageView) findViewById(R.id.methordanduse_time_add);
		img_methordanduse_time_add.setOnClickListener(this);
		img_setalert = (ImageView) findViewById(R.id.add_medicalrecord_setalert);
		img_setalert.setOnClickListener(this);

		tv_alert1 = (TextView) findViewById(R.id.methordanduse_time_vaule1);
		tv_alert1.setOnClickListener(this);
		tv_alert2 = (TextView) findViewById(R.id.methordanduse_time_vaule2);
		tv_alert2.setOnClickListener(this);
		tv_alert3 = (TextView) findViewById(R.id.methordanduse_time_vaule3);
		tv_alert3.setOnClickListener(this);
		tv_alert4 = (TextView) findViewById(R.id.methordanduse_time_vaule4);
		tv_alert4.setOnClickListener(this);
		tv_alert5 = (TextView) findViewById(R.id.methordanduse_time_vaule5);
		tv_alert5.setOnClickListener(this);
		tv_alert6 = (TextView) findViewById(R.id.methordanduse_time_vaule6);
		tv_alert6.setOnClickListener(this);

		findViewById(R.id.add_methordanduse_save).setOnClickListener(this);

		img_name = (ImageView) findViewById(R.id.methordanduse_name_img);
		img_name.setOnClickListener(this);
		
		// Long-pressing a picture that is set offers to clear it. Clearing empties photoId_name,
		// so the save chain then stores an empty name-picture ID. Returning false when no picture
		// is set leaves the press unconsumed.
		img_name.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!photoId_name.equals("")){
					new AlertDialog.Builder(Edit_MedicalRecord.this)
					.setTitle("删除提示框").setMessage("确认删除该图片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							photoId_name = "";
							img_name.setBackground(getResources().getDrawable(R.drawable.bloodlipidlist_addpic));
						}
					}).setNegativeButton("取消", null).show();
					return true;
				}else{
					return false;
				}
			}
		});
		
		img_use = (ImageView) findViewById(R.id.methordanduse_use_img);
		img_use.setOnClickListener(this);
		
		// Same clearing flow for the dosage picture, through photoId_use.
		img_use.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!photoId_use.equals("")){
					new AlertDialog.Builder(Edit_MedicalRecord.this)
					.setTitle("删除提示框").setMessage("确认删除该图片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							photoId_use = "";
							img_use.setBackground(getResources().getDrawable(R.drawable.bloodlipidlist_addpic));
						}
					}).setNegativeButton("取消", null).show();
					return true;
				}else{
					return false;
				}
			}
		});

		findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);

	}

	/**
	 * Copies each record field into the form and into the shared fields that the dialogs and
	 * saveData use. If no record has that ID, the screen closes at once.
	 */
	private void initData(long id) {
		photoList = new ArrayList<>();
		alert = new ArrayList<Long>();

		medicalRecord = MedicalRecord_Data.getInstance().getMedicalRecordById(
				id);

		if (medicalRecord != null) {

			edt_name.setText(medicalRecord.getName());
			// Builds the same text the dosage dialog produces; for example, dosage "2", unit "片"
			// and times "3" give "2片/3次/1天".
			String use = medicalRecord.getDosage()
					+ medicalRecord.getDosageUnit() + "/"
					+ medicalRecord.getTimes() + "次/1天";
			tv_useage.setText(use);
			// Seeding these fields lets initWidget open its wheels at the stored values, and lets
			// saveData send them back unchanged if the dialog is never confirmed.
			use_value = medicalRecord.getDosage();
			unit_value = medicalRecord.getDosageUnit();
			ci_value = medicalRecord.getTimes();

			String namePic = medicalRecord.getMedicinePictrueID();
			String usePic = medicalRecord.getDosagePictureID();
			
			// The value from getImgUrl goes into photoId_name. checkNamePic keeps the record's
			// existing picture ID when that value contains "http:" and uploads it otherwise.
			if(namePic != null && !namePic.equals("")){
				photoId_name = ImageTools.getInstance().getImgUrl(namePic);
				img_name.setBackground(new BitmapDrawable(ImageTools
						.getInstance().getImgSrc_Bitmap(namePic)));
			}
			if(usePic != null && !usePic.equals("")){
				photoId_use = ImageTools.getInstance().getImgUrl(usePic);
				img_use.setBackground(new BitmapDrawable(ImageTools
						.getInstance().getImgSrc_Bitmap(usePic)));
			}

			isAlert = medicalRecord.getFlag();
			if (isAlert) {
				img_setalert.setBackground(getResources().getDrawable(
						R.drawable.add_medicalrecord_alert));
			} else {
				img_setalert.setBackground(getResources().getDrawable(
						R.drawable.add_medicalrecord_unalert));
			}

			btn_startime.setText(DateFormate.getInstance().TS2String_day(
					medicalRecord.getPlanStartDate()));
			btn_endtime.setText(DateFormate.getInstance().TS2String_day(
					medicalRecord.getPlanEndDate()));

			// The record's plan-time list replaces the empty list made above and is edited in
			// place from here on. getMedicalRecordById sets it, empty when the record has no plan
			// times.
			alert = medicalRecord.getPlanTimes();
			// With all six times filled, the add button is hidden. Slots 4 to 6 sit on a second
			// row, which is shown when a fourth time is present.
			if (alert != null && !alert.isEmpty()) {
				if (alert.size() == 6) {
					img_methordanduse_time_add.setVisibility(View.INVISIBLE);
				}
				for (int i = 0; i < alert.size(); i++) {
					switch (i) {
					case 0:
						tv_alert1.setVisibility(View.VISIBLE);
						tv_alert1.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;
					case 1:
						tv_alert2.setVisibility(View.VISIBLE);
						tv_alert2.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;
					case 2:
						tv_alert3.setVisibility(View.VISIBLE);
						tv_alert3.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;
					case 3:
						findViewById(R.id.methordanduse_time_secondline)
								.setVisibility(View.VISIBLE);
						tv_alert4.setVisibility(View.VISIBLE);
						tv_alert4.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;
					case 4:
						tv_alert5.setVisibility(View.VISIBLE);
						tv_alert5.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;
					case 5:
						tv_alert6.setVisibility(View.VISIBLE);
						tv_alert6.setText(DateFormate.getInstance()
								.TS2String_time(alert.get(i)));
						break;

					}
				}
			}

			String note = medicalRecord.getDescription();
			if (note != null && !note.equals(""))
				edt_description.setText(note);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 日期时间提醒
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
			finish();
			break;
		case R.id.add_medicalrecord_use_tv:
			initWidget(tv_useage);
			break;

		case R.id.add_medicalrecord_setalert:
			if (isAlert) {
				isAlert = false;
				img_setalert.setBackground(getResources().getDrawable(
						R.drawable.add_medicalrecord_unalert));
			} else {
				isAlert = true;
				img_setalert.setBackground(getResources().getDrawable(
						R.drawable.add_medicalrecord_alert));
			}
			break;
		case R.id.bloodpressurelist_startime:
			setDatePiker(btn_startime);
			break;
		case R.id.bloodpressurelist_endtime:
			setDatePiker(btn_endtime);
			break;
		// Opens the picker for the first empty slot, chosen by how many times are stored: with 2
		// times it targets the third slot. With 6 stored no case matches and nothing opens.
		case R.id.methordanduse_time_add:
			int size = alert.size();
			switch (size) {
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
			}
			break;

		// Saving starts the picture-upload chain, and saveData runs only at its end.
		case R.id.add_methordanduse_save:
			checkNamePic();
			break;
		case R.id.methordanduse_name_img:
			// rel_pic must be set before the picker opens, so that setPicToView can fill the right
			// view and field after the camera, gallery and crop activities return.
			rel_pic = img_name;
			showPicture(photoId_name);
			break;
		case R.id.methordanduse_use_img:
			rel_pic = img_use;
			showPicture(photoId_use);
			break;
		}
	}
	
	/**
	 * With no picture, the camera or gallery picker opens. Otherwise the picture is shown large in
	 * a dialog, loaded by xUtils from picId.
	 */
	private void showPicture(String picId){
		if(picId.equals("")){
			Photo.getInstance().showPicturePicker(Edit_MedicalRecord.this);
		}else{
			final AlertDialog myDialog = new AlertDialog.Builder(
					Edit_MedicalRecord.this).create();
			LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.view_show_picdetile, null);
			myDialog.setView(layout);
			myDialog.show();
			// The ImageView is looked up through the dialog's window after show(), once the dialog
			// has been shown.
			ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(
					R.id.photoDetile);
			
			x.image().bind(photoDetile,picId,ImageTools.getImageOptions_big());
		}
	}
	
	/**
	 * Opens a wheel date picker seeded from the date already in btn; text that is not a yyyy-MM-dd
	 * date leaves the calendar at the current moment. Confirming writes WheelMain.getTime() into
	 * btn, and saveData later parses that text with String2TS_day.
	 */
	private void setDatePiker(final TextView btn) {
		LayoutInflater inflater = LayoutInflater.from(Edit_MedicalRecord.this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(Edit_MedicalRecord.this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = btn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// hasTime is false throughout this class, so only the year, month and day wheels are set
		// up.
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(Edit_MedicalRecord.this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								btn.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {

							}
						}).show();
	}

	// 拍照或选图返回后裁剪并显示
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picture passes through here twice. A camera or gallery result starts the crop
		// activity, and the crop result reads the cropped bitmap back from the matching Photo URI.
		// Results other than RESULT_OK are ignored, so a cancelled pick or crop changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Photo.TAKE_PICTURE:
				startPhotoZoom(Photo.getInstance().getImageUri_Camera(),
						Photo.REQUE_CODE_CROP_CAMERA);
				break;
			case Photo.CHOOSE_PICTURE:
				// Gallery results carry their image URI in the intent data, whereas the camera
				// output was written to Photo's camera URI.
				startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
				break;
			case Photo.REQUE_CODE_CROP_CAMERA:
				if (Photo.getInstance().getImageUri_Camera() != null) {
					Bitmap cropBitmap_camera = Photo.getInstance()
							.getBitmapFromUri(
									Photo.getInstance().getImageUri_Camera(),
									this);

					if (cropBitmap_camera != null) {
						cropBitmap = cropBitmap_camera;
						// The file name is whole seconds, so 123456789 ms gives "123456".
						// setPicToView turns that name into the local path stored in photoId_name
						// or photoId_use.
						pictureName = String.valueOf(System.currentTimeMillis()
								/ 1000);
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
								NetUtils.FILE_PATH, pictureName);
						setPicToView();
					}
				}
				break;
			case Photo.REQUE_CODE_CROP_PICTURE:
				if (Photo.getInstance().getImageUri_Picture() != null) {
					Bitmap cropBitmap_picture = Photo.getInstance()
							.getBitmapFromUri(
									Photo.getInstance().getImageUri_Picture(),
									this);

					if (cropBitmap_picture != null) {
						cropBitmap = cropBitmap_picture;
						pictureName = String.valueOf(System.currentTimeMillis()
								/ 1000);
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
								NetUtils.FILE_PATH, pictureName);
						setPicToView();
					}
				}
				break;
			}
		}

	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param REQUE_CODE_CROP
	 */
	public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
		// The crop is a 500 by 500 pixel square at a 1:1 aspect. With return-data false, the
		// cropped image is not returned in the intent; it is written to EXTRA_OUTPUT and read back
		// from that URI in onActivityResult.
		int dp = 500;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// For gallery picks the crop writes to Photo's picture URI. For camera shots it overwrites
		// the camera file at uri, which is the URI onActivityResult reads for
		// REQUE_CODE_CROP_CAMERA.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUE_CODE_CROP);
	}

	/**
	 * Shows the cropped bitmap on the tapped view and records the path from getImgSDUrl in the
	 * matching field. A value there without "http:" makes the save chain upload it.
	 */
	private void setPicToView() {
		if (cropBitmap != null) {
			Drawable drawable = new BitmapDrawable(cropBitmap);
			rel_pic.setBackground(drawable);
			// Any view other than the name picture counts as the dosage picture.
			if (rel_pic.getId() == R.id.methordanduse_name_img) {
				LogUtil.e("上传的是名称图片");
				photoId_name = ImageTools.getInstance().getImgSDUrl(pictureName);
			} else {
				LogUtil.e("上传的是用量图片");
				photoId_use = ImageTools.getInstance().getImgSDUrl(pictureName);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Photo.getInstance().getTakeSubject().detach(this);
	}

	/**
	 * Photo's subject calls these with the camera or gallery intent. Starting the intent from this
	 * Activity routes the result to onActivityResult here.
	 */
	@Override
	public void msgTakePhoto(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	@Override
	public void msgTakePic(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	/**
	 * Splits the stored dosage into wheel positions. A two-character dosage such as "12" gives
	 * tens 1 and units 2; a one-character "5" gives tens 0 and units 5. The count wheel starts at
	 * 1, hence the -1 on its index.
	 */
	private void initWidget(final TextView textview) {
		// use_ge starts at 1 but is overwritten in both branches below. unit stays 0 (粒) when
		// unit_value matches none of the five names.
		int use_shi = 0, use_ge = 1, unit = 0, ci = 1;

		if (use_value.length() == 2) {
			use_shi = Integer.parseInt(use_value) / 10;
			use_ge = Integer.parseInt(use_value) % 10;
		} else {
			use_ge = Integer.parseInt(use_value);
		}
		if (unit_value.equals("粒")) {
			unit = 0;
		} else if (unit_value.equals("片")) {
			unit = 1;
		} else if (unit_value.equals("袋")) {
			unit = 2;
		} else if (unit_value.equals("丸")) {
			unit = 3;
		} else if (unit_value.equals("个")) {
			unit = 4;
		}

		ci = Integer.parseInt(ci_value);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dayview = inflater.inflate(R.layout.view_medicalhistory_option,
				null);

		final WheelView wv_shi = (WheelView) dayview.findViewById(R.id.shi);
		// Each wheel's text size is 20 dp converted to pixels for the current screen.
		wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);

		final WheelView wv_ge = (WheelView) dayview.findViewById(R.id.ge);
		wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);

		final WheelView wv_unit = (WheelView) dayview.findViewById(R.id.unit);
		wv_unit.TEXT_SIZE = DensityUtil.dip2px(20);

		final WheelView wv_ci = (WheelView) dayview.findViewById(R.id.ci);
		wv_ci.TEXT_SIZE = DensityUtil.dip2px(20);

		final WheelView wv_ciunit = (WheelView) dayview
				.findViewById(R.id.ciunit);
		wv_ciunit.TEXT_SIZE = DensityUtil.dip2px(20);

		wv_shi.setAdapter(new ArrayWheelAdapter<String>(use_shi_ary));
		wv_ge.setAdapter(new ArrayWheelAdapter<String>(use_ge_ary));
		wv_unit.setAdapter(new ArrayWheelAdapter<String>(unit_ary));
		wv_ci.setAdapter(new ArrayWheelAdapter<String>(ci_ary));
		wv_ciunit.setAdapter(new ArrayWheelAdapter<String>(ciunit_ary));

		wv_shi.setCurrentItem(use_shi);
		wv_ge.setCurrentItem(use_ge);
		wv_unit.setCurrentItem(unit);
		wv_ci.setCurrentItem(ci - 1);
		wv_ciunit.setCurrentItem(0);

		new AlertDialog.Builder(this)
				.setTitle("输入药品用法用量")
				.setView(dayview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tens wheel on "0" drops the leading zero, so tens 0 and units 7 store
						// "7" rather than "07", while tens 1 and units 2 store "12". This keeps
						// use_value in the one- or two-character form that this method splits on
						// its next opening.
						if (!String.valueOf(
								wv_shi.getAdapter().getItem(
										wv_shi.getCurrentItem())).equals("0")) {
							use_value = ""
									+ wv_shi.getAdapter().getItem(
											wv_shi.getCurrentItem())
									+ wv_ge.getAdapter().getItem(
											wv_ge.getCurrentItem());
						} else {
							use_value = String.valueOf(wv_ge.getAdapter()
									.getItem(wv_ge.getCurrentItem()));
						}
						unit_value = String.valueOf(wv_unit.getAdapter()
								.getItem(wv_unit.getCurrentItem()));
						ci_value = String.valueOf(wv_ci.getAdapter().getItem(
								wv_ci.getCurrentItem()));

						// Shows, for example, "12片/3次/1天"; the "/1天" matches the day value "1"
						// that saveData sets.
						String result = use_value
								+ wv_unit.getAdapter().getItem(
										wv_unit.getCurrentItem()) + "/"
								+ wv_ci.getAdapter().getItem(
										wv_ci.getCurrentItem())
								+ "次/1天";

						textview.setText(result);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	// 弹出时间选择dialog
	private void setTimepiker(final TextView tv) {
		// The picker opens at the current time, not at the time already shown in tv. It reads hour
		// and minute by splitting TS2String_time on ":", and runs in 24-hour mode.
		String time = DateFormate.getInstance().TS2String_time(
				System.currentTimeMillis());
		int hour = Integer.parseInt(time.split(":")[0]);
		int min = Integer.parseInt(time.split(":")[1]);

		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The text is not zero-padded, so 8:05 arrives as "8:5". setTimeValue
						// shows this text and converts it with String2TS_hour.
						setTimeValue(tv, hourOfDay + ":" + minute);
					}
				}, hour, min, true);
		timePickerDialog.show();
	}

	// 设置textview的值，到指定的list中
	private void setTimeValue(TextView tv, String result) {

		// Slot n (counting from 0) appends when alert holds exactly n times and otherwise
		// overwrites index n. A tapped filled slot is replaced, and a new time lands at the end.
		// Filling the fourth slot shows the second row; filling the sixth hides the add button.
		switch (tv.getId()) {
		case R.id.methordanduse_time_vaule1:
			tv_alert1.setVisibility(View.VISIBLE);
			tv_alert1.setText(result);
			if (alert.size() == 0)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(0, DateFormate.getInstance().String2TS_hour(result));
			break;
		case R.id.methordanduse_time_vaule2:
			tv_alert2.setVisibility(View.VISIBLE);
			tv_alert2.setText(result);
			if (alert.size() == 1)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(1, DateFormate.getInstance().String2TS_hour(result));
			break;
		case R.id.methordanduse_time_vaule3:
			tv_alert3.setVisibility(View.VISIBLE);
			tv_alert3.setText(result);
			if (alert.size() == 2)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(2, DateFormate.getInstance().String2TS_hour(result));
			break;
		case R.id.methordanduse_time_vaule4:
			findViewById(R.id.methordanduse_time_secondline).setVisibility(
					View.VISIBLE);
			tv_alert4.setVisibility(View.VISIBLE);
			tv_alert4.setText(result);
			if (alert.size() == 3)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(3, DateFormate.getInstance().String2TS_hour(result));
			break;
		case R.id.methordanduse_time_vaule5:
			tv_alert5.setVisibility(View.VISIBLE);
			tv_alert5.setText(result);
			if (alert.size() == 4)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(4, DateFormate.getInstance().String2TS_hour(result));
			break;
		case R.id.methordanduse_time_vaule6:
			tv_alert6.setVisibility(View.VISIBLE);
			tv_alert6.setText(result);
			if (alert.size() == 5)
				alert.add(DateFormate.getInstance().String2TS_hour(result));
			else
				alert.set(5, DateFormate.getInstance().String2TS_hour(result));
			img_methordanduse_time_add.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * First step of the save chain. It sends message 0 to MyHandler and registers this Activity
	 * for both the record and photo callbacks before any request, so that replies reach onSuccess
	 * and onSuccessPhoto. An empty photoId_name saves no name picture, a value containing "http:"
	 * keeps the record's current ID, and any other value is uploaded as position 0, with the chain
	 * resuming in onSuccessPhoto.
	 */
	private void checkNamePic(){
		MyHandler.getInstance().sendEmptyMessage(0);
		com.mimero.healthrecord.servicelayer.http.MedicalRecord.getInstance().setHttpInterface(Edit_MedicalRecord.this);
		Medicalhistory.getInstance().setHttpInterface_photo(Edit_MedicalRecord.this);
		if(photoId_name.equals("")){
			photoId_return_name = "";
			checkUsePic();
		}else{
			if(photoId_name.contains("http:")){
				photoId_return_name = medicalRecord.getMedicinePictrueID();
				checkUsePic();
			}else{
				LogUtil.e("需要上传名称图片");
				Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoId_name,0);
			}
		}
	}
	
	/**
	 * Second step, applying the same three cases to the dosage picture. An upload here uses
	 * position 1, so onSuccessPhoto goes straight on to saveData.
	 */
	private void checkUsePic(){
		if(photoId_use.equals("")){
			photoId_return_use = "";
			saveData();
		}else{
			if(photoId_use.contains("http:")){
				photoId_return_use = medicalRecord.getDosagePictureID();
				saveData();
			}else{
				Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoId_use,1);
			}
		}
	}
	
	/**
	 * Copies the edited fields onto the loaded record and sends it as JSON. It relies on
	 * medicalRecord being non-null, which holds only when initData found the record; otherwise the
	 * screen has closed.
	 */
	private void saveData(){
		medicalRecord.setName(edt_name.getText().toString());
		medicalRecord.setDosage(use_value);
		medicalRecord.setDosageUnit(unit_value);
		medicalRecord.setTimes(ci_value);
		// Day is fixed at "1", matching the per-one-day text shown in the dosage field.
		medicalRecord.setDay("1");

		medicalRecord.setMedicinePictrueID(photoId_return_name);
		medicalRecord.setDosagePictureID(photoId_return_use);

		// Both dates are parsed back from the button text, which is either the record's dates
		// formatted by TS2String_day or a choice made in the WheelMain dialog.
		long startime = DateFormate.getInstance().String2TS_day(
				btn_startime.getText().toString());
		long endtime = DateFormate.getInstance().String2TS_day(
				btn_endtime.getText().toString());
		medicalRecord.setPlanStartDate(startime);
		medicalRecord.setPlanEndDate(endtime);
		medicalRecord.setPlanTimes(alert);
		medicalRecord.setFlag(isAlert);
		medicalRecord.setDescription(edt_description.getText().toString());
		
		LogUtil.e("需要上传病历的数据＝" + medicalRecord.toString());

		// Gson serialises the whole record, including plan times and picture IDs, and that JSON
		// string is passed to editMedicalRecordData.
		Gson gson = new Gson();
		com.mimero.healthrecord.servicelayer.http.MedicalRecord.getInstance().editMedicalRecordData(
				gson.toJson(medicalRecord));
	}
	
	/**
	 * End of the save chain. The server reply is handed to MedicalRecord_Data for local storage,
	 * the calling thread pauses 500 ms, message 1 goes to MyHandler, and the screen closes.
	 */
	@Override
	public void onSuccess(String result,int type) {
		LogUtil.e("提交用药提醒结果＝" + result);
		MedicalRecord_Data.getInstance().saveMethordandUseData(result);
		SystemClock.sleep(500);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}

	/**
	 * On failure only message 1 is sent. The screen stays open with its edits, so saving can be
	 * tried again.
	 */
	@Override
	public void onError(Throwable ex) {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onCancelled() {

	}

	/**
	 * position tells which upload finished. 0 is the name picture, which continues to checkUsePic;
	 * any other value is the dosage picture, which goes on to saveData. Tools.getPhotoId pulls the
	 * ID out of the reply.
	 */
	@Override
	public void onSuccessPhoto(String result, int type,int position) {
		String photoId = Tools.getInstance().getPhotoId(result);
		if (position == 0) {
			LogUtil.e("提交名称照片返回的Id＝" + photoId);
			photoId_return_name = photoId;
			checkUsePic();
		} else {
			LogUtil.e("提交用量照片返回的Id＝" + photoId);
			LogUtil.e("返回了用量的照片，现在需要上传数据");
			photoId_return_use = photoId;
			saveData();
		}
	}

	/**
	 * A failed picture upload stops the chain before saveData, and only message 1 is sent.
	 */
	@Override
	public void onErrorPhoto(Throwable ex) {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onCancelledPhoto() {

	}
}
