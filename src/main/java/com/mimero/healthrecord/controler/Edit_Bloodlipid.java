/*
 * Lets the user edit one stored blood lipid record: onCreate reads its id from the launching
 * Intent, initData loads the record into read-only text fields, and tapping a field opens a
 * digit-wheel or date dialog that writes back into that field. The picture button takes, crops and
 * shows a photo through the shared Photo helper, which calls back here through MsgObserver. The
 * Photo subject is attached in onCreate and detached in onDestroy. Saving runs savePhoto, which
 * may upload a new photo first; onSuccess then calls saveData with the returned id, and a
 * successful edit response stores the record locally and closes the screen.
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
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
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
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Activity that is its own click listener, its own observer for Photo's camera and gallery
 * Intents, and its own HttpInterface. Server replies therefore come back through onSuccess and
 * onError on this instance.
 */
public class Edit_Bloodlipid extends Activity implements View.OnClickListener,
        MsgObserver, HttpInterface {
    /**
     * Record loaded in initData and changed in place by saveData before it is serialized. It must
     * be non-null before any save.
     */
    private BloodLipid bloodLipid;
    private WheelMain wheelMain;
    /**
     * Only ever false here, so the date dialog shows day, month and year wheels and no hour or
     * minute wheels.
     */
    private boolean hasTime = false;
    /**
     * Same pattern as the JudgeDate.isDate check, so any text that passes the check also parses.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 血脂表
    private Bitmap cropBitmap;
    /**
     * Set only after a successful crop, to the crop time in whole seconds. It names the saved file
     * that savePhoto later uploads.
     */
    private String pictureName;
    /**
     * Three states. Empty means no picture. Text containing "http:" means the stored remote
     * picture is unchanged. Any other text is a local name from a new crop.
     */
    private String pictureId = "";
    private ImageView img_bloodlipid_addpic;
    private TextView tv_testime;
    private TextView edt_bloodlipidlist_cholesterol_value;
    private TextView edt_bloodlipidlist_triglyceride_value;
    private TextView edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value;
    private TextView edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value;
    private TextView edt_bloodlipidlist_lipoprotein_value;
    private TextView edt_add_bloodlipid_lipid_containing_proteinAI_value;
    private TextView edt_bloodlipidlist_lipid_containing_proteinB_value;// 血脂编辑
    /**
     * Digit labels shared by the three digit wheels. Index equals digit, so setCurrentItem(d)
     * shows d.
     */
    private final String[] ge = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler needs this Activity as its context before any message is sent from savePhoto
        // or the HTTP callbacks.
        MyHandler.getInstance().initContext(this);
        setContentView(R.layout.view_edit_lipid);
        // The launcher must put a Bundle extra "lipidId" that holds a long "lipidId". Without it,
        // getLong on a null bundle throws.
        Bundle myBundle = this.getIntent().getBundleExtra("lipidId");
        long lipidId = myBundle.getLong("lipidId");
        LogUtil.e("lipidId=" + lipidId);
        // Registers for camera and gallery Intents from Photo. The matching detach in onDestroy
        // keeps the subject from holding a closed Activity.
        Photo.getInstance().getTakeSubject().attach(Edit_Bloodlipid.this);
        // Views must be bound first, because initData writes the record's values into them.
        initView();
        initData(lipidId);
    }

    private void initView() {
        img_bloodlipid_addpic = (ImageView) findViewById(R.id.add_bloodlipid_addpic);
        img_bloodlipid_addpic.setOnClickListener(this);
        findViewById(R.id.add_bloodlipid_save).setOnClickListener(this);

        tv_testime = (TextView) findViewById(R.id.add_weight_testime_tv);
        // Default of today, which initData overwrites with the record's check time when the record
        // exists.
        tv_testime.setText(DateFormate.getInstance().TS2String_day(
                System.currentTimeMillis()));
        tv_testime.setOnClickListener(this);
        edt_bloodlipidlist_cholesterol_value = (TextView) findViewById(R.id.bloodlipidlist_cholesterol_value);
        edt_bloodlipidlist_cholesterol_value.setOnClickListener(this);
        edt_bloodlipidlist_triglyceride_value = (TextView) findViewById(R.id.bloodlipidlist_triglyceride_value);
        edt_bloodlipidlist_triglyceride_value.setOnClickListener(this);
        edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value = (TextView) findViewById(R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_value);
        edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value
                .setOnClickListener(this);
        edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value = (TextView) findViewById(R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_value);
        edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value
                .setOnClickListener(this);
        edt_bloodlipidlist_lipoprotein_value = (TextView) findViewById(R.id.bloodlipidlist_lipoprotein_value);
        edt_bloodlipidlist_lipoprotein_value.setOnClickListener(this);
        edt_add_bloodlipid_lipid_containing_proteinAI_value = (TextView) findViewById(R.id.add_bloodlipid_lipid_containing_proteinAI_value);
        edt_add_bloodlipid_lipid_containing_proteinAI_value
                .setOnClickListener(this);
        edt_bloodlipidlist_lipid_containing_proteinB_value = (TextView) findViewById(R.id.bloodlipidlist_lipid_containing_proteinB_value);
        edt_bloodlipidlist_lipid_containing_proteinB_value
                .setOnClickListener(this);
        findViewById(R.id.add_bloodlipid_return).setOnClickListener(this);
    }

    private void initData(long lipidId) {
        // When no record has this id, there is nothing to edit and the screen closes.
        bloodLipid = BloodLipid_Data.getInstance().getBloodLipidbyId(lipidId);
        if (bloodLipid != null) {
            tv_testime.setText(DateFormate.getInstance().TS2String_day(
                    bloodLipid.getCheckTime()));
            edt_bloodlipidlist_cholesterol_value.setText(bloodLipid
                    .getCholesterol());
            edt_bloodlipidlist_triglyceride_value.setText(bloodLipid
                    .getGlycerinThreeGreases());
            edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value
                    .setText(bloodLipid.getHighCholesterol());
            edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value
                    .setText(bloodLipid.getLowCholesterol());
            edt_bloodlipidlist_lipoprotein_value.setText(bloodLipid
                    .getLipoprotein());
            edt_add_bloodlipid_lipid_containing_proteinAI_value
                    .setText(bloodLipid.getProteinAI());
            edt_bloodlipidlist_lipid_containing_proteinB_value
                    .setText(bloodLipid.getProteinB());
            String[] picId = bloodLipid.getBloodfatPics();
            // Only the first picture id is used. A null, empty or blank first entry leaves
            // pictureId empty, so the button behaves as "add picture".
            if (picId != null && picId.length > 0 && !picId[0].equals("")) {
                pictureId = ImageTools.getInstance().getImgUrl(picId[0]);
                Bitmap bit = ImageTools.getInstance().getImgSrc_Bitmap(
                        bloodLipid.getBloodfatPics()[0]);
                if (bit != null) {
                    // The stored picture goes into the background. The delete dialog resets that
                    // same background to the add-picture drawable.
                    img_bloodlipid_addpic.setBackground(new BitmapDrawable(bit));
                }
            }
        } else {
            finish();
        }
        img_bloodlipid_addpic.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false when there is no picture leaves the long press unconsumed.
                // Returning true after showing the dialog consumes it.
                if (pictureId.equals("")) {
                    return false;
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(
                            Edit_Bloodlipid.this)
                            .setTitle("删除提示框")
                            .setMessage("确认删除该图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Clearing pictureId makes savePhoto take its empty
                                            // branch, which calls saveData("") and so sets the
                                            // record's pictures to null.
                                            pictureId = "";
                                            img_bloodlipid_addpic
                                                    .setBackground(getResources()
                                                            .getDrawable(
                                                                    R.drawable.bloodlipidlist_addpic));
                                        }
                                    }).setNegativeButton("取消", null).show();
                    return true;
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_bloodlipid_return:
            finish();
            break;
        case R.id.add_weight_testime_tv:
            String time =tv_testime.getText().toString() ;
            LayoutInflater inflater =  LayoutInflater.from(this);
            View timepickerview = inflater.inflate(R.layout.timepicker, null);
            ScreenInfo screenInfo = new ScreenInfo(this);
            wheelMain = new WheelMain(timepickerview, hasTime);
            wheelMain.screenheight = screenInfo.getHeight();
            Calendar calendar = Calendar.getInstance();
            // If the shown text does not match "yyyy-MM-dd", the calendar stays at the current
            // time and the picker opens on today.
            if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                try {
                    calendar.setTime(dateFormat.parse(time));
                } catch (ParseException e) {
                e.printStackTrace();
                }
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            // Calendar.MONTH is zero-based (March gives 2) and is passed to the picker unchanged.
            if (hasTime) {
                wheelMain.initDateTimePicker(year, month, day, hour, min);
            } else {
                wheelMain.initDateTimePicker(year, month, day);
            }
            
            new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Replaces the shown date with the picker's text. saveData later converts that
                    // text back to a timestamp with String2TS_day.
                    tv_testime.setText(wheelMain.getTime());
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            }).show();
            break;
        case R.id.bloodlipidlist_cholesterol_value:
            initWidget(edt_bloodlipidlist_cholesterol_value, "胆固醇");
            break;
        case R.id.bloodlipidlist_triglyceride_value:
            initWidget(edt_bloodlipidlist_triglyceride_value, "甘油三脂");
            break;
        case R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_value:
            initWidget(edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value, "高密度脂蛋白胆固醇");
            break;
        case R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_value:
            initWidget(edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value, "低密度脂蛋白胆固醇");
            break;
        case R.id.bloodlipidlist_lipoprotein_value:
            initWidget(edt_bloodlipidlist_lipoprotein_value, "脂蛋白");
            break;
        case R.id.add_bloodlipid_lipid_containing_proteinAI_value:
            initWidget(edt_add_bloodlipid_lipid_containing_proteinAI_value, "载脂蛋白AI");
            break;
        case R.id.bloodlipidlist_lipid_containing_proteinB_value:
            initWidget(edt_bloodlipidlist_lipid_containing_proteinB_value, "载脂蛋白B");
            break;
        case R.id.add_bloodlipid_addpic:
                // With no picture, a tap opens the camera or gallery chooser. With a picture, it
                // shows the picture full size.
                if(pictureId.equals("")){
                    Photo.getInstance().showPicturePicker(this);
                }else{
                    String picId ;
                    // A local name is turned into its file location. A value with "http:" is
                    // already a URL and is bound as is.
                    if(!pictureId.contains("http:")){
                        picId = ImageTools.getInstance().getImgSDUrl(pictureId);
                    }else{
                        picId = pictureId;
                    }
                    AlertDialog myDialog = new AlertDialog.Builder(this).create();
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.view_show_picdetile, null);
                    myDialog.setView(layout);
                    myDialog.show();
                    // The dialog's layout is attached when it is shown, so the ImageView is looked
                    // up only after show().
                    ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
                    x.image().bind(photoDetile, picId,
                            ImageTools.getImageOptions_big());
                }
            break;
        case R.id.add_bloodlipid_save:
            savePhoto();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop leaves pictureId and pictureName as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case Photo.TAKE_PICTURE:// CAMERA
                // Step one of a two-step flow. Each pick result starts a crop, and the crop's own
                // request code brings control back here to load the cropped image.
                startPhotoZoom(Photo.getInstance().getImageUri_Camera(),
                        Photo.REQUE_CODE_CROP_CAMERA);
                break;
            case Photo.CHOOSE_PICTURE:// PICTURE
                // The crop reads the gallery Uri and writes to the app's own file that Photo keeps,
                // which request 3 reads back after the crop returns.
                startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                break;
            case Photo.REQUE_CODE_CROP_CAMERA:// crop of camera photo
                if (Photo.getInstance().getImageUri_Camera() != null) {
                    Bitmap cropBitmap_camera = Photo.getInstance()
                            .getBitmapFromUri(
                                    Photo.getInstance().getImageUri_Camera(),
                                    this);
                    if (cropBitmap_camera != null) {
                        cropBitmap = cropBitmap_camera;
                        // Whole seconds since the epoch: a time of 1234567 ms gives the name
                        // "1234". The same name is used for the saved file and the later upload
                        // path.
                        pictureName = String.valueOf(System.currentTimeMillis()/1000);
                        com.mimero.healthrecord.camera.ImageTools.savePhotoToSDCard(cropBitmap,
                                NetUtils.FILE_PATH, pictureName);
                        // Runs only after the bitmap was saved, so pictureId points to a file that
                        // savePhoto can upload.
                        setPicToView();
                    }
                }
                break;
            case Photo.REQUE_CODE_CROP_PICTURE:// crop of gallery picture
                if (Photo.getInstance().getImageUri_Picture() != null) {
                    Bitmap cropBitmap_picture = Photo
                            .getInstance()
                            .getBitmapFromUri(
                                    Photo.getInstance().getImageUri_Picture(),
                                    this);
                    if (cropBitmap_picture != null) {
                        cropBitmap = cropBitmap_picture;
                        pictureName = String.valueOf(System.currentTimeMillis()/1000);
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
     * 系统截图功能
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        // Requests a square 500 by 500 pixel JPEG crop, with a 1:1 aspect ratio and scaling up
        // allowed for smaller images.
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
        intent.putExtra("noFaceDetection", true);
        // A camera crop is written back to the source Uri, a gallery crop to the app's own file,
        // with "return-data" false. That is why the crop results reload the bitmap from that Uri
        // rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    private void setPicToView() {
        if (cropBitmap != null) {
            Drawable drawable = new BitmapDrawable(cropBitmap);
            img_bloodlipid_addpic.setImageDrawable(drawable);
            // A local name with no "http:" sends savePhoto into its upload branch on the next
            // save.
            pictureId = pictureName;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    @Override
    public void msgTakePhoto(Intent intent, int code) {
        // Starting the chooser's Intent from this Activity routes its result to onActivityResult
        // with the given code as the request code.
        startActivityForResult(intent, code);
    }

    @Override
    public void msgTakePic(Intent intent, int code) {
        startActivityForResult(intent, code);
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
        switch (type) {
        case CustomApplication.ADD_BLOODLIPID_PHOTO:// photo uploaded
            // Extracts the new photo id from the upload reply, then sends the record edit with
            // that id as its only picture.
            String picId_photo = Tools.getInstance().getPhotoId(result);
            saveData(picId_photo);
            break;
        case CustomApplication.EDIT_BLOODLIPID:// record saved
            // The server's reply to the edit is stored in the local database before the screen
            // closes, so lists read the updated record.
            BloodLipid_Data.getInstance().addBloodLipid(result);
            MyHandler.getInstance().sendEmptyMessage(0x01);
            finish();
            break;
        }
    }

    private void savePhoto() {
        // Message 0x00 is sent before any request, and 0x01 is sent in onSuccess type 28 or in
        // onError. The two are paired through the same handler.
        MyHandler.getInstance().sendEmptyMessage(0x00);
        com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance()
                .setHttpInterface(this);
        // Empty means the picture was removed or never set. saveData("") clears the record's
        // picture list.
        if (pictureId.equals("")) {
            LogUtil.e("没有图片，可能是删除的");
            saveData(pictureId);
        }else if(pictureId.contains("http:")){
            LogUtil.e("说明没有动图片则直接调用数据上传");
            saveData(null);
        } else {
            if (pictureName == null || pictureName.equals("")) {
                // 上传的图片编号为空
                saveData(null);
            } else {
                LogUtil.e("pictureName=" + pictureName);
                // Upload of the cropped file. The record itself is sent only after onSuccess with
                // ADD_BLOODLIPID_PHOTO delivers the new photo id.
                com.mimero.healthrecord.servicelayer.http.BloodLipid
                        .getInstance().sendBloodLipidPhoto(
                                NetUtils.FILE_PATH + pictureName + ".png");
            }
        }
            
    }

    private void saveData(String photoId) {
        // Every field is read back from the screen text, so values left untouched are resent
        // unchanged.
        bloodLipid
                .setCheckTime(DateFormate.getInstance().String2TS_day(
                        tv_testime.getText().toString()));
        // Null keeps the current pictures, an empty string removes them, and any other id becomes
        // a one-element picture array.
        if (photoId != null) {
            if (photoId.equals("")) {
                bloodLipid.setBloodfatPics(null);
            } else {
                bloodLipid.setBloodfatPics(new String[] { photoId });
            }
        }
        bloodLipid.setCholesterol(edt_bloodlipidlist_cholesterol_value
                .getText().toString());
        bloodLipid
                .setGlycerinThreeGreases(edt_bloodlipidlist_triglyceride_value
                        .getText().toString());
        bloodLipid
                .setHighCholesterol(edt_bloodlipidlist_high_density_lipoprotein_cholesterol_value
                        .getText().toString());
        bloodLipid
                .setLowCholesterol(edt_bloodlipidlist_low_density_lipoprotein_cholesterol_value
                        .getText().toString());
        bloodLipid.setLipoprotein(edt_bloodlipidlist_lipoprotein_value
                .getText().toString());
        bloodLipid
                .setProteinAI(edt_add_bloodlipid_lipid_containing_proteinAI_value
                        .getText().toString());
        bloodLipid
                .setProteinB(edt_bloodlipidlist_lipid_containing_proteinB_value
                        .getText().toString());
        // The whole record, including fields this screen does not show, is sent as JSON. The reply
        // comes to onSuccess with EDIT_BLOODLIPID.
        Gson gson = new Gson();
        com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance()
                .editBloodLipidData(gson.toJson(bloodLipid));
    }

    private void initWidget(final TextView textview,String title) {
                
                // The field text must parse as a float. Values come from initData or from an
                // earlier confirm of this dialog.
                float value = Float.parseFloat(textview.getText().toString());

                // Splits the value into one integer digit and two decimal digits. For 2.5:
                // (int)2.5 % 10 = 2, 25 % 10 = 5 and 250 % 10 = 0, so the wheels open on 2 . 5 0.
                int shi_int = (int) value % 10;
                int ge_int = (int) (value * 10 % 10);
                int xiao_int = (int) (value * 100 % 10);
                View dayview = LayoutInflater.from(this).inflate(R.layout.view_buydurg_orderoption_day, null);

                final WheelView wv_shi = (WheelView) dayview.findViewById(R.id.country);
                wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);

                final WheelView wv_point = (WheelView) dayview.findViewById(R.id.city);
                wv_point.TEXT_SIZE = DensityUtil.dip2px(20);
                
                final WheelView wv_ge = (WheelView) dayview.findViewById(R.id.point);
                wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);                    

                final WheelView wv_xiao = (WheelView) dayview.findViewById(R.id.dom);
                wv_xiao.TEXT_SIZE = DensityUtil.dip2px(20);  
                
                // Each digit wheel offers 0 to 9, so the dialog covers 0.00 to 9.99. The middle
                // wheel holds only the decimal point.
                wv_shi.setAdapter(new ArrayWheelAdapter<String>(ge));
                wv_point.setAdapter(new ArrayWheelAdapter<String>(new String []{"."}));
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
                new AlertDialog.Builder(this).setTitle("输入" + title).setView(dayview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is built from the four wheels in display order, e.g.
                                // 3, ".", 0, 7 gives "3.07".
                                String result = wv_shi.getAdapter().getItem(wv_shi.getCurrentItem())
                                        + wv_point.getAdapter().getItem(wv_point.getCurrentItem())
                                        + wv_ge.getAdapter().getItem(wv_ge.getCurrentItem())
                                        + wv_xiao.getAdapter().getItem(wv_xiao.getCurrentItem());
                                // All-zero input is refused with a toast, and the field keeps its
                                // previous value.
                                if(result.equals("0.00")){
                                    Toast.makeText(x.app(), "选择的数据无效，请重新选择", Toast.LENGTH_LONG).show();
                                }else{
                                    textview.setText(result);
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            
        
    }

}
