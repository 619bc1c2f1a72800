/*
 * Backs a photo grid from a list of Drawables. Each one is the background of one ImageView cell,
 * and tapping a cell passes its position to Interface_Medical.takePhoto. The list must not be
 * null, because getCount reads its size. setList only swaps the reference and does not tell the
 * grid, so the caller must call notifyDataSetChanged afterwards for the grid to redraw.
 */
package com.mimero.healthrecord.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimero.healthrecord.R;

import java.util.List;

public class GridViewAdapter_Medical extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    private List<Drawable> photoList;

    private Context context;

    private LinearLayout.LayoutParams params;

    private Interface_Medical interface_medical;


    public GridViewAdapter_Medical(Context context, List<Drawable> photoList, Interface_Medical interface_medical) {
        this.context = context;
        this.photoList = photoList;
        this.interface_medical = interface_medical;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<Drawable> photoList){
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewTag viewTag;

        if (convertView == null) {
            // A cell is inflated once and its ImageView is cached in an ItemViewTag. Later binds
            // read that tag back from the recycled view instead of searching the layout again.
            convertView = mInflater.inflate(R.layout.item_gridview_bloodlipid, null);
            viewTag = new ItemViewTag((ImageView) convertView.findViewById(R.id.photo));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        viewTag.img_photo.setBackground(photoList.get(position));


        // A new listener is set on every bind. A recycled cell then reports the position it shows
        // now, not the one it was first created for.
        viewTag.img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interface_medical.takePhoto(position);
            }
        });

        return convertView;
    }

    class ItemViewTag {

        protected ImageView img_photo;

        public ItemViewTag(ImageView img_photo) {
            this.img_photo = img_photo;
        }

    }
}
