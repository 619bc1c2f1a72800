/*
 * Binds a list of HealthClub records to list rows. Each row shows a title, an update date
 * formatted to the day, and a rounded thumbnail that xUtils fetches from the health-club photo URL
 * with the record's media id appended. The caller supplies the data through setHealthClubList,
 * which must happen before the list asks for getCount. The Context must be an Activity, because
 * rows are inflated with that Activity's layout inflater. Tapping a row starts HealthClubDetile
 * and passes it the record's media id.
 */
package com.mimero.healthrecord.view.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.HealthClubDetile;
import com.mimero.healthrecord.model.HealthClub;
import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.DateFormate;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class History_HealthClub extends BaseAdapter {

    private Context context;
    private List<HealthClub> healthClubList;
    private ImageOptions imageOptions;

    /**
     * The image options are built once and shared by every row: a 120dp square with a 5dp corner
     * radius, center-cropped, showing the launcher icon while the image loads.
     */
    public History_HealthClub(Context context) {
        this.context = context;
        //图片加载设置
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    /**
     * Stores the caller's list by reference, and getCount, getItem and getView all read from it,
     * so it must be set before the adapter is attached to a list.
     */
    public void setHealthClubList(List<HealthClub> healthClubList) {

        this.healthClubList = healthClubList;
    }

    @Override
    public int getCount() {
        return healthClubList.size();
    }

    @Override
    public Object getItem(int position) {
        return healthClubList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the slot rather than the record if the
        // list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HealthClub healthClub = healthClubList.get(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its three
        // child views are cached in a ViewHolder stored as the view's tag. Otherwise the cached
        // holder is reused, which avoids findViewById calls while scrolling.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_healthclub, null);
            holder.img_usercenter_healthclub_background = (ImageView)convertView.findViewById(R.id.usercenter_healthclub_background);
            holder.tv_usercenter_healthclub_title = (TextView)convertView.findViewById(R.id.usercenter_healthclub_title);
            holder.tv_usercenter_healthclub_date = (TextView)convertView.findViewById(R.id.usercenter_healthclub_date);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.tv_usercenter_healthclub_title.setText(healthClub.getTitle());
        // DateFormate turns the update timestamp into a day-level string.
        holder.tv_usercenter_healthclub_date.setText(DateFormate.getInstance().TS2String_day(healthClub.getUpdateTime()));
        //注入（生成图片及文字访问工厂）
        x.view().inject(holder, convertView);

        // The thumbnail address is the photo base address from HttpUrl with the media id appended
        // directly, with no separator added between them.
        x.image().bind(holder.img_usercenter_healthclub_background, getImgSrcList(healthClub.getMedia_id()), imageOptions);


        // The listener is set again on every bind, so a recycled row always opens the record it
        // currently shows. healthClub is final so that the inner class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(History_HealthClub.this.context, HealthClubDetile.class);

                /********数据传递********/
                Bundle bundle = new Bundle();
                bundle.putString("mediaId",healthClub.getMedia_id());
                // The media id travels inside a Bundle that is itself stored under the extra key
                // "mediaId", so the receiver must read the bundle first and then the string of the
                // same name inside it.
                intent.putExtra("mediaId",bundle);

                History_HealthClub.this.context.startActivity(intent);
            }
        });


        return convertView;
    }

    class ViewHolder{
        public ImageView img_usercenter_healthclub_background;
        public TextView tv_usercenter_healthclub_title;
        public TextView tv_usercenter_healthclub_date;
    }


    private String getImgSrcList(String url) {
        return HttpUrl.getInstance().getHttpUrl_getHealthClubPhoto() + url;
    }
}
