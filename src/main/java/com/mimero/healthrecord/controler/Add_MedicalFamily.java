/*
 * Activity that builds one family medical-history entry from a disease name picked on a wheel, a
 * free-text description and cropped photos, then sends it to the server. Photos go from the picker
 * through the system crop activity, are saved under NetUtils.FILE_PATH, and appear in a grid that
 * always ends with a plus tile. On save, local photos upload one at a time, each success starting
 * the next. The collected server photo IDs then go into the JSON record. The server's reply is
 * stored through MedicalFamily_Data before the activity finishes.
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
import com.mimero.healthrecord.servicelayer.database.MedicalFamily_Data;
import com.mimero.healthrecord.servicelayer.http.MedicalFamily;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.view.adapter.Interface_Medical;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Registers itself as the HTTP callback for both the record upload and the photo uploads, and as
 * an observer of the Photo take-subject.
 */
public class Add_MedicalFamily extends Activity implements Interface_Medical,
        MsgObserver, View.OnClickListener , HttpInterface, HttpInterface_Photo{
    private GridView gv_photo;//整个gridview
    /**
     * Grid index of the tile last tapped or long-pressed, or the index passed to takePhoto;
     * setPicToView writes the new bitmap at this index.
     */
    private int position;
    private AlertDialog myDialog;
    private GridViewAdapter_MedicalEdit gridviewAdapter;
    /**
     * Real photos followed by exactly one plus-tile bitmap, so its size is always photoId.size() +
     * 1 and indexes below the last one line up with photoId.
     */
    private List<Bitmap> bitmapList;  //图片集合
    /**
     * Local file paths of added photos; an entry containing "http:" is skipped by savePhoto and
     * not uploaded.
     */
    private List<String> photoId; //图片路径集合
    /**
     * Filled in upload order by onSuccessPhoto and cleared at the start of every save, so a
     * retried save does not keep IDs from a failed run.
     */
    private List<String> photoId_return; //保存服务器返回的照片ID
    /**
     * Rebuilt by each savePhoto; onSuccessPhoto reads it to pick the next file, so it must not
     * change while an upload chain is running.
     */
    private List<String> photoIdUpdate; //保存将上传的照片ID（就是照片路径）
    private Bitmap cropBitmap;//裁剪后返回的图片
    private String pictureName;//保存后的图片名称

    private EditText edt_description;
    private TextView tv_name;

    /**
     * Choices shown on the disease-name wheel; the chosen string is copied as-is into tv_name and
     * then sent as the disease name.
     */
    private String family[] = {"糖尿病",  "高血压", "冠心病","慢性阻塞式肺疾病", "恶性肿瘤",  "脑卒中",
            "重性精神疾病",  "结核病",  "肝炎", "其他法定传染病",  "其他", "无"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_medicalfamily);
        MyHandler.getInstance().initContext(this);
        // Paired with the detach in onDestroy, so the Photo singleton does not keep notifying this
        // activity after it is gone.
        Photo.getInstance().getTakeSubject().attach(this);

        initView();
        initData();
    }

    private void initView(){
        gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);
        findViewById(R.id.usercenter_save).setOnClickListener(this);
        tv_name = (TextView)findViewById(R.id.medicalhistory_input_name);
        tv_name.setOnClickListener(this);
        edt_description = (EditText)findViewById(R.id.medicalhistory_input_description);
        findViewById(R.id.add_symptoms_return).setOnClickListener(this);
    }

    private void initData(){
        photoId = new ArrayList<>();
        photoId_return = new ArrayList<>();
        ImageTools.getInstance();
        bitmapList = new ArrayList<>();
        // Seeds the list with the plus tile only, so an empty form shows a single add button at
        // index 0.
        bitmapList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());

        gridviewAdapter = new GridViewAdapter_MedicalEdit(this, bitmapList);
        gv_photo.setAdapter(gridviewAdapter);

        // The adapter must be set first, because the height calculation reads the adapter's item
        // count and first view.
        setListViewHeightBasedOnChildren(gv_photo);

        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Add_MedicalFamily.this.position = position;
                // The last index is always the plus tile, so tapping it opens the picker and
                // tapping any other tile previews that photo.
                if (position == bitmapList.size() - 1) {
                    Photo.getInstance().showPicturePicker(Add_MedicalFamily.this);
                } else {
                    // Same index in photoId because the plus tile is the only extra entry in
                    // bitmapList.
                    String picId = photoId.get(position);
                    myDialog = new AlertDialog.Builder(Add_MedicalFamily.this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    LinearLayout layout = (LinearLayout) inflater.inflate(
                            R.layout.view_show_picdetile, null);
                    myDialog.setView(layout);
                    myDialog.show();
                    ImageView photoDetile = (ImageView)myDialog.getWindow().findViewById(R.id.photoDetile);
                    // 加载图片
                    x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
                }
            }
        });

        gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                Add_MedicalFamily.this.position = position;
                // The plus tile cannot be deleted; returning false lets the long press fall
                // through as a normal click.
                if (position != bitmapList.size() - 1) {
                    new AlertDialog.Builder(Add_MedicalFamily.this)
                            .setTitle("删除提示框").setMessage("确认删除该图片？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes from both lists at the same index so that the
                                    // photo/path pairing holds for the remaining tiles.
                                    bitmapList.remove(position);
                                    photoId.remove(position);
                                    gridviewAdapter.setList(bitmapList);
                                    gridviewAdapter.notifyDataSetChanged();
                                    setListViewHeightBasedOnChildren(gv_photo);

                                }
                            }).setNegativeButton("取消", null).show();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Sizes the grid to show every row at once for an assumed 4 columns, with rows = ceil(count /
     * 4) and height = rows * first item height + spacing * (rows - 1). For example, 5 tiles give 5
     * % 4 = 1, so 2 rows; with 200px items and 10px spacing the height is 410. The code reads item
     * 0 without checking the count, so the adapter needs at least one item, which the plus tile
     * here provides.
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        if (gridView != null) {
            ListAdapter listAdapter = gridView.getAdapter();
            if (listAdapter != null) {
                View listItem = listAdapter.getView(0, null, gridView);
                // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height
                // regardless of the grid's width.
                listItem.measure(0, 0);
                int coulmeHeight = listItem.getMeasuredHeight();
                int count_temp = listAdapter.getCount() % 4;
                int count;
                if (count_temp == 0) {
                    count = listAdapter.getCount() / 4;
                } else {
                    count = listAdapter.getCount() / 4 + 1;
                }
                int totalHeight = count * coulmeHeight ;

                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = totalHeight + gridView.getVerticalSpacing()
                        * (count - 1);
                gridView.setLayoutParams(params);

            }
        }
    }

    /**
     * Adapter callback: records the tile index the way a tap on the plus tile does, so the cropped
     * result replaces the right entry.
     */
    @Override
    public void takePhoto(int position) {
        this.position = position;
        Photo.getInstance().showPicturePicker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops are ignored, so the grid and lists stay unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera and album results are not used directly; each is first sent to cropping
                // with its own request code, so the crop result knows which URI holds the output.
                case Photo.TAKE_PICTURE:
                    startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
                    break;
                case Photo.CHOOSE_PICTURE:
                    startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                    break;
                // The crop output was written over the camera URI (see startPhotoZoom), so the
                // bitmap is read back from there.
                case Photo.REQUE_CODE_CROP_CAMERA:
                    if (Photo.getInstance().getImageUri_Camera() != null) {
                        Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), this);
                        if (cropBitmap_camera != null) {
                            cropBitmap = cropBitmap_camera;
                            // File name is the current time in whole seconds, so photos saved
                            // within the same second get the same name.
                            pictureName = String.valueOf(System.currentTimeMillis()
                                    / 1000);
                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(
                                    cropBitmap, NetUtils.FILE_PATH, pictureName);// 保存图片
                            setPicToView();// 显示到列表
                        }
                    }
                    break;
                // For an album pick the crop output goes to Photo's picture URI, not to the
                // gallery item, so that URI is read here.
                case Photo.REQUE_CODE_CROP_PICTURE:
                    if (Photo.getInstance().getImageUri_Picture() != null) {
                        Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Picture(), this);
                        if (cropBitmap_picture != null) {
                            cropBitmap = cropBitmap_picture;
                            pictureName = String.valueOf(System.currentTimeMillis()
                                    / 1000);
                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(
                                    cropBitmap, NetUtils.FILE_PATH, pictureName);// 保存图片
                            setPicToView();// 显示到列表
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // Square 500x500 JPEG output is written to the camera's URI, or Photo's picture URI for an
        // album pick, because return-data is false, so no bitmap comes back in the result intent.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY : 裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Chooses the output target: Photo's picture URI for album crops and the source URI for
        // camera crops, which is where onActivityResult reads the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    /**
     * Turns the plus tile at position into the new photo, appends a fresh plus tile and records
     * the saved path. It relies on position pointing at the plus tile, so that the photo and path
     * lists stay aligned.
     */
    private void setPicToView() {
        if (cropBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
            bitmapList.set(position, drawable.getBitmap());
            LogUtil.e("添加一张图片");
            bitmapList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
            // Path rebuilt from the same folder and name used when saving, with ".png" added; the
            // grid preview loads this path.
            photoId.add(NetUtils.FILE_PATH + pictureName + ".png");
            gridviewAdapter.setList(bitmapList);
            gridviewAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(gv_photo);
        }
    }

    /**
     * First step of saving: collects the local photos and starts the upload chain at index 0, or
     * goes straight to saveData when there is nothing to upload.
     */
    private void savePhoto(){
        // Message 0 is sent before any network call and message 1 on the success, error and
        // photo-cancel paths.
        MyHandler.getInstance().sendEmptyMessage(0);

        // Both singletons are pointed at this activity before any request, so their results come
        // back to this instance.
        MedicalFamily.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().setHttpInterface_photo(this);

        //排除网络图片，只上传本地图片（照片ID就是图片路径）
        photoId_return.clear();
        photoIdUpdate = new ArrayList<>();
        for(String Id : photoId){
            // Paths with "http:" count as already on the server and are left out of the upload;
            // local paths are uploaded.
            if(!Id.contains("http:")){
                photoIdUpdate.add(Id);
            }
        }

        if(photoIdUpdate != null && !photoIdUpdate.isEmpty()){
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(0), 0);
        } else {
            // 没有要上传的图片，直接上传数据
            saveData();
        }
    }

    /**
     * Final step: builds the model from the form fields and the returned photo IDs, serialises it
     * with Gson and sends it. The reply arrives in onSuccess.
     */
    private void saveData(){
        com.mimero.healthrecord.model.MedicalFamily medicalFamily = new com.mimero.healthrecord.model.MedicalFamily();
        medicalFamily.setDescription(edt_description.getText().toString());
        medicalFamily.setDiseaseName(tv_name.getText().toString());
        // Holds only IDs returned in this save run; with no local photos the array comes from an
        // empty list.
        medicalFamily.setPictures(Tools.getInstance().list2Array_String(photoId_return));

        LogUtil.e("medicalFamily="+medicalFamily.toString());

        Gson gson = new Gson();
        MedicalFamily.getInstance().sendMedicalFamilyData(gson.toJson(medicalFamily));
    }



    /**
     * Called through the attached Photo subject; the intent and request code come from that
     * subject and lead back into onActivityResult.
     */
    @Override
    public void msgTakePhoto(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    public void msgTakePic(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.usercenter_save:// 保存按钮
                // savePhoto sends message 0 again itself before starting.
                MyHandler.getInstance().sendEmptyMessage(0);
                savePhoto();
                break;
            case R.id.medicalhistory_input_name:
                showSymptoms(tv_name);
                break;
            case R.id.add_symptoms_return:
                finish();
                break;
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Failure of the record upload; the activity stays open, so the form can be saved again.
     */
    @Override
    public void onError(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    /**
     * Record accepted: the raw reply is saved locally, then the thread sleeps 500 ms before
     * message 1 and finish().
     */
    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("提交数据返回的结果＝"+result);
        MedicalFamily_Data.getInstance().saveMedicalFamily(result);
        // Blocks the thread that delivers this callback for half a second.
        SystemClock.sleep(500);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }

    /**
     * position is the index in photoIdUpdate of the photo just uploaded; the next index is
     * requested until the last one is done. For example, with 3 local photos, successes at 0 and 1
     * start 1 and 2, and success at 2 calls saveData.
     */
    @Override
    public void onSuccessPhoto(String result, int type, int position) {
        // Each server ID is appended in completion order, which matches upload order because only
        // one upload runs at a time.
        String photoId = Tools.getInstance().getPhotoId(result);
        LogUtil.e("提交照片返回的Id＝"+photoId);
        photoId_return.add(photoId);
        if(position < photoIdUpdate.size()-1 ){
            LogUtil.e("还有要上传的图片，继续上传图片");
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(position+1), position+1);
        }else {
            LogUtil.e("没有图片上传了，需要上传数据了");
            for(String Id : photoId_return){
                LogUtil.e("便利服务器返回的照片ID="+Id);
            }
            saveData();
        }
    }

    /**
     * A cancelled or failed photo upload ends the chain here, so saveData is not called and the
     * record is not sent.
     */
    @Override
    public void onCancelledPhoto() {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onErrorPhoto(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    /**
     * Shows a wheel of the family array in a dialog; on confirm the selected entry replaces the
     * text of the given view, and cancel leaves it unchanged.
     */
    private void showSymptoms(final TextView textView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.wheelview_gender, null);

        final WheelView wv_gender = (WheelView) dialogView.findViewById(R.id.gender);
        wv_gender.setAdapter(new ArrayWheelAdapter<String>(family));
        wv_gender.TEXT_SIZE = 50;
        new android.app.AlertDialog.Builder(this)
                .setTitle("请选择")
                .setView(dialogView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the item through the wheel's own adapter at its current index, so
                        // the text shown matches the family entry at that index.
                        String result = wv_gender.getAdapter().getItem(wv_gender.getCurrentItem());
                        textView.setText(result);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

}
