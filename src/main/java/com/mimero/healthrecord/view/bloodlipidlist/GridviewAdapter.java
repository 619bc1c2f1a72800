/*
 * Shows a grid of photo thumbnails for one record. The constructor turns an array of photo ids
 * into download URLs, each carrying the stored access token as a query parameter. getView then
 * loads each URL into a rounded, center-cropped 80dp image through xUtils. Items are the URL
 * strings, and each item id is simply its position.
 */
package com.mimero.healthrecord.view.bloodlipidlist;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.view.adapter.Interface_More;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 加载图片的子列表
 */
public class GridviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imgSrcList;
    private Interface_More interface_more;
    private LinearLayout.LayoutParams params;
    /**
     * Shared by every cell: an 80x80 dp target size, 5 dp corner radius, center crop, and the
     * launcher icon shown while loading.
     */
    private ImageOptions imageOptions;

    public GridviewAdapter(Context context, String[] photoList, Interface_More interface_more) {
        this.context = context;
        this.interface_more = interface_more;
        imgSrcList = new ArrayList<>();
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(5))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .build();
        addSrc(getImgSrcList(photoList));
        notifyDataSetChanged();
    }
    /**
     * Appends to the URLs already held without clearing them, so repeated entries appear twice;
     * nothing here notifies the grid of the change.
     */
    public void addSrc(List<String> imgSrcList) {
        this.imgSrcList.addAll(imgSrcList);
    }

    @Override
    public int getCount() {
        return imgSrcList.size();
    }

    @Override
    public Object getItem(int i) {
        return imgSrcList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The context must be an Activity or this cast throws ClassCastException; a new cell is
        // inflated on every call and the recycled view passed in is ignored.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        ItemViewTag viewTag = new ItemViewTag();
        view = inflater.inflate(R.layout.item_gridview_bloodlipid, null);
        viewTag.img_photo = (ImageView) view.findViewById(R.id.photo);
        view.setTag(viewTag);
        x.view().inject(viewTag, view);
        x.image().bind(viewTag.img_photo, imgSrcList.get(i), imageOptions);
        return view;
    }

    private List<String> getImgSrcList(String[] url) {
        List<String> pics = new ArrayList<String>();
        // The stored token is expected as two space-separated parts, for example "Bearer abc"
        // yields "abc"; a value with no space throws ArrayIndexOutOfBoundsException.
        String token = SharedPreferences.getInstance().ReadData("token").split(" ")[1];
        for (String str : url) {
            LogUtil.e("从数据库中读取照片信息＝" + str);
            // Each id is appended to the photo base URL, so id "p1" with token "abc" becomes base
            // + "p1?access_token=abc"; an empty array gives an empty grid.
            pics.add(HttpUrl.getInstance().getHttpUrl_getPhoto() + str + "?access_token=" + token);
        }
        return pics;
    }
    class ItemViewTag {
        protected ImageView img_photo;
    }
}
