/*
 * Fills a list with one row per stored blood-lipid record, read whole from BloodLipid_Data. Each
 * row starts collapsed, showing only the date, the cholesterol value and a marker for whether
 * photos exist. The arrow button toggles the other six values and the first photo's thumbnail,
 * tracking this through a state field kept in the row's holder. Tapping the value area opens the
 * edit screen for that record. Tapping the thumbnail opens a dialog with the full-size picture.
 */
package com.mimero.healthrecord.view.bloodlipidlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Edit_Bloodlipid;
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;

import java.util.List;

import org.xutils.x;

/**
 * 我－复测历史的子列
 */
public class HistoryList extends BaseAdapter {
    private Context context;
    /**
     * Holds every stored record in the order BloodLipid_Data returns them; row i shows element i.
     */
    private List<BloodLipid> bloodLipidList;

    public HistoryList(Context context) {
        this.context = context;
        bloodLipidList = BloodLipid_Data.getInstance().getBloodLipidAllData();
    }

    /**
     * Reloads the records from the database but does not notify the list, so callers must call
     * notifyDataSetChanged afterwards for the rows to change.
     */
    public void setBloodLipidList() {
        bloodLipidList =  BloodLipid_Data.getInstance().getBloodLipidAllData();
    }

    @Override
    public int getCount() {
        return bloodLipidList.size();
    }

