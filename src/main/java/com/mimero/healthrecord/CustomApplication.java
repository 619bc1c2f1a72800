/*
 * Sets up process-wide services when the application starts: the xUtils framework, the Bugly crash
 * reporter, two singletons that keep a context, the image loader and a static database
 * configuration. The platform calls onCreate once per process before any activity starts, so
 * everything prepared here is ready for the screens. The screen constants are plain integers that
 * other classes can use to tell screens apart.
 */
package com.mimero.healthrecord;

import android.app.Application;

import com.mimero.healthrecord.tools.ImageLoaderTools;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.view.MyHandler;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.DbManager;
import org.xutils.x;

public class CustomApplication extends Application {
    /*页面定义*/
    //登陆页面
    public static final int LOGIN = 0;
    //血压页面
    public static final int BLOODPRESSURE = 1;
    //血糖页面
    public static final int BLOODGLUCOSE = 2;
    //血脂页面
    public static final int BLOODLIPID = 3;
    //体重页面
    public static final int WEIGHT = 4;
    //添加血压页面
    public static final int ADD_BLOODPRESSURE = 5;
    //添加血糖页面
    public static final int ADD_BLOODGLUCOSE = 6;
    //添加体重页面
    public static final int ADD_WEIGHT = 7;
    //添加血脂_照片页面
    public static final int ADD_BLOODLIPID_PHOTO = 8;
    //添加血脂_数据页面
    public static final int ADD_BLOODLIPID_DATA = 9;
    //添加病史_照片页面
    public static final int ADD_MEDICALHISTROY_PHOTO = 10;
    //添加病史_数据页面
    public static final int ADD_MEDICALHISTROY_DATA = 11;
    //查看病史_数据页面
    public static final int GET_MEDICALHISTORY_DATA = 12;
    //添加病例_照片页面
    public static final int ADD_MEDICALRECORD_PHOTH = 13;
    //添加病例_数据页面
    public static final int ADD_MEDICALRECORD_DATA = 14;
    //查看病例_数据页面
    public static final int GET_MEDICALRECORD_DATA = 15;
    //查看健康俱乐部页面
    public static final int GET_HEALTHCLUB = 16;
    //查看用户个人信息页面
    public static final int GET_USERINFO = 17;
    //添加用户个人信息页面
    public static final int ADD_USERINFO = 18;
    //添加个人资料脱敏
    public static final int ADD_DEPUREUSE = 19;
    //添加症状描述页面
    public static final int ADD_MEDICALSYMPTOM = 20;
    //查看症状描述页面
    public static final int GET_MEDICALSYMPTOM = 21;
    //查看基因检测信息页面
    public static final int GET_MEDICALGENETIC = 22;
    //添加基因检测信息页面
    public static final int ADD_MEDICALGENETIC = 23;
    //查看家族史信息页面
    public static final int GET_MEDICALFAMILY = 24;
    //添加家族史信息页面
    public static final int ADD_MEDICALFAMILY = 25;
    //更新血压信息页面
    public static final int EDIT_BLOODPRESSURE = 26;
    //更新血糖信息页面
    public static final int EDIT_BLOODGLUCOSE = 27;
    //更新血脂信息页面
    public static final int EDIT_BLOODLIPID = 28;
    //更新病例信息页面
    public static final int EDIT_MEDICALRECORD = 29;
    //更新病史信息页面
    public static final int EDIT_MEDICALHISTORY = 30;
    //更新症状信息页面
    public static final int EDIT_MEDICALSYMPTOMS = 31;
    //更新家族史信息页面
    public static final int EDIT_MEDICALFAMILY = 32;
    //更新基因检测信息页面
    public static final int EDIT_MEDICALGENETIC = 33;
    //获取用户sessionID页面
    public static final int GET_SESSIONID = 34;
    //获取短信验证码页面
    public static final int SEND_VERIFIDID = 35;
    //注册页面
    public static final int REGISTER = 36;
    //重置密码页面
    public static final int RESETPASSWORD = 37;
    //忘记密码页面
    public static final int FORGETPASSWORD = 38;
    //获取脱敏信息页面
    public static final int GET_DEPUREUSE = 39;
    //编辑脱敏信息页面
    public static final int EDIT_DEPUREUSE = 40;
    /**
     * Static so any class can reach the database settings without a Context; it stays null until
     * onCreate has assigned it.
     */
    public static DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialised with the application before any of its other features are
        // used, including the database configuration built below.
        x.Ext.init(this);
        // Debug mode is switched on unconditionally, in every build.
        x.Ext.setDebug(true);
        //腾讯BUGlyBugSDK初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        // Both singletons receive the Application itself, whose lifetime matches the process, so
        // holding it keeps no activity alive.
        MyHandler.getInstance().initContext(this);
        SharedPreferences.getInstance().initContext(this);
        //图片初始化
        ImageLoaderTools.getInstance();
        ImageLoaderTools.initImageLoader(getApplicationContext());
        // The database file is named HealthRecord and placed in the app's default database folder,
        // found as the parent of getDatabasePath for that name. Raising setDbVersion above 1 makes
        // xUtils call the listener's onUpgrade with the old and new numbers, for example 1 and 2.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("HealthRecord")
                .setDbDir(getDatabasePath("HealthRecord").getParentFile())
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
    }
}
