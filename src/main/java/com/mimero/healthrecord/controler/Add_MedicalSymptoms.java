/*
 * Builds a symptom entry from a name picked on a wheel dialog, a free-text description and any
 * number of cropped photos shown in a grid whose last cell is an add-picture placeholder. Picking
 * a photo runs through the Photo singleton's observer callbacks, then a square crop, after which
 * the result is saved under NetUtils.FILE_PATH and appended to bitmapList and photoId. Saving
 * first uploads the local photo paths one at a time, each success starting the next by index, and
 * after the last one sends the form as Gson JSON built from the returned ids. MyHandler gets
 * message 0 before the network work and message 1 after success or error.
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
import com.mimero.healthrecord.servicelayer.database.MedicalSymptoms_Data;
import com.mimero.healthrecord.servicelayer.http.MedicalSymptoms;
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
 * 就医者的主观感受
 */
public class Add_MedicalSymptoms extends Activity implements Interface_Medical, MsgObserver,View.OnClickListener, HttpInterface, HttpInterface_Photo{

    //选择图片相关
    private int position;
    /**
     * Holds the last bitmap read back from a crop Uri; setPicToView only acts when it is non-null.
     */
    private Bitmap cropBitmap;
    /**
     * Seconds since the epoch as a string, used both as the saved file name and, with ".png", in
     * the photoId path.
     */
    private String pictureName;
    //病历图片相关
    private GridView gv_photo;
    /**
     * Parallel to bitmapList without its trailing placeholder: entry i is the local path or URL
     * for grid cell i.
     */
    private List<String> photoId;
    //已经返回的图片id列表
    private List<String> photoId_return;
    //尚未上传的本地图片路径列表
    private List<String> photoIdUpdate;
    /**
     * The last element is always the placeholder bitmap, so the real photo count is size() - 1.
     */
    private List<Bitmap> bitmapList;
    private GridViewAdapter_MedicalEdit gridviewAdapter;
    //大图相关
    private AlertDialog myDialog;

    /**
     * Wheel choices; the chosen string, including its surrounding spaces, becomes the symptom
     * name.
     */
    private String[] symptoms = {" 头痛 "," 头晕 "," 胸闷 "," 胸涨 "," 脚肿 "," 职业病 "," 无 "};

