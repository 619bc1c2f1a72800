/*
 * Edits one stored medical genetic record. It loads the record by the id passed in the launch
 * Intent, fills the name and description fields, and shows the record's pictures in a four-column
 * grid whose last cell is an add button. New pictures come from the camera or gallery through the
 * Photo singleton, which this activity observes from onCreate until onDestroy; each picture is
 * cropped, saved to the local picture folder and appended to the grid. On save, every picture
 * whose address lacks "http:" is uploaded one at a time, each success starting the next, and after
 * the last one the edited record is sent as JSON. The server's reply is stored locally before the
 * screen closes.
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

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.servicelayer.database.MedicalGenetic_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.view.adapter.Interface_Medical;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class Edit_MedicalGenetic extends Activity implements Interface_Medical, MsgObserver, View.OnClickListener, HttpInterface, HttpInterface_Photo {

    private EditText edt_name;
    private EditText edt_description;
    private GridView gv_photo;
    private GridViewAdapter_MedicalEdit gridviewAdapter;
    /**
     * Grid cells: one bitmap per picture plus a trailing add-button bitmap, so its size is always
     * one more than the number of pictures.
     */
    private List<Bitmap> bitmapList;
    /**
     * Address of each picture, index-aligned with bitmapList minus its last cell: server URLs for
     * loaded pictures, local file paths for newly cropped ones.
     */
    private List<String> photoId;

    /**
     * Index of the last tapped or long-pressed cell; setPicToView writes the cropped bitmap into
     * this slot.
     */
    private int position;
    private Bitmap cropBitmap;
    private String pictureName;

    private com.mimero.healthrecord.model.MedicalGenetic medicalGenetic;

    /**
     * Picture ids to store on the record: ids the server returned for this save's uploads,
     * followed by the original ids that were kept.
     */
    private List<String> photoId_return;
    /**
     * Local paths queued for upload in this save; the position passed to each upload call indexes
     * into this list.
     */
    private List<String> photoIdUpdate;

    private AlertDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_medicalgenetic);
        MyHandler.getInstance().initContext(this);
        Photo.getInstance().getTakeSubject().attach(this);

        // The id is read from a Bundle nested under the same key, not from a plain long extra.
        long medicalGeneticId = this.getIntent().getBundleExtra("medicalGeneticId").getLong("medicalGeneticId");

        initView();
        initData(medicalGeneticId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    private void initView() {
        gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);
        findViewById(R.id.usercenter_save).setOnClickListener(this);
        edt_name = (EditText) findViewById(R.id.medicalhistory_input_name);
        edt_description = (EditText) findViewById(R.id.medicalhistory_input_description);
        findViewById(R.id.add_symptoms_return).setOnClickListener(this);
    }

    private void initData(long medicalGeneticId) {
        photoId = new ArrayList<String>();
        photoId_return = new ArrayList<String>();

        medicalGenetic = MedicalGenetic_Data.getInstance().getMedicalGeneticById(medicalGeneticId);
        ImageTools.getInstance();
        // When no record exists for the id, there is nothing to edit and the screen closes.
        if (medicalGenetic != null) {
            edt_name.setText(medicalGenetic.getName());
            edt_description.setText(medicalGenetic.getDescription());

            // The record's picture ids become both the grid bitmaps and the remote addresses, so
            // both lists have one entry per id in the same order.
            List<String> pics = Tools.getInstance().array2List(medicalGenetic.getPictures());
            bitmapList = getImgSrcList_Bitmap(pics);

            photoId = getImgSrcList_Url(pics);
            // getImgSrcList_Bitmap always appends the add cell, so this list is never empty here
            // and the adapter branch is the one taken.
            if (bitmapList == null || bitmapList.isEmpty()) {
                gv_photo.setVisibility(View.GONE);
            } else {
                gridviewAdapter = new GridViewAdapter_MedicalEdit(this, bitmapList);
                gv_photo.setAdapter(gridviewAdapter);
                setListViewHeightBasedOnChildren(gv_photo);
            }
            //单击显示图片
            gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Edit_MedicalGenetic.this.position = position;
                    // The last cell is the add button, so tapping it opens the picker instead of a
                    // preview.
                    if (position == bitmapList.size() - 1) {
                        Photo.getInstance().showPicturePicker(Edit_MedicalGenetic.this);
                    } else {
                        final String picId = photoId.get(position);
                        myDialog = new AlertDialog.Builder(Edit_MedicalGenetic.this).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_show_picdetile, null);
                        myDialog.setView(layout);
                        myDialog.show();

                        ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
                        // picId is either a remote URL with the access token or a local file path,
                        // and the xUtils image loader binds it into the dialog's image view.
                        x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
                    }
                }
            });
            //长按删除照片
            gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    boolean res = true;
                    Edit_MedicalGenetic.this.position = position;
                    // Returning false for the add cell leaves the long press unconsumed, so it is
                    // not offered for deletion.
                    if (position == bitmapList.size() - 1) {
                        res = false;
                    } else {
                        new AlertDialog.Builder(Edit_MedicalGenetic.this)
                                .setTitle("删除提示框")
                                .setMessage("确认删除该图片？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both lists drop the same index so they stay aligned; the
                                        // add cell stays last because it is never removable.
                                        bitmapList.remove(position);
                                        photoId.remove(position);
                                        gridviewAdapter.setList(bitmapList);
                                        gridviewAdapter.notifyDataSetChanged();
                                        setListViewHeightBasedOnChildren(gv_photo);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return res;
                }
            });
        } else {
            finish();
        }
    }

    /**
     * @Des 重新设置gridview控件高度
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        if (listView == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Only the first cell is measured, with unspecified size, and its height is used for every
        // row, so all cells are assumed equally tall.
        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0, 0); // 计算子项View 的宽高
        int coulmeHeight = listItem.getMeasuredHeight(); // 单个子项的高度

        // 每行4列，计算行数
        int count;
        // Rows are the cell count divided by four, rounded up; for example 5 cells give 5 / 4 + 1
        // = 2 rows.
        int count_temp = listAdapter.getCount() % 4;
        if (count_temp == 0) {
            count = listAdapter.getCount() / 4;
        } else {
            count = listAdapter.getCount() / 4 + 1;
        }
        int totalHeight = count * coulmeHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus spacing between rows: 2 rows of 200 px with 10 px spacing give 2 * 200
        // + 10 = 410 px.
        params.height = totalHeight + listView.getVerticalSpacing() * (count - 1);
        // params.height最后得到整个GridView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void takePhoto(int position) {
        // Called from the adapter; the position is stored so that the cropped result later
        // replaces that cell.
        this.position = position;
        Photo.getInstance().showPicturePicker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture, pick or crop changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Photo.TAKE_PICTURE:// 相机
                    // The camera wrote its photo to the Uri that Photo created, and the crop is
                    // run on that same file.
                    startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
                    break;

                case Photo.CHOOSE_PICTURE:
                    // The gallery picture is cropped into the app's own file that the picker set,
                    // and the crop result for code 3 is read back from that stored Uri.
                    startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                    break;

                case Photo.REQUE_CODE_CROP_CAMERA:
                    if (Photo.getInstance().getImageUri_Camera() != null) {

                        // The crop result is read from the stored Uri because the crop returns no
                        // bitmap in its Intent.
                        Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), this);
                        if (cropBitmap_camera != null) {
                            cropBitmap = cropBitmap_camera;
                            // The file name is the current time in whole seconds; setPicToView
                            // later records the same name with a ".png" suffix.
                            pictureName = String.valueOf(System.currentTimeMillis() / 1000);
                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
                            setPicToView();
                        }
                    }
                    break;

                case Photo.REQUE_CODE_CROP_PICTURE:
                    if (Photo.getInstance().getImageUri_Picture() != null) {

                        Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Picture(), this);
                        if (cropBitmap_picture != null) {
                            cropBitmap = cropBitmap_picture;
                            pictureName = String.valueOf(System.currentTimeMillis() / 1000);
                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
                            setPicToView();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * The crop writes its 1:1, 500x500 JPEG result to the "output" uri (the camera's own file, or
     * for a gallery picture the app's file that the picker set), and "return-data" is false. The
     * result is therefore read back from that uri rather than from the returned Intent.
     */
    public void startPhotoZoom(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX outputY是裁剪图片宽高
        int dp = 500;
        intent.putExtra("outputX", dp);
        intent.putExtra("outputY", dp);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // 输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, requestCode == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        // 是否返回数据
        intent.putExtra("return-data", false);

        startActivityForResult(intent, requestCode);
    }

    private void setPicToView() {
        if (cropBitmap != null) {
            //更新界面显示图片
            BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
            // Replaces the cell at position, normally the trailing add cell, with the new picture
            // before a fresh add cell is appended.
            bitmapList.set(position, drawable.getBitmap());

            LogUtil.e("添加一张图片");
            bitmapList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
            // The local path is added without "http:", so savePhoto treats it as a picture still
            // to upload.
            photoId.add(NetUtils.FILE_PATH + pictureName + ".png");
            //更新gridview界面
            gridviewAdapter.setList(bitmapList);
            gridviewAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(gv_photo);
        }
    }

    /**
     * @Des 将图片上传到服务器
     */
    private void savePhoto() {
        MyHandler.getInstance().sendEmptyMessage(0);
        com.mimero.healthrecord.servicelayer.http.MedicalGenetic.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().setHttpInterface_photo(this);
        // Cleared and rebuilt on every save, so a repeated save after an error starts the uploads
        // again from the first picture.
        photoIdUpdate = new ArrayList<String>();
        photoId_return.clear();

        for (String Id : photoId) {
            // Addresses built from the record contain the server URL; any other entry is a local
            // file that still needs uploading.
            if (!Id.contains("http:")) {      // 上传图片的时候需要排除已经上传过的图片
                photoIdUpdate.add(Id);
            }
        }
        if (photoIdUpdate == null || photoIdUpdate.isEmpty()) {
            saveData();
        } else {
            // Only the first upload starts here; onSuccessPhoto chains the rest by index.
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(0), 0);
        }
    }

    /**
     * @Des 将数据上传到服务器
     */
    private void saveData() {
        // Original ids are read from the record, which is not changed until this method runs.
        List<String> orgenPicId = Tools.getInstance().array2List(medicalGenetic.getPictures());
        List<String> base = new ArrayList<String>();
        if (orgenPicId != null && !orgenPicId.isEmpty()) {
            for (String temp : orgenPicId) {
                for (String tempId : photoId) {
                    // An original id is kept if any current address contains it, for example id
                    // "abc" inside ".../abc?access_token=..."; pictures deleted with a long press
                    // no longer match and are dropped.
                    if (tempId.contains(temp)) {
                        base.add(temp);
                        break;
                    }
                }
            }
        }
        medicalGenetic.setDescription(edt_description.getText().toString());
        medicalGenetic.setName(edt_name.getText().toString());

        // The kept ids go after the ids returned by this save's uploads, so new pictures come
        // first in the stored order.
        photoId_return.addAll(base);
        medicalGenetic.setPictures(Tools.getInstance().list2Array_String(photoId_return));

        LogUtil.e("medicalGenetic=" + medicalGenetic.toString());
        Gson gson = new Gson();
        // The reply arrives through onSuccess or onError, which were registered in savePhoto.
        com.mimero.healthrecord.servicelayer.http.MedicalGenetic.getInstance().editMedicalGeneticData(gson.toJson(medicalGenetic));
    }

    // ************************监听器******************************************

    @Override
    public void msgTakePhoto(Intent intent, int code) {
        // Photo builds the camera or gallery Intent, and the activity launches it so the result
        // comes back to onActivityResult.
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

            case R.id.usercenter_save:
                // savePhoto sends the same message 0 again before it starts the uploads.
                MyHandler.getInstance().sendEmptyMessage(0);
                savePhoto();
                break;

            default:
                break;
        }
    }

    // ************************异步加载结果处理******************************************

    @Override
    public void onCancelled() {

    }

    @Override
    public void onError(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("提交数据返回的结果＝" + result);
        // The server's reply is saved to the local store before the screen closes, so the list
        // reads the updated record.
        MedicalGenetic_Data.getInstance().saveMedicalGeneticData(result);
        SystemClock.sleep(500);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }

    @Override
    public void onSuccessPhoto(String result, int type, int position) {
        // position is the index in photoIdUpdate of the picture that just finished uploading.
        String photoId = Tools.getInstance().getPhotoId(result);
        LogUtil.e("提交照片返回的Id＝" + photoId);
        photoId_return.add(photoId);

        // With 3 queued pictures the chain runs 0, 1, 2; at position 2 the check 2 < 2 fails and
        // the record is sent.
        if (position < photoIdUpdate.size() - 1) {
            LogUtil.e("还有要上传的图片，继续上传图片");
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(position + 1), position + 1);
        } else {
            LogUtil.e("没有图片上传了，需要上传数据了");
            for (String Id : photoId_return) {
                LogUtil.e("便利服务器返回的照片ID=" + Id);
            }
            saveData();
        }
    }

    @Override
    public void onCancelledPhoto() {

    }

    @Override
    public void onErrorPhoto(Throwable ex) {
        // A failed upload stops the chain, and the record is not sent.
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    // ************************图片展示******************************************

    /**
     * @Des 此方法用来获取本地图片，进行界面展示
     */
    private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
        List<Bitmap> picList = new ArrayList<Bitmap>();

        for (String pId : url) {
            // A picture that has no local file shows the loading image, so the list keeps one
            // cell per address; the placeholder is always appended last, so it is never empty.
            Bitmap pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            } else {
                picList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
            }
        }
        // The add-button cell is appended after all pictures, which is why every handler checks
        // size() - 1.
        picList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
        return picList;
    }

    private List<String> getImgSrcList_Url(List<String> url) {
        List<String> pics = new ArrayList<String>();

        // Only the part after the first space of the stored token is used; for example "type abc"
        // gives "abc".
        String token = SharedPreferences.getInstance().ReadData("token").split(" ")[1];
        for (String photo : url) {
            LogUtil.e("从数据库中读取照片信息＝" + photo);
            // Each picture address is the photo endpoint plus the id, with the token as an
            // access_token query parameter.
            pics.add(HttpUrl.getInstance().getHttpUrl_getPhoto() + photo + "?access_token=" + token);
        }
        return pics;
    }
}
