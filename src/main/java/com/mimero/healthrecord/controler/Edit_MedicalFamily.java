/*
 * Lets the user edit one stored family-history record: its disease name, picked from a fixed wheel
 * list, its description and its pictures. The record is loaded from the local database by the id
 * passed in the intent, and its picture ids become grid tiles and fetch URLs, with a trailing tile
 * that opens the camera or gallery. New pictures go through a system crop, are saved to local
 * storage and are appended as local paths. On save, local pictures are uploaded one at a time,
 * each success callback starting the next. After the last upload, saveData sends the record as
 * JSON, and the reply is stored locally before the screen closes.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.servicelayer.database.MedicalFamily_Data;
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

public class Edit_MedicalFamily extends Activity implements MsgObserver, View.OnClickListener, HttpInterface, HttpInterface_Photo {

    private TextView tv_name;
    private EditText edt_description;

    private GridView gv_photo;
    private GridViewAdapter_MedicalEdit gridviewAdapter;
    /**
     * Holds one tile per picture plus a final add tile, so it is one entry longer than photoId;
     * every change below edits both lists at the same index to keep them aligned.
     */
    private List<Bitmap> bitmapList;
    private Bitmap cropBitmap;
    private String pictureName;
    /**
     * Holds the display source for the tile at the same index: a server URL with the access token
     * for stored pictures, or a local file path for pictures added on this screen.
     */
    private List<String> photoId;
    /**
     * Holds the ids that will be saved: onSuccessPhoto adds the server ids of uploaded pictures,
     * then saveData appends the original ids that were kept.
     */
    private List<String> photoId_return;
    /**
     * Index of the tile last tapped or long-pressed. setPicToView writes the cropped picture into
     * this slot, which is the add tile when the picker was opened from it.
     */
    private int position;
    private com.mimero.healthrecord.model.MedicalFamily medicalFamily;

    /**
     * Entries of photoId without "http:", meaning pictures added here. They are uploaded in list
     * order, and each upload carries its list index as its position.
     */
    private List<String> photoIdUpdate;
    private AlertDialog myDialog;

    /**
     * The fixed choices shown by the disease-name wheel in showSymptoms.
     */
    private String[] family = new String[]{"糖尿病", "高血压", "冠心病", "慢性阻塞式肺疾病", "恶性肿瘤", "脑卒中", "重性精神疾病", "结核病", "肝炎", "其他法定传染病", "其他", "无"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_medicalfamily);
        MyHandler.getInstance().initContext(this);
        // Subscribes to the picker so that msgTakePhoto and msgTakePic reach this activity.
        // onDestroy detaches it so the singleton stops calling a finished screen.
        Photo.getInstance().getTakeSubject().attach(this);

        // The id is read from a bundle stored under the same key as the id. A missing bundle makes
        // getLong throw before the screen is filled.
        Bundle bundle = getIntent().getBundleExtra("medicalFamilyId");
        long id = bundle.getLong("medicalFamilyId");
        initView();
        initData(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);

        findViewById(R.id.usercenter_save).setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.medicalhistory_input_name);
        tv_name.setOnClickListener(this);
        edt_description = (EditText) findViewById(R.id.medicalhistory_input_description);
        findViewById(R.id.add_symptoms_return).setOnClickListener(this);
    }

    /**
     * 初始化数据
     *
     * @param id
     */
    private void initData(long id) {
        photoId = new ArrayList<>();
        photoId_return = new ArrayList<>();
        medicalFamily = MedicalFamily_Data.getInstance().getMedicalFamilyById(id);
        ImageTools.getInstance();
        // Everything below, including saving, relies on medicalFamily, so a null record skips all
        // setup.
        if (medicalFamily != null) {
            tv_name.setText(medicalFamily.getDiseaseName());
            edt_description.setText(medicalFamily.getDescription());
            List<String> pics = Tools.getInstance().array2List(medicalFamily.getPictures());
            // bitmapList shows the loading image for a picture whose local file is missing, so
            // it keeps one tile per id, as photoId keeps one URL per id.
            bitmapList = getImgSrcList_Bitmap(pics);
            photoId = getImgSrcList_Url(pics);
            if (bitmapList == null || bitmapList.isEmpty()) {
                gv_photo.setVisibility(View.GONE);
            } else {
                gridviewAdapter = new GridViewAdapter_MedicalEdit(this, bitmapList);
                gv_photo.setAdapter(gridviewAdapter);
                // Sets an explicit grid height because the grid is sized from its rows and not by
                // scrolling.
                setListViewHeightBasedOnChildren(gv_photo);
            }

            gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Edit_MedicalFamily.this.position = position;
                    // The last tile is always the add tile. It opens the camera or gallery choice,
                    // and that result comes back through onActivityResult.
                    if (position == bitmapList.size() - 1) {
                        Photo.getInstance().showPicturePicker(Edit_MedicalFamily.this);
                    } else {
                        // Any other index is a real picture because photoId is one shorter than
                        // bitmapList. xUtils loads it from the URL or local path into a detail
                        // dialog.
                        String picId = photoId.get(position);
                        myDialog = new AlertDialog.Builder(Edit_MedicalFamily.this).create();
                        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_show_picdetile, null);
                        myDialog.setView(layout);
                        myDialog.show();

                        ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
                        x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
                    }
                }
            });
            gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int positionId, long id) {
                    position = positionId;
                    // Returning false for the add tile leaves the long press unhandled, so that
                    // tile can't be deleted.
                    if (positionId == bitmapList.size() - 1) {
                        return false;
                    } else {
                        new AlertDialog.Builder(Edit_MedicalFamily.this).setTitle("删除提示框").setMessage("确认删除该图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the same index from both lists. An original picture
                                // removed here drops out of saveData because no photoId entry
                                // contains its id any more.
                                bitmapList.remove(positionId);
                                photoId.remove(positionId);
                                gridviewAdapter.setList(bitmapList);
                                gridviewAdapter.notifyDataSetChanged();
                                setListViewHeightBasedOnChildren(gv_photo);
                            }
                        }).setNegativeButton("取消", null).show();
                        return true;
                    }
                }
            });
        } else {
            // No record has this id: there is nothing to edit, so the screen closes.
            finish();
        }
    }

    /**
     * Sets the grid's height to fit all its rows, assuming four columns and tiles of the same
     * height as the first one. It returns early when there is no grid or no adapter.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {

        if (listView == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0, 0);
        int coulmeHeight = listItem.getMeasuredHeight();

        int totalHeight;
        // 按每行4列计算行数
        int count_temp = listAdapter.getCount() % 4;
        int count;
        if (count_temp == 0) {
            count = listAdapter.getCount() / 4;
        } else {
            count = listAdapter.getCount() / 4 + 1;
        }
        totalHeight = count * coulmeHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds spacing only between rows. With 2 rows of 100 px and 10 px spacing, the height is
        // 2*100 + 10*1 = 210.
        params.height = totalHeight + listView.getVerticalSpacing() * (count - 1);

        listView.setLayoutParams(params);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, pick or crop leaves the grid unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Capture and pick each start a crop with their own request code. The crop result then
            // comes back through the cases below, which read the cropped file from the uri the
            // crop wrote to.
            case Photo.TAKE_PICTURE:
                startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
                break;
            case Photo.CHOOSE_PICTURE:
                startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                break;
            case Photo.REQUE_CODE_CROP_CAMERA:
                if (Photo.getInstance().getImageUri_Camera() != null) {
                    Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), this);
                    if (cropBitmap_camera != null) {
                        cropBitmap = cropBitmap_camera;
                        // Names the file by Unix time in seconds, so two pictures cropped within
                        // the same second get the same name.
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
            default:
                break;
        }
    }

    /**
     * Crops to a 500x500 square and writes the result to a uri (the camera's own file, or for a
     * gallery picture the app's file that the picker set), so the crop result is read from that
     * uri and not from the returned intent.
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("aspectX", 1);  //宽高比
        intent.putExtra("aspectY", 1);  //宽高比
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    /**
     * 将进行剪裁后的图片显示到UI界面上
     */
    private void setPicToView() {
        if (cropBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
            // Overwrites the add tile at position with the new picture, then appends a fresh add
            // tile. The grid grows by one and the add tile stays last.
            bitmapList.set(position, drawable.getBitmap());
            LogUtil.e("添加一张图片");
            bitmapList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
            // Builds the same path pattern that getImgSrcList_Bitmap reads. Because it lacks
            // "http:", savePhoto will treat it as a picture to upload.
            photoId.add(NetUtils.FILE_PATH + pictureName + ".png");
            gridviewAdapter.setList(bitmapList);
            gridviewAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(gv_photo);
        }
    }

    /**
     * savePhoto
     */
    private void savePhoto() {
        MyHandler.getInstance().sendEmptyMessage(0);
        // Points both services at this activity: picture uploads report to the Photo callbacks,
        // and the record edit reports to onSuccess or onError.
        com.mimero.healthrecord.servicelayer.http.MedicalFamily.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().setHttpInterface_photo(this);

        photoIdUpdate = new ArrayList<>();
        // Empties the list so a second save after a failed attempt doesn't reuse ids from the
        // earlier run.
        photoId_return.clear();
        for (String Id : photoId) {
            if (!Id.contains("http:")) {
                photoIdUpdate.add(Id);
            }
        }
        if (photoIdUpdate != null && !photoIdUpdate.isEmpty()) {
            // Starts only the first upload, at index 0. onSuccessPhoto starts index 1, 2 and so
            // on, so uploads never overlap.
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(0), 0);
        } else {
            saveData();
        }
    }

    /**
     * 保存信息
     */
    private void saveData() {
        // Keeps each original id that some photoId entry still contains. The URLs built in
        // getImgSrcList_Url embed the id, so a kept stored picture still matches, while a deleted
        // one does not.
        List<String> orgenPicId = Tools.getInstance().array2List(medicalFamily.getPictures());
        List<String> base = new ArrayList<>();
        if (orgenPicId != null && !orgenPicId.isEmpty()) {
            for (String temp : orgenPicId) {
                for (String tempId : photoId) {
                    if (tempId.contains(temp)) {
                        base.add(temp);
                        break;
                    }
                }
            }
        }
        medicalFamily.setDescription(edt_description.getText().toString());
        medicalFamily.setDiseaseName(tv_name.getText().toString());
        // Puts uploaded ids first, then the kept originals. With originals [a, b], b deleted and
        // one upload returning c, the pictures become [c, a].
        photoId_return.addAll(base);
        medicalFamily.setPictures(Tools.getInstance().list2Array_String(photoId_return));
        LogUtil.e("medicalFamily=" + medicalFamily.toString());
        Gson gson = new Gson();
        // The server's answer arrives in onSuccess or onError.
        com.mimero.healthrecord.servicelayer.http.MedicalFamily.getInstance().editMedicalFamilyData(gson.toJson(medicalFamily));
    }

    @Override
    public void msgTakePhoto(Intent intent, int code) {
        // Called by the picker through the observer. Starting the intent from this activity sends
        // its result to onActivityResult.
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
                // Sends message 0 here, and savePhoto sends it once more. Every end of the save
                // flow sends message 1.
                MyHandler.getInstance().sendEmptyMessage(0);
                savePhoto();
                break;
            default:
                break;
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
        LogUtil.e("提交数据返回的结果＝" + result);
        // Stores the server's reply in the local database, so the list of records reflects the
        // edit.
        MedicalFamily_Data.getInstance().saveMedicalFamily(result);
        // Blocks the calling thread for 500 ms before sending message 1 and closing the screen.
        SystemClock.sleep(500);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }

    @Override
    public void onSuccessPhoto(String result, int type, int position) {
        // This local variable hides the photoId field inside this method, so the field is not
        // changed here.
        String photoId = Tools.getInstance().getPhotoId(result);
        LogUtil.e("提交照片返回的Id＝" + photoId);
        photoId_return.add(photoId);
        // position is the index this upload was started with. With 3 pictures to upload, positions
        // 0 and 1 start the next upload, and position 2 leads to saveData.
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
        // A failed upload ends the chain with message 1. No later pictures are uploaded and the
        // record is not sent.
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    /**
     * 根据图片Url获取Bitmap
     *
     * @param url
     * @return
     */
    private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
        List<Bitmap> picList = new ArrayList<>();
        Bitmap pic;
        for (String pId : url) {
            // Looks for a local copy saved under the picture's id. If none exists, it shows the
            // placeholder tile, which keeps one tile per id.
            pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            } else {
                picList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
            }
        }
        // Appends the add tile, so the returned list is never empty even when there are no
        // pictures.
        picList.add(((BitmapDrawable) getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
        return picList;
    }

    /**
     * 根据图片ID获取地址
     *
     * @param url
     * @return
     */
    private List<String> getImgSrcList_Url(List<String> url) {
        List<String> pics = new ArrayList<>();
        // Uses the second space-separated word of the stored token value. A stored value with no
        // space throws ArrayIndexOutOfBoundsException here.
        String token = SharedPreferences.getInstance().ReadData("token").split(" ")[1];
        for (String str : url) {
            LogUtil.e("从数据库中读取照片信息＝" + str);
            // Each URL keeps the bare id as a substring, which saveData depends on to tell which
            // original pictures were kept.
            pics.add(HttpUrl.getInstance().getHttpUrl_getPhoto() + str + "?access_token=" + token);
        }
        return pics;
    }

    private void showSymptoms(final TextView textView) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheelview_gender, null);
        final WheelView wv_gender = (WheelView) view.findViewById(R.id.gender);
        wv_gender.setAdapter(new ArrayWheelAdapter<String>(family));
        wv_gender.TEXT_SIZE = 50;
        new AlertDialog.Builder(this).setTitle("请选择").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the selected wheel entry into the text view. Cancelling leaves the
                // previous name unchanged.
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
