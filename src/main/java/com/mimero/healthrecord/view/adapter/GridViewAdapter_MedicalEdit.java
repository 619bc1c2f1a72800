/*
 * Backs a grid that shows a list of Bitmaps, one per cell, as ImageView backgrounds, and reuses
 * recycled cells through ItemViewTag. The constructor turns a null list into an empty one, but
 * setList stores whatever it is given and does not tell the grid to redraw, so
 * notifyDataSetChanged must follow it.
 */
package com.mimero.healthrecord.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimero.healthrecord.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter_MedicalEdit extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Bitmap> imgSrcList;


    public GridViewAdapter_MedicalEdit(Context context, List<Bitmap> photoList) {
        this.imgSrcList = photoList == null ? new ArrayList<Bitmap>() : photoList;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<Bitmap> imgSrcList){
        this.imgSrcList = imgSrcList;
    }

    @Override
    public int getCount() {
        return imgSrcList.size();
    }

    @Override
    public Object getItem(int position) {
        return imgSrcList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewTag viewTag;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gridview_bloodlipid, null);

            viewTag = new ItemViewTag((ImageView) convertView.findViewById(R.id.photo));

            convertView.setTag(viewTag);


        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        try {
            Bitmap bit = imgSrcList.get(position);
            // A null bitmap leaves the cell's current background in place. For a recycled cell,
            // that is the image of the item it showed before.
            if (bit != null){
                final BitmapDrawable drawable = new BitmapDrawable(bit);
                viewTag.img_photo.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    class ItemViewTag {

        protected ImageView img_photo;

        public ItemViewTag(ImageView img_photo) {
            this.img_photo = img_photo;
        }

    }
}
