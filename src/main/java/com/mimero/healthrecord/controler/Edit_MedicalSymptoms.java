/*
 * An activity for editing one stored symptom record: it loads the record from the local database
 * by the ID in the launching Intent, then shows its name, description and a photo grid that ends
 * in an add tile. New photos come from the Photo helper's camera or gallery picker, are cropped,
 * saved to the SD card and added to the grid; long-pressing a photo removes it. On save, each
 * local photo is uploaded one at a time, and each upload callback starts the next. After the last
 * one, the record is sent as JSON with the new photo IDs followed by the original IDs still shown.
 * The server reply is then written back to the local database.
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
import com.mimero.healthrecord.model.MedicalSymptoms;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.servicelayer.database.MedicalSymptoms_Data;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 编辑主要症状
 */
public class Edit_MedicalSymptoms extends Activity implements MsgObserver,
        View.OnClickListener, HttpInterface, HttpInterface_Photo {

    /**
     * Grid of photo tiles; its height is set by setListViewHeightBasedOnChildren so every row
     * shows at once.
     */
    private GridView gv_photo;
    private GridViewAdapter_MedicalEdit gridviewAdapter;

    /**
     * After initData the last entry is the add tile, so the list is one longer than photoId and
     * shares its order up to that tile.
     */
    private List<Bitmap> bitmapList;// 存放显示的图片
    private List<String> photoId;// 存放图片的地址
    /**
     * Rebuilt on each save from the photoId entries without "http:", which are files picked in
     * this session; the upload index points into this list.
     */
    private List<String> photoIdUpdate;// 存放待上传的图片ID
    /**
     * Cleared at the start of every save, then filled with the upload IDs and the kept originals.
     */
    private List<String> photoId_return;// 存放上传返回的图片ID

    /**
     * The record being edited; its getPictures() still holds the IDs as loaded, and saveData uses
     * them to find which originals were kept.
     */
    private MedicalSymptoms medicalSymptoms;// 主要症状

    /**
     * Grid index of the last tapped or long-pressed tile; setPicToView writes the new crop into
     * that slot.
     */
    private int position = 0;
    private Bitmap cropBitmap;// 裁剪的图片

    private AlertDialog myDialog;// 显示大图的对话框

    private EditText edt_description;// 描述
    private TextView tv_name;// 名称

    private String[] symptoms = {" 头痛 ", " 头晕 ", " 胸闷 ", " 胸涨 ", " 脚肿 ",
            " 职业病 ", " 无 "};

    /**
     * Seconds since the epoch when the crop was saved; used both as the SD card file name and in
     * the path added to photoId.
     */
    private String pictureName;

    /**
     * Needs a Bundle extra named "medicalSymptomsId" holding a long; without it, bundle is null
     * and getLong throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_medicalsymptoms);

        MyHandler.getInstance().initContext(Edit_MedicalSymptoms.this);

        // Registers this activity as an observer so the Photo picker can start its camera or
        // gallery Intent through msgTakePhoto and msgTakePic; onDestroy detaches it.
        Photo.getInstance().getTakeSubject().attach(Edit_MedicalSymptoms.this);

        Bundle bundle = getIntent().getBundleExtra("medicalSymptomsId");
        long medicalSymptomsId = bundle.getLong("medicalSymptomsId");

        initView();

        initData(medicalSymptomsId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    private void initView() {
        gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);

        findViewById(R.id.usercenter_save).setOnClickListener(
                Edit_MedicalSymptoms.this);

        tv_name = (TextView) findViewById(R.id.medicalhistory_input_name);
        tv_name.setOnClickListener(Edit_MedicalSymptoms.this);

        edt_description = (EditText) findViewById(R.id.medicalhistory_input_description);

        findViewById(R.id.add_symptoms_return).setOnClickListener(
                Edit_MedicalSymptoms.this);
    }

    /**
     * Fills the form and both photo lists from the local record, then wires tap and long-press
     * handling on the grid.
     */
    private void initData(long medicalSymptomsId) {

        photoId = new ArrayList<String>();
        photoId_return = new ArrayList<String>();

        medicalSymptoms = MedicalSymptoms_Data.getInstance()
                .getMedicalSymptomsDataById(medicalSymptomsId);

        ImageTools.getInstance();

        // If no record has this ID, there is nothing to edit and the screen closes.
        if (medicalSymptoms != null) {

            tv_name.setText(medicalSymptoms.getName());

            edt_description.setText(medicalSymptoms.getDescription());

            List<String> pics = Tools.getInstance().array2List(
                    medicalSymptoms.getPictures());

            // Thumbnails are read from the SD card copies named after each picture ID; the add
            // tile is appended at the end.
            bitmapList = getImgSrcList_Bitmap(pics);

            // Full server URLs for the same IDs, used to show the large image and later matched
            // against the original IDs in saveData.
            photoId = getImgSrcList_Url(pics);

            if (bitmapList != null && !bitmapList.isEmpty()) {
                gridviewAdapter = new GridViewAdapter_MedicalEdit(
                        Edit_MedicalSymptoms.this, bitmapList);
                gv_photo.setAdapter(gridviewAdapter);
                setListViewHeightBasedOnChildren(gv_photo);
            } else {
                gv_photo.setVisibility(LinearLayout.GONE);
            }

            gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Edit_MedicalSymptoms.this.position = position;
                    // The last tile is the add tile, so tapping it opens the camera or gallery
                    // choice instead of a preview.
                    if (position == bitmapList.size() - 1) {
                        Photo.getInstance().showPicturePicker(
                                Edit_MedicalSymptoms.this);
                    } else {
                        // Index lines up with bitmapList: getImgSrcList_Bitmap gives a picture
                        // missing from the SD card the loading image instead of skipping it.
                        String picId = photoId.get(position);

                        myDialog = new AlertDialog.Builder(
                                Edit_MedicalSymptoms.this).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        LinearLayout layout = null;
                        layout = (LinearLayout) inflater.inflate(
                                R.layout.view_show_picdetile, null);

                        myDialog.setView(layout);
                        myDialog.show();
                        ImageView photoDetile = (ImageView) myDialog
                                .getWindow().findViewById(R.id.photoDetile);

                        x.image().bind(photoDetile, picId,
                                ImageTools.getImageOptions_big());
                    }
                }
            });


            // Long-press on a photo asks for confirmation and then deletes it; on the add tile it
            // returns false, leaving the event unconsumed.
            gv_photo
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, final int position, long id) {
                            Edit_MedicalSymptoms.this.position = position;
                            boolean flag = false;
                            if (position == bitmapList.size() - 1) {
                                flag = false;
                            } else {
                                new AlertDialog.Builder(Edit_MedicalSymptoms.this)
                                        .setTitle("删除提示框")
                                        .setMessage("确认删除该图片？")
                                        .setPositiveButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Removing the same index from both lists keeps
                                                        // thumbnails and paths in step; a removed original
                                                        // is left out of the saved record because saveData
                                                        // no longer finds its ID in photoId.
                                                        bitmapList.remove(position);
                                                        photoId.remove(position);
                                                        gridviewAdapter.setList(bitmapList);
                                                        gridviewAdapter
                                                                .notifyDataSetChanged();
                                                        setListViewHeightBasedOnChildren(gv_photo);
                                                    }
                                                })
                                        .setNegativeButton("取消", null).show();

                                flag = true;
                            }
                            return flag;
                        }
                    });

        } else {
            finish();
        }
    }

    /**
     * 设置Gridview的高度
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        if (listView == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0, 0); // 计算子项View 的宽高
        int coulmeHeight = listItem.getMeasuredHeight(); // 单个子项的高度

        int count;
        // Rounds the row count up, so a partly filled last row still counts as a full row.
        int count_temp = listAdapter.getCount() % 4;
        if (count_temp == 0) {
            count = listAdapter.getCount() / 4;
        } else {
            count = listAdapter.getCount() / 4 + 1;
        }

        int totalHeight = coulmeHeight * count;

        // Adds twice the vertical spacing between each pair of rows to the summed row heights.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height最后得到整个GridView完整显示需要的高度
        params.height = totalHeight + listView.getVerticalSpacing() * 2
                * (count - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or crops return another result code and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera and gallery results are not used directly; both go through the crop
                // screen, and the crop result comes back under the matching crop request code.
                case Photo.TAKE_PICTURE:
                    startPhotoZoom(Photo.getInstance().getImageUri_Camera(),
                            Photo.REQUE_CODE_CROP_CAMERA);
                    break;
                case Photo.CHOOSE_PICTURE:
                    startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);

                    break;
                case Photo.REQUE_CODE_CROP_CAMERA:// 从照相机返回之后
                    if (Photo.getInstance().getImageUri_Camera() != null) {

                        Bitmap cropBitmap_camera = Photo.getInstance()
                                .getBitmapFromUri(
                                        Photo.getInstance().getImageUri_Camera(),
                                        this);
                        if (cropBitmap_camera != null) {
                            cropBitmap = cropBitmap_camera;

                            // Whole seconds, so the name changes only once a second.
                            pictureName = String.valueOf(System
                                    .currentTimeMillis() / 1000);

                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
                                    NetUtils.FILE_PATH, pictureName);

                            // Adds the crop to the grid only once it is saved to the SD card, so
                            // the path recorded in photoId points at a file.
                            setPicToView();
                        }
                    }
                    break;
                case Photo.REQUE_CODE_CROP_PICTURE:// 从相册返回之后
                    if (Photo.getInstance().getImageUri_Picture() != null) {

                        Bitmap cropBitmap_picture = Photo.getInstance()
                                .getBitmapFromUri(
                                        Photo.getInstance()
                                                .getImageUri_Picture(), this);

                        if (cropBitmap_picture != null) {
                            cropBitmap = cropBitmap_picture;

                            pictureName = String.valueOf(System
                                    .currentTimeMillis() / 1000);

                            com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
                                    NetUtils.FILE_PATH, pictureName);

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
     * Starts the system crop activity for a square 500 by 500 JPEG; the request code decides which
     * URI receives the output.
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        int size = 500;
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 不启用人脸识别
        intent.putExtra("noFaceDetection", true);
        // The crop is written to the camera's own file, or for a gallery picture to the app's file
        // that the picker set, and return-data is false, so the result is read from that URI
        // rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);

        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    /**
     * 裁剪储存图片之后显示图片
     */
    private void setPicToView() {
        // Replaces the add tile at position with the crop, adds a new add tile at the end and
        // records the local path. The tile is always the add tile, since the picker opens only
        // from the last index. photoId therefore grows by one entry while bitmapList grows by one
        // net tile, and the two stay aligned.
        if (cropBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(cropBitmap);

            bitmapList.set(position, drawable.getBitmap());

            LogUtil.e("添加一张图片");

            bitmapList
                    .add(((BitmapDrawable) getResources().getDrawable(
                            R.drawable.bloodlipidlist_pluspic)).getBitmap());

            photoId.add(NetUtils.FILE_PATH + pictureName + ".png");

            gridviewAdapter.setList(bitmapList);

            gridviewAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(gv_photo);
        }
    }

    /**
     * Starts the save: it registers this activity for the HTTP callbacks, then either saves at
     * once or starts the chain of photo uploads.
     */
    private void savePhoto() {
        MyHandler.getInstance().sendEmptyMessage(0);
        com.mimero.healthrecord.servicelayer.http.MedicalSymptoms.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().setHttpInterface_photo(this);

        photoIdUpdate = new ArrayList<String>();
        photoId_return.clear();

        // Entries with "http:" are server URLs of photos already on the server; anything else is a
        // local file path that still needs uploading.
        for (String Id : photoId) {
            if (!Id.contains("http:")) {
                photoIdUpdate.add(Id);
            }
        }

        if (photoIdUpdate == null || photoIdUpdate.isEmpty()) {
            saveData();
        } else {
            // Uploads only the first file and passes index 0; onSuccessPhoto uploads the rest one
            // at a time so the returned IDs arrive in list order.
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(
                    photoIdUpdate.get(0), 0);
        }
    }

    /**
     * Builds the final picture list and sends the edit. Example: stored pictures a, b, c; the user
     * deleted b and added one photo, which uploaded as d. Then photoId_return holds d, base is a
     * and c, and the saved pictures are d, a, c.
     */
    private void saveData() {
        List<String> orgenPicId = Tools.getInstance().array2List(
                medicalSymptoms.getPictures());
        List<String> base = new ArrayList<String>();
        if (orgenPicId != null && !orgenPicId.isEmpty()) {
            for (String temp : orgenPicId) {
                for (String tempId : photoId) {
                    // Substring match works because each kept original appears in photoId as a
                    // server URL containing its ID.
                    if (tempId.contains(temp)) {
                        base.add(temp);
                        break;
                    }
                }
            }
        }

        medicalSymptoms.setDescription(edt_description.getText().toString());
        medicalSymptoms.setName(tv_name.getText().toString());
        // The uploaded IDs come first, because onSuccessPhoto filled the list before this call and
        // savePhoto cleared it at the start.
        photoId_return.addAll(base);
        medicalSymptoms.setPictures(Tools.getInstance().list2Array_String(
                photoId_return));
        LogUtil.e("medicalSymptoms=" + medicalSymptoms.toString());
        Gson gson = new Gson();
        com.mimero.healthrecord.servicelayer.http.MedicalSymptoms.getInstance().editMedicalSymptomsData(
                gson.toJson(medicalSymptoms));
    }

    /**
     * Called by the Photo picker through the observer so its Intent result comes back to this
     * activity's onActivityResult.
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
        switch (v.getId()) {
            case R.id.add_symptoms_return:
                finish();
                break;
            case R.id.medicalhistory_input_name:
                showSymptoms(tv_name);
                break;
            case R.id.usercenter_save:
                MyHandler.getInstance().sendEmptyMessage(0);
                savePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the edit request succeeds. The server reply replaces the local record, and
     * handler message 1 is sent before the screen closes.
     */
    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("提交数据返回的结果＝" + result);
        MedicalSymptoms_Data.getInstance().saveMedicalSymptomsData(result);
        // Blocks whichever thread delivered this callback for half a second before sending message
        // 1 and closing.
        SystemClock.sleep(500);
        MyHandler.getInstance().sendEmptyMessage(1);

        finish();
    }

    /**
     * Sends the same handler message 1 as the success path but keeps the screen open with the
     * edits in place.
     */
    @Override
    public void onError(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Called once per finished upload, with position set to the index into photoIdUpdate that was
     * just uploaded.
     */
    @Override
    public void onSuccessPhoto(String result, int type, int position) {
        // This local variable hides the photoId field; it holds the ID that Tools.getPhotoId reads
        // from the upload reply.
        String photoId = Tools.getInstance().getPhotoId(result);

        LogUtil.e("提交照片返回的Id＝" + photoId);

        photoId_return.add(photoId);

        // Example with three files: replies for index 0 and 1 start uploads 1 and 2; the reply for
        // index 2 falls through to saveData.
        if (position < photoIdUpdate.size() - 1) {
            LogUtil.e("还有要上传的图片，继续上传图片");
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(
                    photoIdUpdate.get(position + 1), position + 1);
        } else {
            LogUtil.e("没有图片上传了，需要上传数据了");

            for (String Id : photoId_return) {
                LogUtil.e("便利服务器返回的照片ID=" + Id);
            }
            saveData();
        }
    }

    /**
     * A failed upload ends the chain without calling saveData, so the record is not sent; photos
     * uploaded before the failure are already in photoId_return, which is cleared on the next
     * save.
     */
    @Override
    public void onErrorPhoto(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onCancelledPhoto() {

    }

    /**
     * A picture with no SD card copy gets the placeholder image, so each ID still has one tile at
     * the same index.
     */
    private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
        Bitmap pic;
        List<Bitmap> picList = new ArrayList<Bitmap>();
        for (String pId : url) {
            pic = Tools.getInstance().getPhotoFromSDCard(
                    NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            } else {
                picList.add(((BitmapDrawable) getResources().getDrawable(
                        R.drawable.bloodlipidlist_addpic)).getBitmap());
            }
        }

        // The add tile always comes last, so the list is never empty even when there are no
        // pictures.
        picList.add(((BitmapDrawable) getResources().getDrawable(
                R.drawable.bloodlipidlist_pluspic)).getBitmap());

        return picList;
    }

    /**
     * Builds one download URL per picture ID by adding the stored access token as a query
     * parameter.
     */
    private List<String> getImgSrcList_Url(List<String> url) {
        List<String> pics = new ArrayList<String>();

        // The stored "token" value must contain a space; only the part after the first space is
        // used, so "type value" gives "value".
        String token = SharedPreferences
                .getInstance().ReadData("token")
                .split(" ")[1];

        for (String picUrl : url) {
            LogUtil.e("从数据库中读取照片信息＝" + picUrl);
            pics.add(HttpUrl.getInstance().getHttpUrl_getPhoto() + picUrl
                    + "?access_token=" + token);
        }

        return pics;
    }

    /**
     * Shows a wheel picker over the symptoms array; confirming writes the selected entry, spaces
     * included, into the given TextView.
     */
    private void showSymptoms(final TextView textView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = null;
        layout = inflater
                .inflate(R.layout.wheelview_gender, null);
        final WheelView wv_gender = (WheelView) layout
                .findViewById(R.id.gender);
        wv_gender.setAdapter(new ArrayWheelAdapter<String>(symptoms));

        wv_gender.TEXT_SIZE = 50;

        new AlertDialog.Builder(this).setTitle("请选择").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Reads the selection from the wheel's current index only when the user
                        // confirms, so scrolling and then cancelling leaves the text unchanged.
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
