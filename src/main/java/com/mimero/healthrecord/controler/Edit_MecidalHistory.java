/*
 * Lets the user edit one stored medical-history record: its name chosen from a fixed list, its
 * date, its description and a grid of photos. onCreate loads the record by the id in the launching
 * Intent. The grid shows the record's pictures plus a trailing "add" tile, and photoId holds one
 * URL or local path for each tile except that add tile. Saving first uploads any photos added on
 * this screen, one after another through the onSuccessPhoto callback. It then sends the record as
 * JSON, and onSuccess stores the server's reply in the local database and closes the screen.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.servicelayer.database.Medicalhistory_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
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
 * Registers itself as the camera message observer and as the HTTP callback for both data and photo
 * uploads, so upload results and picker intents arrive in the methods below.
 */
public class Edit_MecidalHistory extends Activity implements MsgObserver,
		View.OnClickListener, HttpInterface, HttpInterface_Photo {
	private GridView gv_photo;
	// 存放病历照片的ID
	private List<String> photoId, photoIdUpdate, photoId_return;
	private Bitmap cropBitmap;
	private GridViewAdapter_MedicalEdit gridviewAdapter;
	// 显示需要加载的图片
	private List<Bitmap> bitmapList;
	private TextView tv_name, tv_testime;
	private EditText edt_description;
	// 照片名称
	private String pictureName;
	private WheelMain wheelMain;
	// 用于判断日期和时间的变量，false 不显示时分
	private boolean hasTime = false;
	// 图片的位置
	private int position;
	// 图片查看
	private AlertDialog myDialog;
	// 病历信息
	private com.mimero.healthrecord.model.MedicalHistory medicalHistory;
	/**
	 * 时间
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// 病史选项
	private String[] history = new String[] { "糖尿病", "高血压", "冠心病",
			"慢性阻塞式肺疾病", "恶性肿瘤", "脑卒中", "重性精神疾病", "结核病", "肝炎", "其他法定传染病",
			"其他", "无" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_medicalhistory);
		MyHandler.getInstance().initContext(this);
		// Attached here and detached in onDestroy so that msgTakePhoto and msgTakePic reach this
		// screen only while it exists.
		Photo.getInstance().getTakeSubject().attach(this);
		// 获取Intent中的数据
		Bundle bun = getIntent().getBundleExtra("medicalHistoryId");
		// The id is read from a Bundle nested under the key "medicalHistoryId", not from a plain
		// long extra.
		long medicalHistoryId = bun.getLong("medicalHistoryId");
		initView();
		initData(medicalHistoryId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Photo.getInstance().getTakeSubject().detach(this);
	}

	// 初始化页面
	private void initView() {
		gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);
		findViewById(R.id.usercenter_save).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.medicalhistory_input_name);
		tv_name.setOnClickListener(this);
		tv_testime = (TextView) findViewById(R.id.medicalhistory_input_time);
		// Shows today's date until initData overwrites it with the record's time.
		tv_testime.setText(DateFormate.getInstance().TS2String_day(
				System.currentTimeMillis()));
		tv_testime.setOnClickListener(this);
		edt_description = (EditText) findViewById(R.id.medicalhistory_input_description);
		findViewById(R.id.add_symptoms_return).setOnClickListener(this);
	}

	// 初始化数据
	private void initData(long id) {
		photoId = new ArrayList<String>();
		photoId_return=new ArrayList<String>();
		// 获取病历信息
		medicalHistory = Medicalhistory_Data.getInstance()
				.getMedicalHistoryDataById(id);
		// No record has this id: there is nothing to edit, so the screen closes.
		if (medicalHistory == null) {
			finish();
			return;
		}
		// 显示信息
		tv_name.setText(medicalHistory.getName());
		tv_testime.setText(DateFormate.getInstance().TS2String_day(
				medicalHistory.getTime()));
		edt_description.setText(medicalHistory.getDescription());
		// 从本地数据库和SDcard中获取图片
		List<String> pics = Tools.getInstance().array2List(
				medicalHistory.getPictures());
		// Both lists come from the same ids in the same order, which keeps grid index i and
		// photoId index i pointing at the same picture.
		bitmapList = getImgSrcList_Bitmap(pics);
		photoId = getImgSrcList_Url(pics);
		if (bitmapList == null || bitmapList.isEmpty()) {
			gv_photo.setVisibility(View.GONE);
		} else {
			// The adapter is created only in this branch, and the delete and crop paths rely on it
			// existing.
			gridviewAdapter = new GridViewAdapter_MedicalEdit(this, bitmapList);
			gv_photo.setAdapter(gridviewAdapter);
			setListViewHeightBasedOnChildren(gv_photo);
		}

		ImageTools.getInstance();
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positionId,
					long id) {
				position = positionId;
				// The last tile is always the add tile, so tapping it opens the picker instead of
				// a viewer.
				if (positionId == bitmapList.size() - 1) {
					// 添加照片
					Photo.getInstance().showPicturePicker(Edit_MecidalHistory.this);
				} else {
					// 图片查看
					// 更新图片为网络上的图片
					String picId = photoId.get(positionId);
					myDialog = new AlertDialog.Builder(Edit_MecidalHistory.this).create();
					LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.view_show_picdetile, null);
					myDialog.setView(layout);
					myDialog.show();
					ImageView photo = (ImageView) myDialog.getWindow()
							.findViewById(R.id.photoDetile);
					// Loads the picture through xUtils from photoId: the server URL with token for
					// stored pictures, or the local file path for photos added here.
					x.image().bind(photo, picId, ImageTools.getImageOptions_big());
				}
			}
		});
		// 图片的删除
		gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int positionId, long id) {
				position = positionId;
				// Returning false for the add tile leaves the long press unconsumed, so it cannot
				// be deleted.
				if (positionId == bitmapList.size() - 1) {
					// 不能删除
					return false;
				}

				new AlertDialog.Builder(Edit_MecidalHistory.this)
						.setTitle("删除提示框")
						.setMessage("确认删除该图片？")
						// 设置内容
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Removing the same index from both lists keeps them
										// aligned; without the second removal the wrong picture
										// would be viewed or uploaded.
										bitmapList
												.remove(positionId);
										photoId.remove(positionId);
										gridviewAdapter.setList(bitmapList);
										gridviewAdapter.notifyDataSetChanged();
										setListViewHeightBasedOnChildren(gv_photo);
									}
								}).setNegativeButton("取消", null).show();
				return true;
			}
		});
	}

	/**
	 * Gives the grid a fixed height so it shows every row when embedded in a scrolling layout. It
	 * assumes four columns and measures only the first item. Rows are the item count divided by
	 * four, rounded up. For example, 5 items 100px tall with 10px spacing give 2 rows and a height
	 * of 100*2 + 10*2*1 = 220. With an empty adapter getView(0) would have nothing to return, so
	 * callers use it only after the add tile exists.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		if (listView == null)
			return;

		// 获取GridView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}

		View itemView = listAdapter.getView(0, null, listView);
		itemView.measure(0, 0); // 计算子项View 的宽高
		int coulmeHeight = itemView.getMeasuredHeight();
		// 每行4列，计算行数
		int count;
		if (listAdapter.getCount() % 4 == 0) {
			count = listAdapter.getCount() / 4;
		} else {
			count = listAdapter.getCount() / 4 + 1;
		}
		int totalHeight = coulmeHeight * count; // 统计所有行的总高度

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getVerticalSpacing() * 2
				* (count - 1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker or crop leaves the grid unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Photo.TAKE_PICTURE:// 当选择拍照时调用
				// The camera writes to a URI that Photo holds, so the crop is started from that
				// URI rather than from the returned Intent.
				startPhotoZoom(Photo.getInstance().getImageUri_Camera(),
						Photo.REQUE_CODE_CROP_CAMERA);
				break;
			case Photo.CHOOSE_PICTURE:// 当选择从本地获取图片时
				startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
				break;
			case Photo.REQUE_CODE_CROP_CAMERA:// 拍照裁剪返回的结果
				if (Photo.getInstance().getImageUri_Camera() != null) {
					Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(
							Photo.getInstance().getImageUri_Camera(), this);
					if (cropBitmap_camera != null) {
						// The name is the current time in whole seconds, so two photos cropped
						// within the same second get the same name.
						cropBitmap = cropBitmap_camera;
						// 获取照片名称
						pictureName = String.valueOf(System.currentTimeMillis()
								/ 1000);
						// 保存照片到SDCard
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
								NetUtils.FILE_PATH, pictureName);
						setPicToView();
					}

				}
				break;
			case Photo.REQUE_CODE_CROP_PICTURE:// 相册图片裁剪返回的结果

				if (Photo.getInstance().getImageUri_Picture() != null) {
					Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(
							Photo.getInstance().getImageUri_Picture(), this);
					if (cropBitmap_picture != null) {
						cropBitmap = cropBitmap_picture;
						// 获取照片名称
						pictureName = String.valueOf(System.currentTimeMillis()
								/ 1000);
						// 保存照片到SDCard
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
								NetUtils.FILE_PATH, pictureName);
						setPicToView();
					}

				}
				break;
			case R.id.add_symptoms_return:
				finish();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 调用系统的裁剪功能
	 */
	public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
		// Starts the platform crop activity for a square 500x500 JPEG. With return-data false the
		// result is not carried in the Intent. It is written to EXTRA_OUTPUT and read back in
		// onActivityResult from Photo's picture URI for album crops, or from the camera URI itself
		// for camera crops.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 是否可以缩放
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置剪裁图片的宽高
		int dp = 500;
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		// 设置输出格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUE_CODE_CROP);
	}

	/**
	 * 显示裁剪之后的图片
	 */
	private void setPicToView() {
		if (cropBitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
			// Replaces the add tile at position (the last index) with the new photo, then appends
			// a fresh add tile, so the grid grows by one and the add tile stays last.
			bitmapList.set(position, drawable.getBitmap());
			LogUtil.e("添加一张图片");
			// 添加一张加号
			Resources res = getResources();
			Drawable mDrawable = res
					.getDrawable(R.drawable.bloodlipidlist_pluspic);
			bitmapList.add(((BitmapDrawable) mDrawable).getBitmap());
			// 图片在SDcard中的路径
			photoId.add(NetUtils.FILE_PATH + pictureName + ".png");
			gridviewAdapter.setList(bitmapList);
			gridviewAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(gv_photo);
		}
	}

	/**
	 * Step one of saving. Only local paths need uploading, since stored pictures are http URLs.
	 * Uploads run one at a time starting at index 0, and onSuccessPhoto chains the next index
	 * until all are sent. photoId_return is cleared first so that ids from an earlier attempt are
	 * not sent twice.
	 */
	private void savePhoto() {
		MyHandler.getInstance().sendEmptyMessage(0);
		Medicalhistory.getInstance().setHttpInterface(
				this);
		Medicalhistory.getInstance()
				.setHttpInterface_photo(this);
		// 需要上传的图片为网络链接中不包括“http:”的图片
		photoIdUpdate = new ArrayList<String>();
		photoId_return.clear();
		for (String Id : photoId) {
			if (!Id.contains("http:")) {
				photoIdUpdate.add(Id);
			}
		}
		if (photoIdUpdate == null || photoIdUpdate.isEmpty()) {
			// 不需要上传图片，直接上传数据
			saveData();
		} else {
			// 有图片需要上传
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(
					photoIdUpdate.get(0), 0);
		}
	}

	/**
	 * Step two of saving, reached once every new photo has an id. An original picture id is kept
	 * only if some remaining photoId entry contains it, so pictures deleted from the grid drop
	 * out. For example, originals [a, b] with b's tile deleted and one new upload returning c give
	 * pictures [c, a]: new ids first, then kept originals.
	 */
	private void saveData() {
		// 用来存放保留的照片
		List<String> orgenPicId = Tools.getInstance().array2List(
				medicalHistory.getPictures());
		List<String> base = new ArrayList<String>();
		if (orgenPicId != null && !orgenPicId.isEmpty()) {
			for (String temp : orgenPicId) {
				for (String tempId : photoId) {
					// 保存原始图片
					if (tempId.contains(temp)) {
						base.add(temp);
						break;
					}
				}
			}
		}
		medicalHistory
				.setDescription(edt_description.getText().toString());
		medicalHistory.setName(tv_name.getText().toString());
		// The date text is converted back with the same DateFormate helper that formatted it in
		// initData.
		medicalHistory.setTime(DateFormate.getInstance().String2TS_day(
				tv_testime.getText().toString()));
		// 合并新上传的图片和保留的原始图片
		photoId_return.addAll(base);
		medicalHistory
				.setPictures(Tools.getInstance().list2Array_String(photoId_return));
		LogUtil.e("medicalHistory=" + medicalHistory.toString());
		// 将病历信息转化为JSON格式
		Gson gson = new Gson();
		// The reply arrives in onSuccess or onError.
		Medicalhistory.getInstance()
				.editMedicalHistoryData(gson.toJson(medicalHistory));
	}

	@Override
	public void msgTakePhoto(Intent intent, int code) {
		// Called by the Photo subject to launch the camera or gallery from this Activity, so the
		// result returns to onActivityResult here.
		startActivityForResult(intent, code);
	}

	@Override
	public void msgTakePic(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_symptoms_return:
			finish();
			break;
		case R.id.medicalhistory_input_name:
			showSymptoms(tv_name);
			break;
		case R.id.usercenter_save:
			// Sends message 0 to the shared handler before savePhoto; message 1 is sent when
			// saving ends in onSuccess, onError or onErrorPhoto.
			MyHandler.getInstance().sendEmptyMessage(0);
			savePhoto();
			break;
		case R.id.medicalhistory_input_time:
			View timepickerview = LayoutInflater.from(this).inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(Edit_MecidalHistory.this);
			wheelMain = new WheelMain(timepickerview, hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = tv_testime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// Text that fails to match "yyyy-MM-dd HH:mm" leaves the calendar at the current time,
			// so the picker opens on now instead of on the shown date.
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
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

			// hasTime is false here, so the date-only picker is used and getTime() returns a date
			// for the text field.
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			// 添加对话框进行显示
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("选择时间").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_testime.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorPhoto(Throwable ex) {
		// A failed upload stops the chain: no further photos are sent and saveData is never
		// called.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onCancelledPhoto() {
	}

	@Override
	public void onSuccessPhoto(String result, int type, int position) {
		// 显示上传图片的结果
		String photoId = Tools.getInstance().getPhotoId(result);
		LogUtil.e("提交照片返回的Id＝" + photoId);
		photoId_return.add(photoId);
		if (position < photoIdUpdate.size() - 1) {
			// 还有要上传的图片，继续上传图片
			LogUtil.e("还有要上传的图片，继续上传图片");
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(
					photoIdUpdate.get(position + 1), position + 1);
		} else {
			LogUtil.e("没有图片上传了，需要上传数据了");
			// 没有图片上传了，需要上传数据了
			for (String Id : photoId_return) {
				LogUtil.e("便利服务器返回的照片ID=" + Id);
			}
			saveData();
		}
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
		// 提交数据返回的结果
		LogUtil.e("提交数据返回的结果＝" + result);
		// 将数据保存到数据库
		Medicalhistory_Data.getInstance().saveMedicalHistoryData(result);
		// Blocks the calling thread for half a second before sending message 1 and closing.
		SystemClock.sleep(500);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}

	/**
	 * 从本地获取图片
	 * 
	 * @param url
	 *            图片在SDcard中的ID
	 * @return 手机中的图片
	 */
	private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
		// A picture missing from the SD card gets the loading image, so this list keeps one tile
		// per id, as getImgSrcList_Url keeps one URL per id.
		List<Bitmap> picList = new ArrayList<Bitmap>();
		for (String pId : url) {
			// 从SDcard中获取图片
			Bitmap pic = Tools.getInstance().getPhotoFromSDCard(
					NetUtils.FILE_PATH + pId + ".png");
			if (pic != null) {
				picList.add(pic);
			} else {
				// Using the placeholder keeps one tile per id, which the index alignment in the
				// click listeners depends on.
				picList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
			}
		}
		// 添加一张＋图片
		Resources res = getResources();
		Drawable mDrawable = res
				.getDrawable(R.drawable.bloodlipidlist_pluspic);
		// The trailing add tile that the click and long-click listeners detect as index size() -
		// 1.
		picList.add(((BitmapDrawable) mDrawable).getBitmap());
		return picList;
	}

	private List<String> getImgSrcList_Url(List<String> url) {
		List<String> pics = new ArrayList<String>();
		// 获取token，作为下载图片的凭证
		String token = SharedPreferences.getInstance().ReadData("token").split(" ")[1];
		for (String str : url) {
			LogUtil.e("从数据库中读取照片信息＝" + str);
			// Each picture URL is the photo endpoint plus the picture id plus the token query.
			// saveData later matches original ids against these URLs by substring.
			pics.add(HttpUrl.getInstance().getHttpUrl_getPhoto() + str
					+ "?access_token=" + token);
		}
		return pics;
	}

	// 选择选项
	private void showSymptoms(final TextView textView) {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.wheelview_gender, null);
		final WheelView wv_gender = (WheelView) view.findViewById(R.id.gender);
		// Offers the fixed history options, and the entry under the wheel when confirmed is
		// written into the given TextView, which here is the record's name.
		wv_gender.setAdapter(new ArrayWheelAdapter<String>(history));
		wv_gender.TEXT_SIZE = 50;
		new AlertDialog.Builder(this).setTitle("请选择").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String result = wv_gender.getAdapter().getItem(
								wv_gender.getCurrentItem());
						textView.setText(result);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