    @Override
    public Object getItem(int i) {
        return bloodLipidList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The context must be an Activity for this cast. The row, its holder and its expand state
        // are rebuilt on every call, so a row scrolled out of view and back comes back collapsed.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        ViewHolder viewholder = new ViewHolder();
        view = layoutInflater.inflate(R.layout.item_list_bloodlipid, null);
        viewholder.click = (LinearLayout) view.findViewById(R.id.bloodlipidlist_vaule);
        viewholder.tv_date = (TextView) view.findViewById(R.id.item_bloodlipid_date);

        viewholder.rel_havePhoto = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_havephoto);
        viewholder.img_more = (ImageView) view.findViewById(R.id.bloodlipidlist_more_pic);
        viewholder.rel_cholesterol = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_cholesterol_rel);
        viewholder.tv_cholesterol = (TextView) view.findViewById(R.id.bloodlipidlist_cholesterol_value);
        viewholder.rel_triglyceride = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_triglyceride_rel);
        viewholder.tv_triglyceride = (TextView) view.findViewById(R.id.bloodlipidlist_triglyceride_vaule);
        viewholder.rel_high_density_lipoprotein_cholesterol = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_rel);
        viewholder.tv_high_density_lipoprotein_cholesterol = (TextView) view.findViewById(R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_vaule);
        viewholder.rel_low_density_lipoprotein_cholesterol = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_rel);
        viewholder.tv_low_density_lipoprotein_cholesterol = (TextView) view.findViewById(R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_vaule);
        viewholder.rel_lipoprotein = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_lipoprotein_rel);
        viewholder.tv_lipoprotein = (TextView) view.findViewById(R.id.bloodlipidlist_lipoprotein_vaule);
        viewholder.rel_lipid_containing_proteinAI = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_lipid_containing_proteinAI_rel);
        viewholder.tv_lipid_containing_proteinAI = (TextView) view.findViewById(R.id.bloodlipidlist_lipid_containing_proteinAI_vaule);
        viewholder.rel_lipid_containing_proteinB = (RelativeLayout) view.findViewById(R.id.bloodlipidlist_lipid_containing_proteinB_rel);
        viewholder.tv_lipid_containing_proteinB = (TextView) view.findViewById(R.id.bloodlipidlist_lipid_containing_proteinB_vaule);

        viewholder.gv_photo = (ImageView) view.findViewById(R.id.add_bloodlipid_pic);
        view.setTag(viewholder);

        // 初始化数据
        viewholder.img_more.setBackground(context.getResources().getDrawable(R.drawable.bloodlipidlist_right));
        // Collapsed state: the arrow points right and the six secondary value rows and the photo
        // use GONE, so they take no space until expanded.
        viewholder.state = 0;

        viewholder.rel_triglyceride.setVisibility(View.GONE);
        viewholder.rel_high_density_lipoprotein_cholesterol.setVisibility(View.GONE);
        viewholder.rel_low_density_lipoprotein_cholesterol.setVisibility(View.GONE);
        viewholder.rel_lipoprotein.setVisibility(View.GONE);
        viewholder.rel_lipid_containing_proteinAI.setVisibility(View.GONE);
        viewholder.rel_lipid_containing_proteinB.setVisibility(View.GONE);
        viewholder.gv_photo.setVisibility(View.GONE);

        // The record and its picture array are final so the click listeners below act on this
        // row's record.
        final BloodLipid bloodLipid = bloodLipidList.get(i);
        final String pics[] = bloodLipid.getBloodfatPics();
        // A record counts as having no photo when the array is null, empty, or its first entry is
        // the empty string; INVISIBLE hides the photo marker but keeps its layout space.
        if (pics == null || pics.length <= 0 || pics[0].equals("")) {
            viewholder.rel_havePhoto.setVisibility(View.INVISIBLE);
            viewholder.gv_photo.setVisibility(View.GONE);
        } else {
            ImageTools.getInstance();
            viewholder.rel_havePhoto.setVisibility(View.VISIBLE);
            try {
                // Only the first picture is loaded, from its local SD path, while the image is
                // still GONE; it becomes visible only on expand. A load failure is caught and
                // printed so the row still renders.
                x.image().bind(viewholder.gv_photo,
                        ImageTools.getInstance().getImgSDUrl(pics[0]),
                        ImageTools.getImageOptions_show());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The check time is formatted as a day string; the seven values are set even while their
        // rows are hidden, so expanding needs no further data work.
        viewholder.tv_date.setText(DateFormate.getInstance().TS2String_day(bloodLipid.getCheckTime()));
        viewholder.tv_cholesterol.setText(bloodLipid.getCholesterol());
        viewholder.tv_triglyceride.setText(bloodLipid.getGlycerinThreeGreases());
        viewholder.tv_high_density_lipoprotein_cholesterol.setText(bloodLipid.getHighCholesterol());
        viewholder.tv_low_density_lipoprotein_cholesterol.setText(bloodLipid.getLowCholesterol());
        viewholder.tv_lipoprotein.setText(bloodLipid.getLipoprotein());
        viewholder.tv_lipid_containing_proteinAI.setText(bloodLipid.getProteinAI());
        viewholder.tv_lipid_containing_proteinB.setText(bloodLipid.getProteinB());

        // The holder is stored as the arrow's tag, so the listener reaches this row's views
        // through the clicked view's tag.
        viewholder.img_more.setTag(viewholder);
        viewholder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 expands the row: the arrow turns down, state becomes 1 and the six
                // secondary rows become visible. Any other state collapses it back to the initial
                // look.
                if (((ViewHolder) view.getTag()).state == 0) {//如果是0表示收起状态，点击后展开，图标改为向下
                    ((ViewHolder) view.getTag()).img_more.setBackground(context.getResources().getDrawable(R.drawable.bloodlipidlist_down));
                    ((ViewHolder) view.getTag()).state = 1;
                    ((ViewHolder) view.getTag()).rel_triglyceride.setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).rel_high_density_lipoprotein_cholesterol.setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).rel_low_density_lipoprotein_cholesterol.setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).rel_lipoprotein.setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).rel_lipid_containing_proteinAI.setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).rel_lipid_containing_proteinB.setVisibility(View.VISIBLE);
                    // Same three-part photo check as above, so expanding a record without pictures
                    // leaves the image hidden and binds nothing.
                    if (!(pics == null || pics.length <= 0 || pics[0].equals(""))) {
                        ((ViewHolder) view.getTag()).gv_photo.setVisibility(View.VISIBLE);
                        x.image().bind(((ViewHolder) view.getTag()).gv_photo,
                                ImageTools.getInstance().getImgSDUrl(pics[0]), ImageTools.getImageOptions_show());
                    }

                } else {//如果是1表示展开状态，点击后收起，图标改为向右
                    ((ViewHolder) view.getTag()).img_more.setBackground(context.getResources().getDrawable(R.drawable.bloodlipidlist_right));
                    ((ViewHolder) view.getTag()).state = 0;
                    ((ViewHolder) view.getTag()).rel_triglyceride.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).rel_high_density_lipoprotein_cholesterol.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).rel_low_density_lipoprotein_cholesterol.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).rel_lipoprotein.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).rel_lipid_containing_proteinAI.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).rel_lipid_containing_proteinB.setVisibility(View.GONE);
                    ((ViewHolder) view.getTag()).gv_photo.setVisibility(View.GONE);
                }
            }
        });

        // The record id goes into a Bundle that is itself the extra named "lipidId", so the edit
        // screen must read getBundleExtra("lipidId").getLong("lipidId").
        viewholder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Edit_Bloodlipid.class);
                Bundle bundle = new Bundle();
                bundle.putLong("lipidId", bloodLipid.getBfid());
                intent.putExtra("lipidId", bundle);
                context.startActivity(intent);
            }
        });
        // The thumbnail can only be tapped while visible, which means the row is expanded and the
        // record has a first picture.
        viewholder.gv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-size view uses getImgUrl on the first picture, not the getImgSDUrl path
                // that the thumbnail uses.
                final String picId = ImageTools.getInstance().getImgUrl(bloodLipid.getBloodfatPics()[0]);

                final AlertDialog myDialog = new AlertDialog.Builder(context).create();
                LinearLayout dialog_topic = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_show_picdetile, null);
                myDialog.setView(dialog_topic);
                myDialog.show();

                // The image view is looked up through the dialog's window after show(), once the
                // inflated layout has been attached there.
                ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
                x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
            }
        });
                return view;
    }

    /**
     * Per-row view references, found once per inflate. The rel_ fields are containers whose
     * visibility is toggled, and the tv_ fields hold their values.
     */
    class ViewHolder {
        private LinearLayout click;
        private TextView tv_date;

        private RelativeLayout rel_cholesterol;
        private TextView tv_cholesterol;

        private ImageView img_more;
        private RelativeLayout rel_havePhoto;
        private ImageView gv_photo;
        private RelativeLayout rel_triglyceride;
        private TextView tv_triglyceride;
        private RelativeLayout rel_high_density_lipoprotein_cholesterol;
        private TextView tv_high_density_lipoprotein_cholesterol;
        private RelativeLayout rel_low_density_lipoprotein_cholesterol;
        private TextView tv_low_density_lipoprotein_cholesterol;
        private RelativeLayout rel_lipoprotein;
        private TextView tv_lipoprotein;
        private RelativeLayout rel_lipid_containing_proteinAI;
        private TextView tv_lipid_containing_proteinAI;
        private RelativeLayout rel_lipid_containing_proteinB;
        private TextView tv_lipid_containing_proteinB;

        /**
         * 0 means collapsed and 1 means expanded; getView sets it to 0 and the arrow's click
         * listener flips it.
         */
        private int state = 0;
    }
}
