/*
 * A ListView adapter that shows one row per BloodGlucose record: date, sample type icon and label,
 * value, and measurement phase. Rows are recycled through a ViewHolder stored as the view tag, and
 * tapping a row starts Edit_Glucose with that record's id. setData swaps the backing list. A null
 * list passed to either the constructor or setData becomes an empty one, so getCount returns 0
 * instead of failing.
 */
package com.mimero.healthrecord.view.bloodglucoselist;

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
import com.mimero.healthrecord.controler.Edit_Glucose;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.tools.DateFormate;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends BaseAdapter {
    // 填充数据的list
    private List<BloodGlucose> bloodGlucoseList;
    // 上下文
    private Context context;

    public HistoryList(Context context, List<BloodGlucose> bloodGlucoseList) {
        this.context = context;
        if (bloodGlucoseList == null) {
            this.bloodGlucoseList = new ArrayList<BloodGlucose>();
        } else {
            this.bloodGlucoseList = bloodGlucoseList;
        }
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must do that for the
     * ListView to redraw.
     */
    public void setData(List<BloodGlucose> bloodGlucoseList) {
        if (bloodGlucoseList == null) {
            this.bloodGlucoseList = new ArrayList<BloodGlucose>();
        } else {
            this.bloodGlucoseList = bloodGlucoseList;
        }
    }

    @Override
    public int getCount() {
        return bloodGlucoseList.size();
    }

    @Override
    public Object getItem(int position) {
        return bloodGlucoseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        final BloodGlucose bloodGlucose = bloodGlucoseList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // The context must be an Activity, because it is cast here to get the inflater; any
            // other context throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout parameters on the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_list_bloodglucose, null);
            viewHolder.date = (TextView)convertView.findViewById(R.id.item_bloodglucose_date);
            viewHolder.iv_type = (ImageView)convertView.findViewById(R.id.item_bloodglucose_ivtype);
            viewHolder.bloodGlucose = (TextView)convertView.findViewById(R.id.item_bloodglucose);
            viewHolder.time = (TextView)convertView.findViewById(R.id.item_bloodglucose_time);
            viewHolder.tv_type = (TextView)convertView.findViewById(R.id.item_bloodglucose_tvtype);
            // Stores the holder so that a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.date.setText(DateFormate.getInstance().TS2String_day(bloodGlucose.getCheckTime()));
        // Type "wb" gets the whole-blood icon and label; every other type is shown as plasma.
        if (bloodGlucose.getType().equals("wb")) {
            viewHolder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bloodglucoselist_zhen));
            viewHolder.tv_type.setText("全血");
        } else {
            viewHolder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bloodglucoselist_blood));
            viewHolder.tv_type.setText("血浆");
        }
        viewHolder.bloodGlucose.setText(bloodGlucose.getValue());
        // Phase codes 0 to 11 map to the labels below. Any other code matches no case and leaves
        // the text view as it was, which on a recycled row is the previous row's label.
        switch (bloodGlucose.getCheckPhase()) {
            case 0:
                viewHolder.time.setText("早餐前");
                break;
            case 1:
                viewHolder.time.setText("早餐后");
                break;
            case 2:
                viewHolder.time.setText("午餐前");
                break;
            case 3:
                viewHolder.time.setText("午餐后");
                break;
            case 4:
                viewHolder.time.setText("晚餐前");
                break;
            case 5:
                viewHolder.time.setText("晚餐后");
                break;
            case 6:
                viewHolder.time.setText("饭前");
                break;
            case 7:
                viewHolder.time.setText("饭后");
                break;
            case 8:
                viewHolder.time.setText("非禁食");
                break;
            case 9:
                viewHolder.time.setText("禁食");
                break;
            case 10:
                viewHolder.time.setText("睡前");
                break;
            case 11:
                viewHolder.time.setText("忽略");
                break;
        }

        // Set on every call, not only on inflation, because a recycled row must open the record
        // now bound to it, which the listener captures through the final bloodGlucose.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Edit_Glucose.class);
                Bundle bundle = new Bundle();
                bundle.putLong("glucoseId",bloodGlucose.getBsid());
                // The id travels inside a Bundle that is itself the "glucoseId" extra, so the
                // receiver must read the bundle extra first and then the long inside it.
                intent.putExtra("glucoseId",bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views, found once per inflated row and reused afterwards through the
     * view tag.
     */
    class ViewHolder {
        private TextView date;
        public ImageView iv_type;
        public TextView bloodGlucose;
        public TextView time;
        public TextView tv_type;
    }
}
