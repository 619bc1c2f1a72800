/*
 * Runs the form for adding one medical-history entry. The user picks a name from a fixed wheel
 * list and a date from a wheel picker, types a description, and attaches photos. Each photo comes
 * from the camera or the album, is cropped square and saved to a file, then shown in a grid whose
 * last cell is a plus tile. Saving uploads the photos one at a time, each success callback
 * starting the next by index, then sends the collected server ids with the form fields as Gson
 * JSON. The activity attaches to Photo's subject in onCreate and detaches in onDestroy, and sends
 * MyHandler message 0 when saving starts and 1 when it ends or fails.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.model.MedicalHistory;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.Medicalhistory_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.view.adapter.Interface_Medical;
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

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Acts as its own grid, Photo-subject, click and HTTP callback target, so every result arrives
 * back in this one instance and its shared fields.
 */
public class Add_MedicalHistory extends Activity implements Interface_Medical,
		MsgObserver, OnClickListener, HttpInterface, HttpInterface_Photo {
	private String pictureName;
	private Bitmap cropBitmap;
	/**
	 * Grid index of the cell last tapped or long-pressed; setPicToView later writes the cropped
	 * bitmap at this index.
	 */
	private int position;

	private GridView gv_photo;
	/**
	 * Photo bitmaps in grid order, with the plus placeholder always kept as the last element.
	 */
	private List<Bitmap> bitmapList;
	private GridViewAdapter_MedicalEdit gridviewAdapter;
	/**
	 * Kept index-aligned with bitmapList minus its trailing plus tile, so entry i is the file of
	 * grid cell i.
	 */
	private List<String> photoId;// 照片的本地路径

	private TextView tv_name;
	private TextView tv_testime;
	private EditText edt_description;

	/**
	 * Filled in upload order by onSuccessPhoto and read by saveData as the entry's picture list.
	 */
	private List<String> photoId_return;// 上传照片返回的存储id，只保存照片的id

	/** 病史时间 */
	private WheelMain wheelMain;

	/** 是否有时间显示 */
	private boolean hasTime = false;

	/** 初始化时间 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Rebuilt on each save from photoId, keeping only entries without "http:", and indexed by the
	 * upload position that onSuccessPhoto receives.
	 */
	private List<String> photoIdUpdate;// 需要上传的照片的地址

	private AlertDialog myDialog;

	/** 症状选择 */
	private String[] history =
	{ "糖尿病", "高血压", "冠心病", "慢性阻塞式肺疾病", "恶性肿瘤", "脑卒中", "重性精神疾病", "结核病", "肝炎",
			"其他法定传染病", "其他", "无" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MyHandler is given this context before anything can send it messages.
		MyHandler.getInstance().initContext(this);
		setContentView(R.layout.view_add_medicalhistory);
		// Registers for Photo's camera and album intents, delivered via msgTakePhoto and
		// msgTakePic; onDestroy detaches it again.
		Photo.getInstance().getTakeSubject().attach(this);
		initView();
		initData();
	}

	private void initView() {
		gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);
		findViewById(R.id.usercenter_save).setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.medicalhistory_input_name);
		tv_name.setOnClickListener(this);
		tv_testime = (TextView) findViewById(R.id.medicalhistory_input_time);
		tv_testime
				.setText(DateFormate.getInstance()
						.TS2String_day(System.currentTimeMillis()));
		tv_testime.setOnClickListener(this);
		edt_description =
				(EditText) findViewById(R.id.medicalhistory_input_description);
		findViewById(R.id.add_symptoms_return).setOnClickListener(this);
	}

	private void initData() {
		photoId = new ArrayList<String>();
		photoId_return = new ArrayList<String>();
		ImageTools.getInstance();
		bitmapList = new ArrayList<Bitmap>();
		// Seeds the grid with only the plus tile, so a new form shows one cell.
		bitmapList.add(((BitmapDrawable) getResources().getDrawable(
				R.drawable.bloodlipidlist_pluspic)).getBitmap());
		gridviewAdapter = new GridViewAdapter_MedicalEdit(this, bitmapList);
		gv_photo.setAdapter(gridviewAdapter);
		// Sizes the grid to fit all rows, so it shows every cell without scrolling inside the
		// page.
		setListViewHeightBasedOnChildren(gv_photo);
		gv_photo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positionId, long id) {
				position = positionId;
				// The last cell is always the plus tile, so tapping it opens the picker instead of
				// a preview.
				if (positionId == bitmapList.size() - 1) {
					Photo.getInstance().showPicturePicker(
							Add_MedicalHistory.this);
				} else {// 放大显示照片
					// Valid because indexes below the plus tile map one-to-one onto photoId.
					String picId = photoId.get(positionId);
					myDialog =
							new AlertDialog.Builder(Add_MedicalHistory.this)
									.create();
					LinearLayout layout =
							(LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.view_show_picdetile,
											null);
					myDialog.setView(layout);
					myDialog.show();
					ImageView photoDetile =
							(ImageView) myDialog.getWindow().findViewById(
									R.id.photoDetile);
					x.image().bind(photoDetile,
							picId, ImageTools.getImageOptions_big());
				}
			}
		});
		gv_photo.setOnItemLongClickListener(new OnItemLongClickListener() {

			/** 长按删除图片 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int positionId, long id) {
				position = positionId;
				// The plus tile cannot be deleted; returning false leaves the event unconsumed.
				if (positionId == bitmapList.size() - 1) {
					return false;
				} else {
					new AlertDialog.Builder(Add_MedicalHistory.this)
							.setTitle("删除提示框")
							.setMessage("确认删除该图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Removes the same index from both lists, keeping
											// bitmaps and paths aligned.
											bitmapList.remove(positionId);
											photoId.remove(positionId);
											gridviewAdapter.setList(bitmapList);
											gridviewAdapter
													.notifyDataSetChanged();
											setListViewHeightBasedOnChildren(gv_photo);
										}
									}).setNegativeButton("取消", null).show();
					return true;
				}
			}
		});
	}

	/**
	 * 动态计算listview 的高度，使得listview完全显示。
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		// Returns quietly on a null grid or adapter, leaving the layout height unchanged.
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// listViewItem每一项的高度
		View listItem = listAdapter.getView(0, null, listView);
		// Measures only the first cell with unspecified size, and takes its height as the height
		// of every row.
		listItem.measure(0, 0);
		int coulmeHeight = listItem.getMeasuredHeight();
		// Assumes four columns and rounds rows up, e.g. 5 items give 5 % 4 = 1, so 5 / 4 + 1 = 2
		// rows.
		int temp = listAdapter.getCount() % 4;
		int count = 0;
		if (temp == 0) {
			count = listAdapter.getCount() / 4;
		} else {
			count = (listAdapter.getCount() / 4) + 1;
		}
		int totalHeight = count * coulmeHeight;
		// listView.getVerticalSpacing()获取行间距
		// params.height最后得到整个listView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds spacing only between rows: with 2 rows of height h and spacing s the height is 2h +
		// s.
		params.height = totalHeight + listView.getVerticalSpacing() * (count - 1);
		listView.setLayoutParams(params);
		
	}

	@Override
	public void takePhoto(int position) {// 添加图片
		// Stores the index the adapter asked for, so the picked photo lands in that cell.
		this.position = position;
		Photo.getInstance().showPicturePicker(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user cancels the camera, gallery or crop screen, nothing below runs and the grid
		// is left unchanged.
		if (resultCode == RESULT_OK)// 这个一定要加，否则在选择图片之后点击取消，退回到此页面的时候程序还是会继续检查下去
		{
			// Two steps per photo: a capture or pick result starts the crop, and the crop result
			// loads the bitmap from its uri.
			switch (requestCode) {
			case Photo.TAKE_PICTURE:// 拍照
				// A camera shot is read from Photo's camera uri, because the capture intent's
				// returned data is not used here.
				startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
				break;
			case Photo.CHOOSE_PICTURE:// 从相册中选择
				// An album pick supplies its uri in the result Intent, so data must be non-null on
				// this path.
				startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
				break;
			case Photo.REQUE_CODE_CROP_CAMERA:
				if (Photo.getInstance().getImageUri_Camera() != null) {
					Bitmap cropBitmap_camera =
							Photo.getInstance().getBitmapFromUri(
									Photo.getInstance().getImageUri_Camera(),
									Add_MedicalHistory.this);
					if (cropBitmap_camera != null) {
						cropBitmap = cropBitmap_camera;
						// Names the saved file by the current time in seconds; setPicToView builds
						// the path from this same name.
						pictureName =
								String.valueOf(System.currentTimeMillis() / 1000);
						com.mimero.healthrecord.camera.ImageTools
								.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH,
										pictureName);
						setPicToView();
					}
				}
				break;
			case Photo.REQUE_CODE_CROP_PICTURE:
				if (Photo.getInstance().getImageUri_Picture() != null) {
					Bitmap cropBitmap_picture =
							Photo.getInstance().getBitmapFromUri(
									Photo.getInstance()
											.getImageUri_Picture(),
									Add_MedicalHistory.this);
					if (cropBitmap_picture != null) {
						cropBitmap = cropBitmap_picture;
						pictureName =
								String.valueOf(System.currentTimeMillis() / 1000);
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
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
	 * 发起修改图片请求
	 * @param uri 图片路径
	 * @param REQUE_CODE_CROP 修改图片成功请求值
	 */
	public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
		// Output edge length in pixels; with aspect 1:1 the crop comes back as a 500 x 500 square.
		int dp = 500;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);

		// Requests JPEG output from the crop activity.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 关闭人脸识别
		intent.putExtra("noFaceDetection", true);
		// The crop result is written back over the camera's uri, or an album pick into Photo's
		// picture uri, and return-data is false, so cases 2 and 3 read the bitmap from the uri
		// instead of from the Intent.
		intent.putExtra("output", REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, REQUE_CODE_CROP);
	}

	/**
	 * 将裁剪之后的图片加入照片列表并刷新显示
	 */
	private void setPicToView() {
		// Does nothing when no bitmap was decoded, so a failed crop leaves the grid and both lists
		// as they were.
		if (cropBitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
			// When position is the plus cell, the photo replaces it and a fresh plus tile is
			// appended, keeping the placeholder last.
			bitmapList.set(position, drawable.getBitmap());
			LogUtil.e("添加一张图片");
			bitmapList.add(((BitmapDrawable) getResources().getDrawable(
					R.drawable.bloodlipidlist_pluspic)).getBitmap());
			// Records the local file path that the upload step sends later.
			photoId.add(NetUtils.FILE_PATH + pictureName + ".png");
			gridviewAdapter.setList(bitmapList);
			gridviewAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(gv_photo);
		}
	}

	/** 保存照片，上传照片，并且保存信息，上传信息的整个过程 */
	private void savePhoto() {
		// 开启cycle
		MyHandler.getInstance().sendEmptyMessage(0);
		// Both callbacks must be registered before the first upload, since each reply is routed to
		// this activity.
		Medicalhistory.getInstance().setHttpInterface(this);
		Medicalhistory.getInstance().setHttpInterface_photo(this);
		// Clearing before a save keeps ids from an earlier failed attempt out of the new request.
		photoId_return.clear();
		photoIdUpdate = new ArrayList<String>();
		for (String Id : photoId) {
			if (!Id.contains("http:")) {
				photoIdUpdate.add(Id);
			}
		}
		// With no photos the upload chain is skipped and the form data is sent at once.
		if (photoId != null && !photoId.isEmpty()) {
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(
					photoId.get(0), 0);
		} else {
			saveData();
		}

	}

	private void saveData() {
		// Called only after the last photo upload succeeds, or directly when there are none, so
		// photoId_return is complete.
		MedicalHistory medicalHistory = new MedicalHistory();
		medicalHistory.setDescription(edt_description.getText().toString());
		medicalHistory.setName(tv_name.getText().toString());
		// Parses the day string shown in tv_testime back into a timestamp.
		medicalHistory.setTime(DateFormate.getInstance().String2TS_day(
				tv_testime.getText().toString()));
		// Pictures are the server ids, not the local paths, in the order the uploads finished.
		medicalHistory.setPictures(Tools.getInstance().list2Array_String(
				photoId_return));
		LogUtil.e("medicalHistory=" + medicalHistory.toString());
		Gson gson = new Gson();
		Medicalhistory.getInstance().sendMedicalHistoryData(
				gson.toJson(medicalHistory));
	}

	@Override
	public void msgTakePhoto(Intent intent, int code) {
		// Photo asks the observer to start its intent, so the result returns to onActivityResult
		// here.
		startActivityForResult(intent, code);
	}

	@Override
	public void msgTakePic(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_symptoms_return:// 放弃输入，返回
			finish();
			break;
		case R.id.medicalhistory_input_name:
			showSymptoms(tv_name);
			break;
		case R.id.usercenter_save:// 保存病历
			MyHandler.getInstance().sendEmptyMessage(0);
			savePhoto();
			break;
		case R.id.medicalhistory_input_time:
			// 修改病史时间
			View timepickerview =
					LayoutInflater.from(this).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview, hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = tv_testime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// Parses the field with the minute pattern only when JudgeDate accepts it; otherwise
			// the picker opens on the current time.
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Calendar.MONTH is zero-based, e.g. March gives 2, and is passed to WheelMain that
			// way.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			// hasTime is false, so only year, month and day reach the picker.
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			new AlertDialog.Builder(this)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads the wheel's value only on confirm; cancelling leaves
									// the old date text.
									tv_testime.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		default:
			break;
		}
	}

	// =========================病历HTTP接口回传start=============================
	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(Throwable ex) {
		// Ends the wait state started with message 0 when the data request fails.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches so Photo stops delivering intents to this finished activity.
		Photo.getInstance().getTakeSubject().detach(this);
	}

	@Override
	public void onSuccess(String result, int type) {
		LogUtil.e("提交数据返回的结果＝" + result);
		// Stores the server's reply locally before closing the form.
		Medicalhistory_Data.getInstance().saveMedicalHistoryData(result);
		// Blocks the calling thread for 500 ms before sending message 1 and finishing.
		SystemClock.sleep(500);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}

	// =========================病历HTTP接口回传end=============================

	// =========================照片HTTP接口回传start=============================

	@Override
	public void onCancelledPhoto() {
		// A cancelled photo upload stops the chain, so saveData is never reached and the wait
		// state is closed.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onErrorPhoto(Throwable ex) {
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onSuccessPhoto(final String result, int type, int position) {
		// The local photoId shadows the list field; it is the id parsed from this one reply.
		String photoId = Tools.getInstance().getPhotoId(result);
		LogUtil.e("提交照片返回的Id＝" + photoId);
		photoId_return.add(photoId);
		// position is the index just uploaded, e.g. with 3 photos: 0 sends 1, 1 sends 2, and 2 < 2
		// fails, so the form data is sent.
		if (position < photoIdUpdate.size() - 1) {
			LogUtil.e("还有要上传的图片，继续上传图片");
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(
					photoIdUpdate.get(position + 1), position + 1);
		} else {
			LogUtil.e("没有图片上传了，需要上传数据了");
			for (String Id : photoId_return) {
				LogUtil.e("便利服务器返回的照片ID=" + Id);
			}
			// The last upload has succeeded, so every returned id is in photoId_return.
			saveData();
		}
	}
	// =========================照片HTTP接口回传end=============================
	
	private void showSymptoms(final TextView textView) {
		LayoutInflater inflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses a single-wheel layout, filled here with the history array.
		View pickerview = inflater.inflate(R.layout.wheelview_gender, null);
		final WheelView wv_gender = (WheelView) pickerview.findViewById(R.id.gender);
		wv_gender.setAdapter(new ArrayWheelAdapter<String>(history));
		wv_gender.TEXT_SIZE = 50;
		new AlertDialog.Builder(this).setTitle("请选择").setView(pickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Takes the item under the wheel's current index when confirmed;
						// cancelling leaves the field unchanged.
						String result = wv_gender.getAdapter().getItem(wv_gender.getCurrentItem());
						textView.setText(result);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
