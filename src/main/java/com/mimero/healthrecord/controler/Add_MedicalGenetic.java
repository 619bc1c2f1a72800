/*
 * Screen for entering a medical genetic record: a name, a description and photos, submitted to the
 * server. Photos from the camera or album go through the system crop activity, are saved under
 * NetUtils.FILE_PATH, and are shown in a grid whose last cell is a plus image that opens the
 * picker. On save, the local photo paths are uploaded one at a time: each onSuccessPhoto stores
 * the returned id in photoId_return and starts the next upload. After the last upload, saveData
 * sends the record as JSON. MyHandler gets message 0 when saving starts and message 1 on success
 * or on either error.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.MedicalGenetic_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.view.adapter.Interface_Medical;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class Add_MedicalGenetic extends Activity implements Interface_Medical,MsgObserver,View.OnClickListener,HttpInterface,HttpInterface_Photo{

	/**
	 * Bitmaps shown in the grid. The final entry is the plus placeholder, so index i below size-1
	 * matches photoId index i.
	 */
	private List<Bitmap> bitmapList;
	private GridViewAdapter_MedicalEdit gridviewAdapter;
	private GridView gv_photo;
	private EditText edt_name;
	private EditText edt_description;
	private List<String> photoId;//显示到界面的图片
	private List<String> photoId_return;//服务器返回的图片ID和待上传的图片Id在坐标是对应的
	
	private List<String> photoIdUpdate;//需要在点击上传按钮后上传的图片，不包含之前已经存在于服务器的图片
	/**
	 * Grid cell last tapped or long-pressed, or passed to takePhoto. setPicToView writes the next
	 * cropped bitmap into this slot.
	 */
	private int position;
	private AlertDialog myDialog;
	/**
	 * Latest crop result. It is read by setPicToView and written to storage under pictureName.
	 */
	private Bitmap cropBitmap;
	/**
	 * Crop time in whole seconds, used both as the saved file name and in the path added to
	 * photoId. Two crops in the same second get the same name.
	 */
	private String pictureName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_medicalgenetic);
		MyHandler.getInstance().initContext(this);
		Photo.getInstance().getTakeSubject().attach(Add_MedicalGenetic.this);
		initView();
		initData();
	}

	private void initView(){
		gv_photo = (GridView)findViewById(R.id.medicalhistory_GridView);
		findViewById(R.id.usercenter_save).setOnClickListener(this);
		edt_name=(EditText)findViewById(R.id.medicalhistory_input_name);
		edt_description=(EditText)findViewById(R.id.medicalhistory_input_description);
		findViewById(R.id.add_symptoms_return).setOnClickListener(this);
	}

	private void initData(){
		//显示到界面的图片,包含从服务器请求来的
		photoId = new ArrayList<String>();
		//提交给后台的图片ID，不包含从服务器获取的图片
		photoId_return = new ArrayList<String>();
		
		ImageTools.getInstance();
		bitmapList = new ArrayList<>();
		
		Bitmap defaultBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap();
		bitmapList.add(defaultBitmap);
		
		gridviewAdapter = new GridViewAdapter_MedicalEdit(Add_MedicalGenetic.this, bitmapList);
		gv_photo.setAdapter(gridviewAdapter);
		setListViewHeightBasedOnChildren(gv_photo);
		
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positionId,
									long id) {
				position = positionId;
				// Tapping the last cell (the placeholder) opens the picker. Any other cell shows
				// that photo enlarged in a dialog.
				if(position == bitmapList.size()-1){
					Photo.getInstance().showPicturePicker(Add_MedicalGenetic.this);

				}else{
					String picId = photoId.get(positionId);
					myDialog = new AlertDialog.Builder(Add_MedicalGenetic.this).create();
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_show_picdetile, null);
					myDialog.setView(layout);
					myDialog.show();
					Window window = myDialog.getWindow();
					ImageView photoDetile=(ImageView)window.findViewById(R.id.photoDetile);
					// Loads the photo from its photoId entry, a local path or URL, into the
					// dialog's image using the large image options.
					x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
				}
			}
		});
		
		gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int positionId, long id) {
				position = positionId;
				// Returning false for the placeholder leaves that long press unconsumed, so it can
				// never be deleted.
				if(position == bitmapList.size()-1){
					return false;
				}else{
					new AlertDialog.Builder(Add_MedicalGenetic.this).setTitle("删除提示框").setMessage("确认删除该图片？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface dialog, int which) {
									  // The same index is removed from both lists so that bitmaps
									  // and photo paths stay aligned.
									  bitmapList.remove(positionId);
									  photoId.remove(positionId);
									  gridviewAdapter.setList(bitmapList);
									  gridviewAdapter.notifyDataSetChanged();
									  setListViewHeightBasedOnChildren(gv_photo);
								  }
							})
							.setNegativeButton("取消", null)
							.show();
					return true;
				}
			}
		});
	}
	
	
	/**
	 * Sizes the grid so it shows every row without scrolling. It assumes four columns and takes
	 * the first item's height for every row.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {  
        if(listView == null) return;  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }   
        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0,0);
        int coulmeHeight = listItem.getMeasuredHeight();
        int count = 0;
        // Rounds the row count up. For example, 5 items give 5/4+1 = 2 rows, so the height is
        // 2×itemHeight plus one vertical spacing; 8 items give exactly 2 rows.
        if((listAdapter.getCount()%4) == 0){
			count = listAdapter.getCount() / 4;
		}else{
			count = listAdapter.getCount() / 4 + 1;
		}
        int totalHeight = count * coulmeHeight;  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight+(count-1)*listView.getVerticalSpacing();
        listView.setLayoutParams(params);
    }
	
	@Override
	public void takePhoto(int position) {
		this.position = position;
		Photo.getInstance().showPicturePicker(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the grid is unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case Photo.TAKE_PICTURE://拍照返回
				// A camera shot is cropped in place at the camera URI. Its result comes back as
				// REQUE_CODE_CROP_CAMERA and is read from that same URI below.
				startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
				break;
			case Photo.CHOOSE_PICTURE://相册返回
				// An album pick is cropped into Photo's picture URI, which the
				// REQUE_CODE_CROP_PICTURE branch then reads.
				startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
				break;
			case Photo.REQUE_CODE_CROP_CAMERA://裁剪拍照的图片返回
				if(Photo.getInstance().getImageUri_Camera() != null){
					Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), Add_MedicalGenetic.this);
					if(cropBitmap_camera != null){
						this.cropBitmap = cropBitmap_camera;
						pictureName = String.valueOf(System.currentTimeMillis()/1000);
						// The file is written before setPicToView, because photoId records this
						// saved path, and savePhoto later uploads it.
						com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
						setPicToView();
					}
				}
				break;
			case Photo.REQUE_CODE_CROP_PICTURE://裁剪相册的图片返回
				if(Photo.getInstance().getImageUri_Picture() != null){
					Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Picture(), Add_MedicalGenetic.this);
					if(cropBitmap_picture != null){
						this.cropBitmap = cropBitmap_picture;
						pictureName = String.valueOf(System.currentTimeMillis()/1000);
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
	
	
	public void startPhotoZoom(Uri uri,int REQUE_CODE_CROP) {  
		// 500 is used as both output width and height, giving a square 1:1 crop.
		int dp=500;
		  Intent intent = new Intent("com.android.camera.action.CROP");  
		  intent.setDataAndType(uri, "image/*");  
		  // crop为true是设置在开启的intent中设置显示的view可以剪裁  
		  intent.putExtra("crop", "true");  
		  intent.putExtra("scale", true);  
		  intent.putExtra("scaleUpIfNeeded", true);//黑边
		  // aspectX,aspectY 是宽高的比例  
		  intent.putExtra("aspectX", 1);  
		  intent.putExtra("aspectY", 1);  
		  // outputX,outputY 是剪裁图片的宽高  
		  intent.putExtra("outputX",dp);  
		  intent.putExtra("outputY",dp);  
		  intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		  intent.putExtra("noFaceDetection", true); // no face detection  
		  // The crop writes over the camera's URI, or an album pick into Photo's picture URI, with
		  // return-data false, so the result is read back from that URI in onActivityResult rather
		  // than from the intent extras.
		  intent.putExtra("output", REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
		  intent.putExtra("return-data", false);  
		  startActivityForResult(intent, REQUE_CODE_CROP); 

	}  
	
	//显示到界面
	private void setPicToView(){
		// Puts the bitmap where the placeholder was and appends a new placeholder. The new path is
		// appended to photoId, so the lists stay aligned when position was the last cell.
		if(cropBitmap != null){
			BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
			bitmapList.set(position, drawable.getBitmap());//插入新的位置
			LogUtil.e("添加一张图片");
			
			bitmapList.add(((BitmapDrawable)getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
			photoId.add(NetUtils.FILE_PATH+pictureName+".png");

			gridviewAdapter.setList(bitmapList);
			gridviewAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(gv_photo);
		}
				
	}
	
	
	private void savePhoto(){
		MyHandler.getInstance().sendEmptyMessage(0);
		// Registers this activity as the callback for both services before anything is sent, so
		// results reach onSuccess and onSuccessPhoto here.
		com.mimero.healthrecord.servicelayer.http.MedicalGenetic.getInstance().setHttpInterface(this);
		Medicalhistory.getInstance().setHttpInterface_photo(this);
		// Cleared so that a repeated save after a failure does not keep ids from the earlier
		// attempt.
		photoId_return.clear();
		photoIdUpdate = new ArrayList<>();
		for(String Id : photoId){
			// Entries containing "http:" are taken to be on the server already and are not
			// uploaded. Paths added on this screen are local files.
			if(!Id.contains("http:")){
				photoIdUpdate.add(Id);
			}
		}
		if(photoIdUpdate != null && !photoIdUpdate.isEmpty()){
			// Only the first upload starts here, with index 0. onSuccessPhoto chains the rest in
			// list order.
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(0),0);
		}else{
			//没有需要上传的图片，直接提交数据
			saveData();
		}
	}
	
	private void saveData(){
		com.mimero.healthrecord.model.MedicalGenetic medicalGenetic = new com.mimero.healthrecord.model.MedicalGenetic();
		medicalGenetic.setDescription(edt_description.getText().toString());
		medicalGenetic.setName(edt_name.getText().toString());
		// Pictures come from photoId_return, so only server-returned ids are sent, in upload
		// order, and not the local paths.
		medicalGenetic.setPictures(Tools.getInstance().list2Array_String(photoId_return));

		LogUtil.e("medicalGenetic="+medicalGenetic.toString());
		Gson gson  = new Gson();
		com.mimero.healthrecord.servicelayer.http.MedicalGenetic.getInstance().sendMedicalGeneticData(gson.toJson(medicalGenetic));
	}
	
	@Override
	public void msgTakePhoto(Intent intent,int code) {
		// Photo's subject calls this when a picker intent is ready. Starting it from here sends
		// the result back to onActivityResult.
		startActivityForResult(intent, code);
	}

	@Override
	public void msgTakePic(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_symptoms_return:
			finish();
			break;
			
		case R.id.usercenter_save:
			// savePhoto also sends message 0 first thing.
			MyHandler.getInstance().sendEmptyMessage(0);
			savePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String result,int type) {
		LogUtil.e("提交数据返回的结果＝"+result);
		// The server reply is stored locally before the screen closes.
		MedicalGenetic_Data.getInstance().saveMedicalGeneticData(result);
		// Blocks the calling thread for 500 ms before message 1 is sent and the activity finishes.
		SystemClock.sleep(500);
		MyHandler.getInstance().sendEmptyMessage(1);
		finish();
	}

	@Override
	public void onError(Throwable ex) {
		// Only message 1 is sent, and the screen stays open so the user can save again.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches so that the shared Photo subject stops notifying this activity after it is
		// destroyed.
		Photo.getInstance().getTakeSubject().detach(this);
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onSuccessPhoto(String result,int type,int position) {

		// This local variable shadows the photoId field and holds the id parsed from the server
		// reply.
		String photoId = Tools.getInstance().getPhotoId(result);
		LogUtil.e("提交照片返回的Id＝"+photoId);
		photoId_return.add(photoId);
		// Example with three photos: position 0 uploads index 1, position 1 uploads index 2, and
		// at position 2 the check 2<2 fails, so saveData runs.
		if(position<photoIdUpdate.size()-1){
			LogUtil.e("还有要上传的图片，继续上传图片");
			Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(position+1),position+1);
		}else{
			LogUtil.e("没有图片上传了，需要上传数据了");
			for(String Id:photoId_return){
				LogUtil.e("便利服务器返回的照片ID="+Id);
			}
			saveData();
		}
	}

	@Override
	public void onErrorPhoto(Throwable ex) {
		// The ids already returned stay in photoId_return until the next savePhoto clears them.
		MyHandler.getInstance().sendEmptyMessage(1);
	}

	@Override
	public void onCancelledPhoto() {
		
	}

}
