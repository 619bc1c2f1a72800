/*
 * Binds a list of medical history records to rows that expand and collapse. getView inflates a new
 * row for each position, fills in the name, description and a month-and-day date, and wires three
 * handlers. The arrow toggles the date, note and picture grid through a per-row state flag. A
 * tapped grid cell opens a dialog that loads that picture by URL. Tapping the row body opens the
 * history edit screen for the record's ID. Thumbnails come from local .png files through
 * getImgSrcList_Bitmap, and setListViewHeightBasedOnChildren stretches the grid so that all its
 * rows show without scrolling.
 */
package com.mimero.healthrecord.view.medicalhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Edit_MecidalHistory;
import com.mimero.healthrecord.model.MedicalHistory;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;
import com.mimero.healthrecord.view.adapter.GridViewAdapter_MedicalEdit;
import com.mimero.healthrecord.view.adapter.Interface_More;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HistoryList extends BaseAdapter {

    /**
     * getView casts this to Activity for its layout inflater, so it must be an Activity context.
     */
    private Context context;
    private Interface_More interface_more;
    private ImageOptions imageOptions;
    /**
     * Empty by default, which makes getCount 0 until setData is called.
     */
    private List<MedicalHistory> medicalHistoryList = new ArrayList<MedicalHistory>();

    public HistoryList(Context context, Interface_More interface_more) {
        this.context = context;
        this.interface_more = interface_more;
        //加载图片设置
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels becomes both requested dimensions, giving the dialog picture
        // a square, center-cropped load with 5 dp rounded corners; a 720 px screen asks for 720 ×
        // 720.
        int width = wm.getDefaultDisplay().getWidth();
        imageOptions = new ImageOptions.Builder()
                .setSize(width, width)
                .setRadius(DensityUtil.dip2px(5))
                .setCrop(true) // 很多时候设置了合适的scaleType也不需要它.
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.bloodlipidlist_addpic)
                .build();
    }

    /**
     * The list is kept by reference, not copied. No notifyDataSetChanged is issued here, so the
     * caller triggers the redraw.
     */
    public void setData(List<MedicalHistory> medicalHistoryList) {
        this.medicalHistoryList = medicalHistoryList;
    }

    @Override
    public int getCount() {
        return medicalHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return medicalHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs do not stay with records when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A fresh row and holder on every call means each row appears collapsed with state 0, even
        // after scrolling back.
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.item_list_medicalhistory, null);

        holder.rel_havePhoto = (RelativeLayout) itemView.findViewById(R.id.medicalhistory_havephoto);
        holder.tv_name = (TextView) itemView.findViewById(R.id.medicalhistory_name_value);
        holder.tv_date = (TextView) itemView.findViewById(R.id.medicalhistory_date_vaule_startime);
        holder.tv_description = (TextView) itemView.findViewById(R.id.medicalhistory_note_vaule);
        holder.gv_photo = (GridView) itemView.findViewById(R.id.medicalhistory_GridView);
        holder.img_more = (ImageView) itemView.findViewById(R.id.medicalhistory_more_pic);
        holder.rel_date = (RelativeLayout) itemView.findViewById(R.id.medicalhistory_date_rel);
        holder.rel_note = (LinearLayout) itemView.findViewById(R.id.medicalhistory_note_rel);
        holder.lv_check = (LinearLayout)itemView.findViewById(R.id.medicalhistory_vaule);
        itemView.setTag(holder);
        final MedicalHistory medicalHistory = medicalHistoryList.get(position);
        final String[] pics = medicalHistory.getPictures();

        // The record's time is shown as month and day through DateFormate, but the date block
        // stays hidden until the row is expanded.
        holder.tv_date.setText(DateFormate.getInstance().TS2String_monthandday(medicalHistory.getTime()));
        if (pics != null && pics.length > 0) {
            holder.rel_havePhoto.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so rows align whether or not they have pictures.
            holder.rel_havePhoto.setVisibility(View.INVISIBLE);
        }
        holder.tv_name.setText(medicalHistory.getName());
        holder.tv_description.setText(medicalHistory.getDescription());
        // Date, note and grid all start hidden. The arrow is the only way to show them.
        holder.rel_date.setVisibility(View.GONE);
        holder.rel_note.setVisibility(View.GONE);
        holder.gv_photo.setVisibility(View.GONE);
        // Tagging the arrow with its holder lets the listener reach the views and flag of this
        // row.
        holder.img_more.setTag(holder);
        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From state 0 the tap switches to the down arrow and shows date, note and grid.
                // From state 1 it restores the right arrow and hides all three.
                if (((ViewHolder) v.getTag()).state == 0) {
                    ((ViewHolder) v.getTag()).img_more.setBackground(context.getResources().getDrawable(R.drawable.medicalhistorylist_down));
                    ((ViewHolder) v.getTag()).state = 1;
                    ((ViewHolder) v.getTag()).rel_date.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).rel_note.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).gv_photo.setVisibility(View.VISIBLE);
                } else{
                    ((ViewHolder) v.getTag()).img_more.setBackground(context.getResources().getDrawable(R.drawable.medicalhistorylist_right));
                    ((ViewHolder) v.getTag()).state = 0;
                    ((ViewHolder) v.getTag()).rel_date.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).rel_note.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).gv_photo.setVisibility(View.GONE);
                }
            }
        });

        if (pics != null && pics.length > 0) {
            // A picture whose local .png does not load shows the loading image, so the grid holds
            // one cell per entry of pics.
            GridViewAdapter_MedicalEdit gridviewAdapter = new GridViewAdapter_MedicalEdit(context, getImgSrcList_Bitmap(Tools.getInstance().array2List(pics)));
            holder.gv_photo.setAdapter(gridviewAdapter);
            // Reached only with a non-empty pics and after setAdapter, so the helper always finds
            // a cell at index 0 to measure.
            setListViewHeightBasedOnChildren(holder.gv_photo);

        } else {
            holder.gv_photo.setVisibility(View.GONE);
        }

        holder.gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // The grid holds one cell per entry of pics, so the tapped position indexes pics.
                String picId = ImageTools.getInstance().getImgUrl(pics[position]);

                AlertDialog myDialog = new AlertDialog.Builder(context).create();
                LinearLayout photoLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_show_picdetile, null);
                myDialog.setView(photoLayout);
                // Showing the dialog first is what installs the custom layout, so findViewById on
                // its window finds photoDetile only after show().
                myDialog.show();

                ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
                // The loading drawable appears until the asynchronous load completes.
                x.image().bind(photoDetile, picId, imageOptions);
            }
        });

        holder.lv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The long sits inside a Bundle stored as an extra under the same key, so the edit
                // screen must unwrap the Bundle before reading the ID.
                Intent intent = new Intent(context, Edit_MecidalHistory.class);
                Bundle bundle = new Bundle();
                bundle.putLong("medicalHistoryId",medicalHistory.getMedicalHistoryID());
                intent.putExtra("medicalHistoryId",bundle);
                context.startActivity(intent);
            }
        });

        return itemView;

    }
    //动态改变高度
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // A null grid or adapter leaves the height unchanged. Otherwise the first cell, measured
        // unconstrained, sets the height of every row.
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {

                //计算第一项图片的高度
                View listItem = listAdapter.getView(0, null, listView);
                listItem.measure(0, 0);  //计算子项View 的宽高
                int coulmeHeight = listItem.getMeasuredHeight();
                int count = 0;
                // Rows hold four cells each, rounded up. Example: 5 pictures, a 120 px cell and 8
                // px spacing give count 2 and a height of 240 + 8 = 248 px, while 4 pictures give
                // a single row of 120 px.
                if (listAdapter.getCount() % 4 == 0) {
                    count = listAdapter.getCount() / 4;
                } else {
                    count = listAdapter.getCount() / 4 + 1;
                }

                int totalHeight = coulmeHeight * count;

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Only the gaps between rows add spacing, which is why count − 1 is used.
                params.height = totalHeight + (listView.getVerticalSpacing() * (count - 1));
                //params.height为GridView完整显示需要的高度
                listView.setLayoutParams(params);

            }
        }
    }

    class ViewHolder {
        private RelativeLayout rel_havePhoto;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_description;
        private GridView gv_photo;
        private ImageView img_more;
        private LinearLayout rel_note;
        private RelativeLayout rel_date;
        private LinearLayout lv_check;
        /**
         * 0 while collapsed and 1 while expanded. Each row's holder has its own flag, and only the
         * arrow's listener changes it.
         */
        private int state = 0;
    }

    //获取bimap的集合
    private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
        Bitmap pic = null;
        List<Bitmap> picList = new ArrayList<Bitmap>();
        // Builds FILE_PATH + ID + ".png" for each ID in order. A bitmap that fails to load is
        // replaced by the loading drawable's bitmap, so the result lines up index by index with
        // pics.
        for (String pId : url) {
            pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            } else {
                picList.add(((BitmapDrawable) context.getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
            }
        }
        return picList;
    }

}
