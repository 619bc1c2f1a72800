/*
 * Shows and edits the signed-in user's profile: photo, name, birthday, gender, height, weight,
 * blood type, address and email. onCreate registers this activity as the HTTP callback and asks
 * for the profile; the type 17 reply is parsed into userInfo, and the handler copies it into the
 * views. Saving first uploads a newly cropped photo if there is one. The type 8 reply passes the
 * photo id to saveData, which writes the views back into userInfo and sends it as JSON. The type
 * 18 reply shows a success dialog. Photo capture runs through the Photo observer callbacks, a crop
 * activity and onActivityResult.
 */
package com.mimero.healthrecord.controler;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.ImageTools;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.observer.camera.MsgObserver;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.servicelayer.database.UserInfo_Data;
import com.mimero.healthrecord.servicelayer.http.BloodLipid;
import com.mimero.healthrecord.servicelayer.http.PictureDownload;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.CircleImageView;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 用户信息
 */
public class UserInfo extends Activity implements
        OnClickListener,HttpInterface,MsgObserver {

    private CircleImageView img_photo;
    private EditText edt_name;
    private TextView tv_birthday, edt_height, edt_weight, tv_blood;
    private EditText edt_address,edt_email;
    private ImageView img_male, img_female;
    private WheelMain wheelMain;
    /**
     * 0 means male and 1 means female. It is set from the loaded profile in the handler, flipped
     * by changeGender, and turned back into a gender string in saveData.
     */
    private int sex = 0;//性别

    /**
     * Entries shown by the single-wheel picker for the blood type field.
     */
    private String[] blood = new String[]{"A", "B", "AB", "O"};
    /**
     * Digit entries for the tens, ones and tenths wheels in initWidget.
     */
    private final String[] ge = new String[]{"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9"};

    /**
     * The hundreds wheel offers only 0 or 1, so the height and weight pickers cover 0.0 to 199.9.
     */
    private final String[] bai = new String[]{"0", "1"};
    private RelativeLayout rel_save;
    /**
     * Stays empty until a cropped photo is saved to storage. savePhoto uses this emptiness to
     * choose between uploading first and submitting directly.
     */
    private String pictureName = "";
    /**
     * Never changed in this class, so the birthday picker always uses the date-only wheel.
     */
    private boolean hasTime = false;
    /**
     * Holds the latest cropped bitmap. It is written before setPicToView reads it.
     */
    private Bitmap cropBitmap;
    /**
     * Uses the same pattern that JudgeDate checks, so parse only runs on text that already
     * matched.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ImageOptions imageOptions;
    /**
     * Stays null until the type 17 reply is parsed. saveData writes into this object and
     * serializes it, so saving depends on the load having completed.
     */
    private com.mimero.healthrecord.model.UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_userinfo);
        // Must run before getUserInfo, because getUserInfo immediately sends message 0 through
        // this handler manager to show the loading dialog.
        MyHandler.getInstance().initContext(this);//初始化handler管理类
        // Registers this activity so the picker's choice comes back through msgTakePhoto or
        // msgTakePic.
        Photo.getInstance().getTakeSubject().attach(this);//添加监视对象
        initView();

        getUserInfo();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        img_photo = (CircleImageView) findViewById(R.id.user_userinfo_photo);//头像
        edt_name = (EditText) findViewById(R.id.userinfo_baseinfo_name_value);//姓名
        tv_birthday = (TextView) findViewById(R.id.userinfo_baseinfo_birthday_value);//生日

        img_male = (ImageView) findViewById(R.id.userinfo_info_sex_male_pic);//男
        img_female = (ImageView) findViewById(R.id.userinfo_info_sex_female_pic);//女

        edt_height = (TextView) findViewById(R.id.userinfo_info_height_value);//身高
        edt_weight = (TextView) findViewById(R.id.userinfo_info_weight_value);//体重
        tv_blood = (TextView) findViewById(R.id.userinfo_info_blood_value);//血型
        edt_address = (EditText) findViewById(R.id.userinfo_address_value);//地址
        edt_email = (EditText) findViewById(R.id.userinfo_address_email_value);//邮箱
        rel_save = (RelativeLayout) findViewById(R.id.userinfo_save);//完成

        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
        edt_height.setOnClickListener(this);
        edt_weight.setOnClickListener(this);

        img_photo.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        img_male.setOnClickListener(this);
        img_female.setOnClickListener(this);
        tv_blood.setOnClickListener(this);
        rel_save.setOnClickListener(this);

        //初始化图片控件
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setCrop(true)
                // 加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.bloodlipidlist_addpic)
                .build();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Message 0 opens the loading dialog. The type 17 branch of onSuccess closes it with
        // message 1.
        MyHandler.getInstance().sendEmptyMessage(0);//显示对话框
        // The callback is set before the request is issued so that the reply is delivered to this
        // activity's onSuccess with type 17.
        com.mimero.healthrecord.servicelayer.http.UserInfo.getInstance().setHttpInterface(this);
        com.mimero.healthrecord.servicelayer.http.UserInfo.getInstance().getUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_bloodpressure_return://返回
                finish();
                break;
            case R.id.user_userinfo_photo://头像
                // The picker dialog does not return a result here. The chosen intent arrives later
                // through the MsgObserver callbacks.
                Photo.getInstance().showPicturePicker(UserInfo.this);//弹框，让用户自己选取是拍照和选择图片
                break;
            case R.id.userinfo_baseinfo_birthday_value://生日
                //时间控件
                View timepickerview = LayoutInflater.from(UserInfo.this).inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(UserInfo.this);
                wheelMain = new WheelMain(timepickerview, hasTime);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = tv_birthday.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // Text that is not a valid yyyy-MM-dd date is not parsed, so the calendar keeps
                // the current date as the picker's starting value.
                if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based and are passed through unchanged to WheelMain.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                // hasTime is always false here, so only year, month and day reach the picker.
                if (hasTime) {
                    wheelMain.initDateTimePicker(year, month, day, hour, min);
                } else {
                    wheelMain.initDateTimePicker(year, month, day);
                }
                new AlertDialog.Builder(UserInfo.this)
                        .setTitle("选择时间").setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button writes back. saveData later converts
                                // this text with String2TS_day.
                                tv_birthday.setText(wheelMain.getTime());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.userinfo_info_sex_male_pic://男
                // The tap only has an effect when the other gender is selected, so tapping the
                // option that is already chosen leaves sex as it is.
                if (1 == sex) {//当前是女
                    changeGender();
                }
                break;
            case R.id.userinfo_info_sex_female_pic://女
                if (sex == 0) {//当前是男
                    changeGender();
                }
                break;
            case R.id.userinfo_info_height_value://身高
                // Height and weight are chosen with digit wheels rather than typed, so their text
                // always has the format initWidget and saveData parse.
                initWidget(edt_height, "身高");//数据选择
                break;
            case R.id.userinfo_info_weight_value://体重
                initWidget(edt_weight, "体重");//数据选择
                break;
            case R.id.userinfo_info_blood_value://血型
                // Reuses the generic single-wheel picker with the four blood type entries.
                SetGenderByWheel(blood, tv_blood);//选择血型
                break;
            case R.id.userinfo_save://完成
                // Saving always starts with the photo step. saveData runs either directly or after
                // the upload reply. Without a loaded profile there is nothing to save into.
                if (userInfo != null) {
                    savePhoto();//先保存照片
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities are ignored, so the previous photo and pictureName stay
        // in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Photo.TAKE_PICTURE://调用相机返回
                    // The camera wrote to a known uri, so cropping reads from and writes to that
                    // same uri, and request code 2 routes the result to the branch below.
                    startPhotoZoom(Photo.getInstance().getImageUri_Camera(), Photo.REQUE_CODE_CROP_CAMERA);
                    break;
                case Photo.CHOOSE_PICTURE:// 调用图库返回
                    // A gallery result carries its image uri in the intent. The crop reads it and
                    // writes to the app's own file that Photo keeps, which case 3 reads back.
                    startPhotoZoom(data.getData(), Photo.REQUE_CODE_CROP_PICTURE);
                    break;
                case Photo.REQUE_CODE_CROP_CAMERA:// 调用相机拍照后的裁剪返回
                    if (Photo.getInstance().getImageUri_Camera() != null) {
                        Bitmap cropBitmap_camera = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Camera(), this);
                        if (cropBitmap_camera != null) {
                            cropBitmap = cropBitmap_camera;
                            //把获取到的图片用时间命名，存储到sd卡上
                            pictureName = String.valueOf(System.currentTimeMillis() / 1000);
                            ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
                            setPicToView();//显示图片
                        }
                    }
                    break;
                case Photo.REQUE_CODE_CROP_PICTURE:// 读取相册图片后裁剪返回
                    if (Photo.getInstance().getImageUri_Picture() != null) {
                        Bitmap cropBitmap_picture = Photo.getInstance().getBitmapFromUri(Photo.getInstance().getImageUri_Picture(), this);
                        if (cropBitmap_picture != null) {
                            cropBitmap = cropBitmap_picture;
                            //把获取到的图片用时间命名，存储到sd卡上
                            pictureName = String.valueOf(System.currentTimeMillis() / 1000);
                            ImageTools.savePhotoToSDCard(cropBitmap, NetUtils.FILE_PATH, pictureName);
                            setPicToView();//显示图片
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 用于裁剪
     *
     * @param uri
     * @param REQUE_CODE_CROP
     */
    public void startPhotoZoom(Uri uri, int REQUE_CODE_CROP) {
        // Pixel width and height requested for the square crop output.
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
        intent.putExtra("noFaceDetection", true); // no face detection
        // A camera crop is written over the input uri, a gallery crop to the app's own file, and
        // return-data is false, so onActivityResult reads the result back from that uri rather
        // than from the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == Photo.REQUE_CODE_CROP_PICTURE ? Photo.getInstance().getImageUri_Picture() : uri);
        intent.putExtra("return-data", false);
        // The request code passed in (2 for camera, 3 for gallery) selects the onActivityResult
        // branch that loads the cropped image.
        startActivityForResult(intent, REQUE_CODE_CROP);
    }

    /**
     * 设置图片到ImageView
     */
    private void setPicToView() {
        // Does nothing when no crop has been loaded yet.
        if (cropBitmap != null) {
            @SuppressWarnings("deprecation")
            Drawable drawable = new BitmapDrawable(cropBitmap);
            img_photo.setImageDrawable(drawable);
        }
    }

    /**
     * wheelview方式进行选择的设定
     *
     * @param adapterData 需要填充的数组内容
     * @param txtView     更新值
     */
    public void SetGenderByWheel(String[] adapterData, final TextView txtView) {
        // A generic one-column wheel dialog. The chosen entry's text replaces txtView's text only
        // when confirmed.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheelview_gender, null);
        final WheelView wv_gender = (WheelView) view.findViewById(R.id.gender);
        wv_gender.setAdapter(new ArrayWheelAdapter<String>(adapterData));
        wv_gender.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        new AlertDialog.Builder(UserInfo.this).setTitle("请选择").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the entry at the wheel's current index from the same adapter that was
                // filled from adapterData.
                String result = wv_gender.getAdapter().getItem(wv_gender.getCurrentItem());
                txtView.setText(result);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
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
        // The type code tells which request replied. Type 8 is the photo upload, 18 is the profile
        // submit and 17 is the profile load.
        switch (type) {
            case CustomApplication.ADD_BLOODLIPID_PHOTO://提交个人信息照片返回
                LogUtil.e("提交个人信息照片＝" + result);
                // Takes the server photo id out of the upload reply and continues the save chain
                // with it, so the profile is only submitted after the photo upload answers.
                saveData(Tools.getInstance().getPhotoId(result));
                break;
            case CustomApplication.ADD_USERINFO://提交个人信息返回
                // Closes the loading dialog opened in savePhoto. The activity's own handler then
                // shows the success dialog.
                MyHandler.getInstance().sendEmptyMessage(1);//关闭对话框
                handler.sendEmptyMessage(1);
                LogUtil.e("提交个人信息返回＝" + result);
                break;
            case CustomApplication.GET_USERINFO://获取个人信息返回
                // The parsed result may be null; the handler's message 0 branch checks for that
                // before filling any view.
                userInfo = UserInfo_Data.getInstance().getUserInfo_data(result);//解析json
                // UI updates are posted to the handler, which was created with the activity and so
                // runs on the main thread.
                handler.sendEmptyMessage(0);
                MyHandler.getInstance().sendEmptyMessage(1);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Photo.getInstance().getTakeSubject().detach(this);
    }

    @Override
    public void msgTakePhoto(Intent intent, int code) {
        // Photo calls this back with the camera intent. Launching it for result makes the photo
        // return through onActivityResult under the given code.
        startActivityForResult(intent, code);
    }

    @Override
    public void msgTakePic(Intent intent, int code) {
        // Same as msgTakePhoto, but for the gallery intent, whose data carries the picked image
        // uri.
        startActivityForResult(intent, code);
    }

    /**
     * 照片地址转换
     *
     * @param url
     * @return
     */
    private String getImgSrcList(String url) {
        // The stored token is expected to contain a space; only the part after the first space is
        // used.
        String token = SharedPreferences.getInstance().ReadData("token").split(" ")[1];
        // Builds the photo download address by appending the picture id and an access_token query
        // parameter to the base photo URL.
        return HttpUrl.getInstance().getHttpUrl_getPhoto() + url + "?access_token=" + token;
    }

    /**
     * 切换性别
     */
    private void changeGender() {
        // Flips sex and swaps the two backgrounds, so the selected drawable always marks the
        // current value.
        switch (sex) {
            case 0://男-》女
                sex = 1;
                img_male.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_unselecet));
                img_female.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_selected));
                break;
            case 1://女》男
                sex = 0;
                img_male.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_selected));
                img_female.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_unselecet));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化性别
     */
    private void initGender() {
        // Only redraws the backgrounds for the current sex without changing it. It is used after
        // loading, where sex was set directly.
        switch (sex) {
            case 0://男
                img_male.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_selected));
                img_female.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_unselecet));
                break;
            case 1://女
                img_male.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_unselecet));
                img_female.setBackground(getResources().getDrawable(R.drawable.userinfo_info_sex_selected));
                break;
            default:
                break;
        }
    }

    /**
     * 有新照片时先上传照片，否则直接提交数据
     */
    private void savePhoto() {
        // With no new crop, the chain skips the upload and submits with an empty photo id.
        if(pictureName.equals("")){
            saveData("");
        }else{
            MyHandler.getInstance().sendEmptyMessage(0);
            BloodLipid.getInstance().setHttpInterface(this);
            // Uploads the saved file, and the reply comes back as type 8. The ".png" suffix is
            // appended here to pictureName.
            BloodLipid.getInstance().sendBloodLipidPhoto(NetUtils.FILE_PATH + pictureName + ".png");
        }

    }

    /**
     * 传输数据
     */
    private void saveData(String photoId) {
        // An empty id leaves the picture id that came with the loaded profile unchanged.
        if(!photoId.equals("")){
            userInfo.setPictureID(photoId);//图片id
        }

        userInfo.setName(edt_name.getText().toString());//姓名
        userInfo.setBirthday(DateFormate.getInstance().String2TS_day(tv_birthday.getText().toString()));//出生日期
        if (sex == 0) {
            userInfo.setGender("男");//性别
        } else {
            userInfo.setGender("女");//性别
        }
        // Both fields must hold numeric text at this point, such as the loaded value or a wheel
        // result like "172.5".
        userInfo.setHeight(Float.parseFloat(edt_height.getText().toString()));//身高
        userInfo.setWeight(Float.parseFloat(edt_weight.getText().toString()));//体重
        userInfo.setBloodType(tv_blood.getText().toString());//血型
        userInfo.setAddress(edt_address.getText().toString());//地址
        userInfo.setEmail(edt_email.getText().toString());//email
        Gson gson = new Gson();
        // The whole userInfo object, including fields this screen does not show, is serialized and
        // sent. The reply arrives as type 18.
        com.mimero.healthrecord.servicelayer.http.UserInfo.getInstance().sendUserInfo(gson.toJson(userInfo));
    }

    /**
     * 初始化选择器
     */
    private void initWidget(final TextView textview, String title) {
        // Splits the current value into wheel positions. For example, 172.5 gives hundreds 1, tens
        // (172.5-100)/10 = 7, ones 172.5-100-70 = 2 and tenths 1725 % 10 = 5. The field must
        // already hold numeric text.
        float value = Float.parseFloat(textview.getText().toString());
        final int bai_int = (int) (value / 100);
        int shi_int = (int) ((value - bai_int * 100) / 10);
        int ge_int = (int) (value - bai_int * 100 - shi_int * 10);
        // 小数点后一位
        int xiao_int = (int) (value * 10 % 10);

        View dayview = LayoutInflater.from(UserInfo.this)
                .inflate(R.layout.view_weight_inout_wheel, null);
        WheelView wv_bai = (WheelView) dayview.findViewById(R.id.bai);
        wv_bai.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        WheelView wv_shi = (WheelView) dayview.findViewById(R.id.shi);
        wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        WheelView wv_ge = (WheelView) dayview.findViewById(R.id.ge);
        wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        WheelView wv_point = (WheelView) dayview.findViewById(R.id.point);
        wv_point.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        WheelView wv_dom = (WheelView) dayview.findViewById(R.id.dom);
        wv_dom.TEXT_SIZE = DensityUtil.dip2px(20);//设置字体大小
        // The hundreds wheel uses the two-entry array, and the tens, ones and tenths wheels use
        // the ten digits. The point wheel has a single "." entry, so it always contributes the
        // decimal point.
        wv_bai.setAdapter(new ArrayWheelAdapter<String>(bai));
        wv_shi.setAdapter(new ArrayWheelAdapter<String>(ge));
        wv_ge.setAdapter(new ArrayWheelAdapter<String>(ge));
        wv_point.setAdapter(new ArrayWheelAdapter<String>(new String[]{"."}));
        wv_dom.setAdapter(new ArrayWheelAdapter<String>(ge));
        // Each index equals its digit, because the arrays list the digits in order starting from
        // 0.
        wv_bai.setCurrentItem(bai_int);
        wv_shi.setCurrentItem(shi_int);
        wv_ge.setCurrentItem(ge_int);
        wv_dom.setCurrentItem(xiao_int);
        new AlertDialog.Builder(UserInfo.this)
                .setTitle("输入" + title).setView(dayview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String result;
                        int bai = Integer.parseInt(wv_bai.getAdapter().getItem(wv_bai.getCurrentItem()));
                        // A hundreds digit of 0 is dropped, so the wheels 0,6,5,.,3 give "65.3"
                        // rather than "065.3". With hundreds 1, the int is concatenated as text,
                        // for example "172.5".
                        if (bai == 0) {
                            result = wv_shi.getAdapter().getItem(wv_shi.getCurrentItem()) +
                                    wv_ge.getAdapter().getItem(wv_ge.getCurrentItem()) +
                                    wv_point.getAdapter().getItem(wv_point.getCurrentItem()) +
                                    wv_dom.getAdapter().getItem(wv_dom.getCurrentItem());
                        } else {
                            result = bai +
                                    wv_shi.getAdapter().getItem(wv_shi.getCurrentItem()) +
                                    wv_ge.getAdapter().getItem(wv_ge.getCurrentItem()) +
                                    wv_point.getAdapter().getItem(wv_point.getCurrentItem()) +
                                    wv_dom.getAdapter().getItem(wv_dom.getCurrentItem());
                        }
                        // All wheels at zero give "00.0", which is refused: a toast asks the user
                        // to choose again and the old text stays.
                        if (result.equals("00.0")) {
                            Toast.makeText(x.app(), "选择的数据无效，请重新选择", Toast.LENGTH_LONG).show();
                        } else {
                            textview.setText(result);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://加载数据
                    // Each view is only overwritten when the loaded field is present and
                    // non-empty, so the layout defaults stay for missing values.
                    if (userInfo != null) {
                        // 姓名，生日，性别，身高，体重，血型，地址,照片
                        if (userInfo.getPictureID() != null && !userInfo.getPictureID().equals("")) {
                            //设置图片
                            x.image().bind(img_photo, getImgSrcList(userInfo.getPictureID()), imageOptions);
                            //再用异步的方式进行图片的下载
                            PictureDownload.getInstance().downPic(userInfo.getPictureID());
                        }
                        if (userInfo.getName() != null && !userInfo.getName().equals("")) {
                            edt_name.setText(userInfo.getName());
                        }
                        // A missing birthday falls back to today's date, so the birthday picker
                        // always starts from a parseable value.
                        if (userInfo.getBirthday() != null) {
                            tv_birthday.setText(DateFormate.getInstance().TS2String_day(userInfo.getBirthday()));
                        } else {
                            tv_birthday.setText(DateFormate.getInstance().TS2String_day(System.currentTimeMillis()));
                        }
                        // Any gender string other than the male one maps to 1, and a missing one
                        // maps to 0.
                        if (userInfo.getGender() != null && !userInfo.getGender().equals("")) {
                            if (userInfo.getGender().equals("男")) {
                                sex = 0;
                            } else {
                                sex = 1;
                            }
                        } else {
                            sex = 0;
                        }
                        initGender();//初始化性别
                        // Zero is treated as unset. A present value is shown through Float's
                        // string form, for example 172.5 as "172.5", which initWidget and saveData
                        // can parse again.
                        if (userInfo.getHeight()!=null && userInfo.getHeight() != 0) {
                            edt_height.setText(userInfo.getHeight() + "");
                        }
                        if (userInfo.getWeight()!=null && userInfo.getWeight() != 0) {
                            edt_weight.setText(userInfo.getWeight() + "");
                        }
                        if (userInfo.getBloodType() != null && !userInfo.getBloodType().equals("")) {
                            tv_blood.setText(userInfo.getBloodType());
                        }
                        if (userInfo.getAddress() != null && !userInfo.getAddress().equals("")) {
                            edt_address.setText(userInfo.getAddress());
                        }
                        if(userInfo.getEmail()!=null && !userInfo.getEmail().equals("")){
                            edt_email.setText(userInfo.getEmail());
                        }
                    }
                    break;
                case 1://修改成功
                    // Reached through message 1 from the type 18 reply. The dialog has only a
                    // dismiss button and does not close the activity.
                    new AlertDialog.Builder(UserInfo.this)
                            .setTitle("修改成功").setMessage("修改个人信息成功！")
                            .setNegativeButton("确定", null)
                            .show();
                    break;
            }
        }
    };



}
