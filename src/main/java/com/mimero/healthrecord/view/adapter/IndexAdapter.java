/*
 * Backs the five-row index list. Each fixed position, 0 to 4, has its own main image, title, unit
 * text and second drawable. Row content depends only on the position; the list holds only
 * placeholders that set the row count. Row 0 shows a two-part value group and hides the single
 * value, rows 1 to 3 do the reverse, and row 4 hides both values and the unit. The context must be
 * an Activity, because getView casts it to get the inflater.
 */
package com.mimero.healthrecord.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds five empty strings added in the constructor. getCount and getItem read them, but no
     * row content comes from them.
     */
    private List<Object> objectList;

    public IndexAdapter(Context context) {
        this.context = context;


        objectList = new ArrayList<>();
        // This bound fixes the list at five rows, matching the five cases in getView. Any position
        // without a case keeps whatever its recycled view last showed.
        for (int i = 0; i < 5; i++) {
            objectList.add("");
        }
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using positions as ids is stable, because nothing changes the list after construction.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ViewHolder();
            // Views are looked up once when the row is inflated and kept in a ViewHolder tag, so
            // recycled rows skip the findViewById calls.
            convertView = inflater.inflate(R.layout.item_list_index, null);
            holder.index_main_img = (ImageView) convertView.findViewById(R.id.index_main_img);
            holder.index_title = (TextView) convertView.findViewById(R.id.index_title);

            holder.index_value_bloodpressure = (RelativeLayout) convertView.findViewById(R.id.index_value_bloodpressure);
            holder.index_value_bloodpressure_dia = (TextView) convertView.findViewById(R.id.index_value_bloodpressure_dia);
            holder.index_value_bloodpressure_sys = (TextView) convertView.findViewById(R.id.index_value_bloodpressure_sys);

            holder.index_value = (TextView) convertView.findViewById(R.id.index_value);
            holder.index_heart = (ImageView) convertView.findViewById(R.id.index_heart);
            holder.index_unit = (TextView) convertView.findViewById(R.id.index_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every case sets the visibility of both value views, and the unit is shown unless the
        // case hides it, because recycled rows keep the state of the row they showed before.
        holder.index_unit.setVisibility(View.VISIBLE);
        switch (position) {
            //血压
            case 0:
                holder.index_main_img.setBackground(context.getResources().getDrawable(R.drawable.index_bloodpressure_main));
                holder.index_title.setText(context.getText(R.string.index_bloodpressure_title));
                // Position 0 shows the index_value_bloodpressure group, which holds two text
                // views, and hides the single index_value text.
                holder.index_value_bloodpressure.setVisibility(View.VISIBLE);
                holder.index_value.setVisibility(View.GONE);
                holder.index_heart.setBackground(context.getResources().getDrawable(R.drawable.index_bloodpressure_heart));
                holder.index_unit.setText(context.getText(R.string.index_bloodpressure_unit));
                break;
            //血糖
            case 1:
                holder.index_main_img.setBackground(context.getResources().getDrawable(R.drawable.index_bloodglucose_main));
                holder.index_title.setText(context.getText(R.string.index_bloodglucose_title));
                holder.index_value_bloodpressure.setVisibility(View.GONE);
                holder.index_value.setVisibility(View.VISIBLE);
                holder.index_heart.setBackground(context.getResources().getDrawable(R.drawable.index_bloodglucose_heart));
                holder.index_unit.setText(context.getText(R.string.index_bloodglucose_unit));
                break;
            case 2:
                holder.index_main_img.setBackground(context.getResources().getDrawable(R.drawable.index_bloodlipid_main));
                holder.index_title.setText(context.getText(R.string.index_bloodlipid_title));
                holder.index_value_bloodpressure.setVisibility(View.GONE);
                holder.index_value.setVisibility(View.VISIBLE);
                holder.index_heart.setBackground(context.getResources().getDrawable(R.drawable.index_bloodlipid_heart));
                holder.index_unit.setText(context.getText(R.string.index_bloodglucose_unit));
                break;
            case 3:
                holder.index_main_img.setBackground(context.getResources().getDrawable(R.drawable.index_weight_main));
                holder.index_title.setText(context.getText(R.string.index_weight_title));
                holder.index_value_bloodpressure.setVisibility(View.GONE);
                holder.index_value.setVisibility(View.VISIBLE);
                holder.index_heart.setBackground(context.getResources().getDrawable(R.drawable.index_weight_heart));
                holder.index_unit.setText(context.getText(R.string.index_weight_unit));
                break;
            case 4:
                holder.index_main_img.setBackground(context.getResources().getDrawable(R.drawable.index_medicalrecord_main));
                holder.index_title.setText(context.getText(R.string.index_medicalrecord_title));
                holder.index_value_bloodpressure.setVisibility(View.GONE);
                holder.index_value.setVisibility(View.VISIBLE);
                holder.index_heart.setBackground(context.getResources().getDrawable(R.drawable.index_medicalrecord_main));
                // Only this row hides the unit. The VISIBLE call before the switch brings it back
                // when this view is recycled for rows 0 to 3.
                holder.index_unit.setVisibility(View.GONE);

                // These calls run after the ones just above and override them, so this row ends
                // with both value views hidden.
                holder.index_value_bloodpressure.setVisibility(View.GONE);
                holder.index_value.setVisibility(View.GONE);
                break;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so getView can rebind a recycled row without searching the layout
     * again.
     */
    class ViewHolder {
        ImageView index_main_img, index_heart;
        TextView index_title, index_unit, index_value;

        RelativeLayout index_value_bloodpressure;
        TextView index_value_bloodpressure_dia, index_value_bloodpressure_sys;

    }
}
