/*
 * Image helpers. They provide xUtils display options for thumbnails and for full-width images,
 * local paths under NetUtils.FILE_PATH for photos named by id with a .png suffix, and a network
 * URL that carries the stored access token. getInstance must run before getImageOptions_show or
 * getImageOptions_big, because the static options are built only there and are null until then.
 * Building them reads the screen width through x.app(), so xUtils must already be set up.
 */
package com.mimero.healthrecord.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageTools {

    private static ImageTools imageTools;

    private static ImageOptions imageOptions_show;

    private static ImageOptions imageOptions_big;

    private ImageTools(){
    }

    public static ImageTools getInstance(){
        if (imageTools == null){

            WindowManager wm = (WindowManager) x.app().getSystemService(Context.WINDOW_SERVICE);
            // Display width in pixels. It is used for both sides of the big options, so those
            // images are screen-wide squares.
            int width = wm.getDefaultDisplay().getWidth();

            imageTools = new ImageTools();
            // Thumbnails are 80dp squares, centre-cropped, with 5dp rounded corners. dip2px
            // converts dp to pixels for the current density.
            imageOptions_show = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                    .setRadius(DensityUtil.dip2px(5))
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.ic_launcher)
                    .build();

            imageOptions_big = new ImageOptions.Builder()
                    .setSize(width, width)
                    .setRadius(DensityUtil.dip2px(5))
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.bloodlipidlist_addpic)
                    .build();
        }
        return imageTools;
    }

    //从SD卡读取图片List
    public List<Bitmap> getImgSrcList_Bitmap(List<String> url){
        List<Bitmap> picList = new ArrayList<>();

        // Files that are missing or unreadable give null and are skipped. The result can then be
        // shorter than the id list, and its indices no longer line up with the ids.
        for (String pId :
                url) {
            Bitmap pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            }
        }
        return picList;
    }

    //从SD卡读取单张图片
    public Bitmap getImgSrc_Bitmap(String url){
        return Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + url + ".png");
    }


    //获得图片地址, 网络
    public String getImgUrl(String picId){
        // The stored token is split at spaces and the second piece is used, so a stored "type abc"
        // yields abc. An empty or single-word token makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        String token = SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN).split(" ")[1];
        return HttpUrl.getInstance().getHttpUrl_getPhoto() + picId + "?access_token=" + token;
    }

    //获得图片的SD卡地址
    public String getImgSDUrl(String picId){
        return NetUtils.FILE_PATH + picId + ".png";
    }

    public static ImageOptions getImageOptions_big() {
        return imageOptions_big;
    }

    public static ImageOptions getImageOptions_show() {
        return imageOptions_show;
    }
}