    //表单相关
    private EditText edt_description;
    /**
     * Shows the symptom chosen in showSymptoms; saveData reads its text as the name.
     */
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_medicalsymptoms);
        MyHandler.getInstance().initContext(this);
        // Registers for picker callbacks before any grid click can open the picker; onDestroy
        // detaches it.
        Photo.getInstance().getTakeSubject().attach(this);

        initView();
        initData();
    }

    private void initView() {
        gv_photo = (GridView) findViewById(R.id.medicalhistory_GridView);
        findViewById(R.id.usercenter_save).setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.medicalhistory_input_name);
        tv_name.setOnClickListener(this);
        edt_description = (EditText) findViewById(R.id.medicalhistory_input_description);
        findViewById(R.id.add_symptoms_return).setOnClickListener(this);
    }

    private void initData() {
        photoId = new ArrayList<String>();
        photoId_return = new ArrayList<String>();

        ImageTools.getInstance();
        bitmapList = new ArrayList<Bitmap>();
        // Seeds the grid with only the placeholder, so it starts as a single add cell.
        bitmapList.add(((BitmapDrawable)getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());

        gridviewAdapter = new GridViewAdapter_MedicalEdit(this,bitmapList);
        gv_photo.setAdapter(gridviewAdapter);
        // Needs at least one adapter item, which the placeholder provides, because the height is
        // measured from item 0.
        setListViewHeightBasedOnChildren(gv_photo);

        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionId, long id) {
                // Remembered so setPicToView replaces this cell with the cropped photo.
                position = positionId;
                // The last cell is the placeholder and opens the picker; any other cell shows its
                // photo enlarged.
                if (positionId == bitmapList.size()-1){
                    Photo.getInstance().showPicturePicker(Add_MedicalSymptoms.this);
                }else{//点击显示大图
                    String picId = photoId.get(positionId);
                    myDialog = new AlertDialog.Builder(Add_MedicalSymptoms.this).create();
                    LinearLayout layout = (LinearLayout) ((LayoutInflater)Add_MedicalSymptoms.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_show_picdetile, null);
                    myDialog.setView(layout);
                    myDialog.show();
                    // The image view is looked up through the dialog window after show(), once the
                    // inflated layout is attached; xUtils then loads picId, a local path or URL,
                    // into it.
                    ImageView photoDetile = (ImageView)myDialog.getWindow().findViewById(R.id.photoDetile);
                    x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
                }
            }
        });



        gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int positionId, long id) {
                position = positionId;
                // Returning false leaves a long press on the placeholder unconsumed.
                if (positionId == bitmapList.size()-1) {
                    return false;
                }else {
                    new AlertDialog.Builder(Add_MedicalSymptoms.this).setTitle("删除提示框").setMessage("确认删除该图片？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both lists lose the same index so cell i and photoId i stay
                                    // aligned.
                                    bitmapList.remove(positionId);
                                    photoId.remove(positionId);
                                    gridviewAdapter.setList(bitmapList);
                                    gridviewAdapter.notifyDataSetChanged();
                                    setListViewHeightBasedOnChildren(gv_photo);
                                }
                            }).setNegativeButton("取消",null).show();
                    // Returning true consumes the long press so the item click handler does not
                    // also fire.
                    return true;
                }
            }
        });
    }

    /**
     * 根据列数动态计算Listview的高度，解决Listview直接放在ScrolView中显示不完整的问题
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // Assumes four columns per row and equal item heights: rows = ceil(count / 4), height =
        // rows * itemHeight + spacing * (rows - 1). For 5 items, 5 % 4 = 1 gives 5 / 4 + 1 = 2
        // rows and one spacing gap.
        if (listView != null){
            // 获取listView的adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // 获取listview的item的view
            View listItem = listAdapter.getView(0, null, listView);
            //measure the item view
            listItem.measure(0, 0);
            //单列的高度
            int coulmeHeight = listItem.getMeasuredHeight();

            //计算行数（每行4列）
            int totalHeight = 0;
            int count_temp = listAdapter.getCount() % 4;

            int count;
            if (count_temp == 0){
                count = listAdapter.getCount() / 4;
            }else{
                count = listAdapter.getCount() / 4 + 1;
            }

            totalHeight = coulmeHeight * count;
            // listView的总高度(包括间距)
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getVerticalSpacing()  * (count - 1) ;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Adapter callback for a cell's add action; it records the cell index before opening the
     * picker, as a grid click does.
     */
    @Override
    public void takePhoto(int position) {
        this.position = position;
        Photo.getInstance().showPicturePicker(Add_MedicalSymptoms.this);
    }

    /**
     * Only RESULT_OK results are handled. A camera or gallery result starts a crop, and the crop's
     * request code picks which Uri the cropped bitmap is read from before it is saved and shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Photo.TAKE_PICTURE:
                    // The camera wrote to Photo's camera Uri, which is also the crop's input and
                    // output.
                    startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
                    break;

                case Photo.CHOOSE_PICTURE:
                    // Gallery result: the crop writes into Photo's picture Uri, which request
                    // code 3 reads back.
                    startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                    break;

                case Photo.REQUE_CODE_CROP_CAMERA:
                    if (Photo.getInstance().getImageUri_Camera() != null) {
                        // Read from the Uri, not from data, since the crop is started with
                        // return-data false.
                        Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), this);

                        if (cropBitmap_camera != null) {
                            cropBitmap = cropBitmap_camera;
                            // Whole seconds give the file name that setPicToView also puts into
                            // photoId.
                            pictureName = String.valueOf(System.currentTimeMillis() / 1000);
                            // Uses the camera package's ImageTools, not the imported tools one, so
                            // it is fully qualified.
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
    }

    /**
     * Crops to a 1:1 square of 500 x 500 pixels, scaling up smaller images. The request code
     * passed in returns to onActivityResult and selects both the output Uri and the read-back
     * case.
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        int dp = 500;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", dp);
        intent.putExtra("outputY", dp);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection",true);
        // The crop writes back to the camera's Uri, or Photo's picture Uri for an album pick, and
        // return-data is false, so the result is read from that Uri rather than from the Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);
        // The result arrives in onActivityResult under REQUE_CODE_CROP.
        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    /**
     * Puts the cropped bitmap in the placeholder's cell and appends a fresh placeholder, so the
     * add cell moves to the end. For example, [A, +] with position 1 becomes [A, B, +], and
     * photoId [a] becomes [a, FILE_PATH + name + ".png"].
     */
    private void setPicToView() {
        if (cropBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(cropBitmap);
            bitmapList.set(position,bitmapDrawable.getBitmap());
            LogUtil.e("添加一张图片");
            bitmapList.add(((BitmapDrawable)getResources().getDrawable(R.drawable.bloodlipidlist_pluspic)).getBitmap());
            photoId.add(NetUtils.FILE_PATH + pictureName + ".png");

            gridviewAdapter.setList(bitmapList);
            gridviewAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(gv_photo);
        }
    }

    /**
     * Entries without "http:" are treated as local files and collected into photoIdUpdate in grid
     * order. Those entries are uploaded in sequence and their returned ids gathered in
     * photoId_return, which is cleared first so a retried save starts empty.
     */
    private void savePhoto(){
        MyHandler.getInstance().sendEmptyMessage(0);
        // Both HTTP singletons report back to this activity, so these registrations must come
        // before any request is sent.
        MedicalSymptoms.getInstance().setHttpInterface(this);
        Medicalhistory.getInstance().setHttpInterface_photo(this);

        photoId_return.clear();
        photoIdUpdate = new ArrayList<String>();

        for (String Id : photoId){
            if (!Id.contains("http:")){
                photoIdUpdate.add(Id);
            }
        }

        // With nothing to upload, the form goes out at once with an empty picture list.
        if (photoIdUpdate == null || photoIdUpdate.isEmpty()){//没有照片传入服务器，直接提交数据
            saveData();
        }else{//还有照片需要上传，先上传图片
            // Starts the chain at index 0; onSuccessPhoto sends each following index.
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(0), 0);
        }
    }

    /**
     * The model class shares a simple name with the HTTP sender, hence the full name. Its pictures
     * field comes from photoId_return, so it holds only ids returned by this save's uploads.
     */
    private void saveData(){
        com.mimero.healthrecord.model.MedicalSymptoms medicalSymptoms = new com.mimero.healthrecord.model.MedicalSymptoms();
        medicalSymptoms.setDescription(edt_description.getText().toString());
        medicalSymptoms.setName(tv_name.getText().toString());
        medicalSymptoms.setPictures(Tools.getInstance().list2Array_String(photoId_return));
        LogUtil.e("medicalSymptoms="+medicalSymptoms.toString());

        Gson gson = new Gson();
        MedicalSymptoms.getInstance().sendMedicalSymptomsData(gson.toJson(medicalSymptoms));
    }

    @Override
    public void msgTakePhoto(Intent intent, int code) {
        startActivityForResult(intent,code);
    }

    @Override
    public void msgTakePic(Intent intent, int code) {
        startActivityForResult(intent, code);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.usercenter_save:
                MyHandler.getInstance().sendEmptyMessage(0);
                savePhoto();
                break;
            case R.id.medicalhistory_input_name:
                // The wheel dialog writes its selection into tv_name.
                showSymptoms(tv_name);
                break;
            case R.id.add_symptoms_return:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String result, int type) {
        // Stores the server response locally, then blocks the calling thread for 500 ms before
        // sending message 1 and closing the screen.
        MedicalSymptoms_Data.getInstance().saveMedicalSymptomsData(result);
        SystemClock.sleep(500);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onError(Throwable ex) {
        // Sends only message 1, leaving the activity open with its form and photos intact.
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the attach in onCreate so Photo stops calling back into this finished activity.
        Photo.getInstance().getTakeSubject().detach(this);
    }

    @Override
    public void onSuccessPhoto(String result, int type, int position) {
        String photoId = Tools.getInstance().getPhotoId(result);
        LogUtil.e("提交照片返回的Id＝" + photoId);
        photoId_return.add(photoId);
        if (position < photoIdUpdate.size() - 1){//如果没有到最后一个图片
            LogUtil.e("还有要上传的图片，继续上传图片");
            Medicalhistory.getInstance().sendMedicalHistoryPhoto(photoIdUpdate.get(position+1), position + 1);
        }else{//所有的图片都上传了，需要将数据也上传
            LogUtil.e("没有图片上传了，需要上传数据了");
            for (String Id : photoId_return){
                LogUtil.e("便利服务器返回的照片ID="+Id);
            }
            saveData();
        }
    }

    @Override
    public void onCancelledPhoto() {

    }

    @Override
    public void onErrorPhoto(Throwable ex) {
        // Sends message 1 only; the remaining uploads and saveData are not run.
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    /**
     * Shows the symptoms array on a wheel; confirming reads the wheel's current item at that
     * moment into textView, and cancelling leaves it unchanged.
     */
    private void showSymptoms(final TextView textView){
        //设置内容
        View dialogView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheelview_gender, null);
        final WheelView wv_gender = (WheelView) dialogView.findViewById(R.id.gender);
        wv_gender.setAdapter(new ArrayWheelAdapter<String>(symptoms));
        wv_gender.TEXT_SIZE = 50;

        new AlertDialog.Builder(this).setTitle("请选择").setView(dialogView)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String result = wv_gender.getAdapter().getItem(wv_gender.getCurrentItem());
                        textView.setText(result);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
