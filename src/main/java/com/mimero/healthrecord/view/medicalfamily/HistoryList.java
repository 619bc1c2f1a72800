/*
 * Backs a list with one row per MedicalFamily. Each row shows the name and description, a marker
 * when the record has pictures, and a collapsible section with the note and a picture grid. Each
 * getView inflates a fresh row and wires three click handlers. The arrow toggles the collapsible
 * section, a grid cell opens its picture in a dialog loaded through xUtils, and the record area
 * opens Edit_MedicalFamily with the record's id. Grid bitmaps are read from files under
 * NetUtils.FILE_PATH, and the grid's height is fixed from its item count so every row of pictures
 * is laid out.
 */
package com.mimero.healthrecord.view.medicalfamily;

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
import com.mimero.healthrecord.controler.Edit_MedicalFamily;
import com.mimero.healthrecord.model.MedicalFamily;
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

/**
 * 医疗史主页面listview加载内容类
 *
 */
public class HistoryList extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before setData.
     */
    private List<MedicalFamily> medicalFamilyList = new ArrayList<MedicalFamily>();
    private Context context;
    private Interface_More interface_more;
    /**
     * Options for the enlarged-picture dialog: a square of display width, 5dp rounded corners and
     * a centre crop, with the add-picture image shown while loading.
     */
    private ImageOptions imageOptions;

    public HistoryList(Context context, Interface_More interface_more) {
        this.context = context;
        this.interface_more = interface_more;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        imageOptions = new ImageOptions.Builder().setSize(width, width)
                .setRadius(DensityUtil.dip2px(5))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.bloodlipidlist_addpic).build();
    }

    /**
     * 设置listview显示的数据
     *
     * @param medicalFamilyList
     */
    public void setData(List<MedicalFamily> medicalFamilyList) {
        // Stores the caller's list reference without notifying, so the caller must call
        // notifyDataSetChanged for the list to redraw.
        this.medicalFamilyList = medicalFamilyList;
    }

    public int getCount() {
        return medicalFamilyList.size();
    }

    public Object getItem(int position) {
        return medicalFamilyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than records.
        return position;
    }

    class ViewHolder {
        /**
         * The state lives in the holder of a newly inflated row, so a row rebuilt by getView
         * starts collapsed again.
         */
        private int state = 0;// 1为展开状态 0为收起状态
        private RelativeLayout rel_havePhoto;
        private TextView tv_name, tv_description;
        private GridView gv_photo;
        private ImageView img_more;
        private LinearLayout lv_note, lv_check;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Requires the adapter's context to be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        ViewHolder holder = new ViewHolder();
        // convertView is never reused: every call inflates and binds a new row. The holder is also
        // stored on img_more, whose click handler reads it back.
        View view = inflater.inflate(R.layout.item_list_medicalsymptoms, null);

        holder.rel_havePhoto = (RelativeLayout) view
                .findViewById(R.id.medicalhistory_havephoto);
        holder.tv_name = (TextView) view
                .findViewById(R.id.medicalhistory_name_value);
        holder.tv_description = (TextView) view
                .findViewById(R.id.medicalhistory_note_vaule);
        holder.gv_photo = (GridView) view
                .findViewById(R.id.medicalhistory_GridView);
        holder.img_more = (ImageView) view
                .findViewById(R.id.medicalhistory_more_pic);
        holder.lv_note = (LinearLayout) view
                .findViewById(R.id.medicalhistory_note_rel);
        holder.lv_check = (LinearLayout) view
                .findViewById(R.id.medicalhistory_vaule);

        view.setTag(holder);

        final MedicalFamily medicalFamily = medicalFamilyList.get(position);
        final String[] pics = medicalFamily.getPictures();
        if (pics != null && pics.length > 0) {
            holder.rel_havePhoto.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, still reserves the marker's space in the layout.
            holder.rel_havePhoto.setVisibility(View.INVISIBLE);
        }
        holder.tv_name.setText(medicalFamily.getDiseaseName());
        holder.tv_description.setText(medicalFamily.getDescription());
        // Rows start collapsed, matching the holder's state 0.
        holder.lv_note.setVisibility(View.GONE);
        holder.gv_photo.setVisibility(View.GONE);
        holder.img_more.setTag(holder);

        holder.img_more.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Reads the holder from the clicked arrow's tag, flips state, and swaps the arrow
                // image along with the visibility of the note and the grid.
                if (((ViewHolder) v.getTag()).state == 0) {
                    // 展开
                    ((ViewHolder) v.getTag()).img_more
                            .setBackground(context.getResources().getDrawable(
                                    R.drawable.medicalhistorylist_down));
                    ((ViewHolder) v.getTag()).state = 1;
                    ((ViewHolder) v.getTag()).lv_note.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).gv_photo.setVisibility(View.VISIBLE);
                } else {
                    // 收起
                    ((ViewHolder) v.getTag()).img_more
                            .setBackground(context.getResources().getDrawable(
                                    R.drawable.medicalhistorylist_right));
                    ((ViewHolder) v.getTag()).state = 0;
                    ((ViewHolder) v.getTag()).lv_note.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).gv_photo.setVisibility(View.GONE);
                }
            }
        });

        // Bitmaps are loaded from local storage synchronously on every getView call. A missing
        // file shows the loading image, so the grid has one cell per entry of pics.
        if (pics != null && pics.length > 0) {
            GridViewAdapter_MedicalEdit gridviewAdapter = new GridViewAdapter_MedicalEdit(
                    context, getImgSrcList_Bitmap(Tools.getInstance().array2List(pics)));
            holder.gv_photo.setAdapter(gridviewAdapter);

            // Called after setAdapter, because the height is measured from the adapter's first
            // item.
            setListViewHeightBasedOnChildren(holder.gv_photo);
        } else {
            holder.gv_photo.setVisibility(View.GONE);
        }
        holder.gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The grid has one cell per entry of pics, so the position indexes pics.
                String picId = ImageTools.getInstance().getImgUrl(pics[position]);

                final AlertDialog myDialog = new AlertDialog.Builder(context)
                        .create();
                LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_show_picdetile, null);
                myDialog.setView(layout);
                myDialog.show();
                // The image view is looked up after show(), once the dialog holds the inflated
                // layout. picId comes from ImageTools.getImgUrl for the tapped picture and is
                // loaded with the shared imageOptions.
                ImageView photoDetile = (ImageView) myDialog.getWindow()
                        .findViewById(R.id.photoDetile);
                x.image().bind(photoDetile, picId, imageOptions);
            }
        });

        holder.lv_check.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, Edit_MedicalFamily.class);
                Bundle bundle = new Bundle();
                // The id goes into a Bundle that is itself stored under the same key, so reading
                // it back takes getBundleExtra and then getLong, both with "medicalFamilyId".
                bundle.putLong("medicalFamilyId",
                        medicalFamily.getFamilialDiseaseHistoryID());
                intent.putExtra("medicalFamilyId", bundle);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Sets the grid's height so every row is laid out, assuming four columns and cells as tall as
     * the first. The adapter needs at least one item, because item 0 is measured; getView calls
     * this only for a non-empty picture list.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                View listItem = listAdapter.getView(0, null, listView);
                // Both specs 0 mean UNSPECIFIED, so the item reports its natural size.
                listItem.measure(0, 0); // 计算子项View 的宽高
                int coulmeHeight = listItem.getMeasuredHeight(); // 单个子项的高度

                // The row count is the ceiling of count / 4. Example: 6 pictures leave 6 % 4 = 2,
                // so 6 / 4 + 1 = 2 rows; 8 pictures leave 0, so 8 / 4 = 2 rows.
                int count_temp = listAdapter.getCount() % 4;
                // 如果能整除，设置行数为实际行数
                if (count_temp == 0) {
                    count_temp = (listAdapter.getCount() / 4);
                } else {
                    // 如果不能整除，设置行数为实际行数+1
                    count_temp = (listAdapter.getCount() / 4 + 1);
                }
                totalHeight = count_temp * coulmeHeight;
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Spacing is added only between rows: 2 rows of height h give 2h plus one vertical
                // spacing.
                params.height = totalHeight
                        + listView.getVerticalSpacing()
                        * (count_temp - 1);
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns the bitmaps in input order, one per id, each read from NetUtils.FILE_PATH + id +
     * ".png". A null from getPhotoFromSDCard adds the placeholder bitmap instead, so the output
     * size always equals the input size.
     */
    private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {

        List<Bitmap> picList = new ArrayList<Bitmap>();
        for (String pId : url) {
            Bitmap pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH + pId + ".png");
            if (pic != null) {
                picList.add(pic);
            } else {
                picList.add(((BitmapDrawable) context.getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
            }
        }

        return picList;
    }

}
