/*
 * Backs a grid of text labels, read from the "enverment" key of each map, with one selected cell.
 * Cells form rows of four, and each of the first three rows has its own colour. The selected cell
 * takes its row colour as background with white text; the others keep the shared background colour
 * and use the row colour for their text. The context must be an Activity, because getView casts it
 * to get a LayoutInflater.
 */
package com.mimero.healthrecord.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridviewAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, Object>> meumList;
	/**
	 * Selected position, or -1 when nothing is selected. setSeclection changes it without
	 * redrawing, so notifyDataSetChanged must follow.
	 */
	private int clickTemp = -1;
	private Context context;

	public GridviewAdapter(ArrayList<HashMap<String, Object>> data, Context context){
		this.meumList=data;
		this.context = context;
	}

	public void setSeclection(int position){
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return meumList.size();
	}

	@Override
	public Object getItem(int position) {
		return meumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null){
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_suger_tableitem, null);
			holder.enverment=(TextView)convertView.findViewById(R.id.enverment);
			holder.background=(RelativeLayout)convertView.findViewById(R.id.background);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Each map needs a non-null "enverment" value, otherwise toString throws
		// NullPointerException.
		holder.enverment.setText(meumList.get(position).get("enverment").toString());

		//选中项按所在行着色,每行4项
		if (clickTemp == position){
			// Example: with position 5 selected, it falls in 4 to 7, so its background is the
			// second-line colour and its text is white.
			if (position >= 0 && position <=3){
				holder.background.setBackgroundColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_firstline));
				holder.enverment.setTextColor(context.getResources().getColor(R.color.white));
			}else if (position >=4 && position <=7){
				holder.background.setBackgroundColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_secondline));
				holder.enverment.setTextColor(context.getResources().getColor(R.color.white));
			}else if (position >=8 && position <=11){
				holder.background.setBackgroundColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_thirdline));
				holder.enverment.setTextColor(context.getResources().getColor(R.color.white));
			}
		}else {
			// Positions 12 and above match no range. An unselected one gets the background colour
			// but keeps the text colour of its recycled view; a selected one gets no colour change
			// at all.
			holder.background.setBackgroundColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_background));
			if (position >= 0 && position <= 3){
				holder.enverment.setTextColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_firstline));
			}else if (position >=4 && position <=7){
				holder.enverment.setTextColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_secondline));
			}else if (position >=8 && position <=11){
				holder.enverment.setTextColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_thirdline));
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout background;
		public TextView enverment;
	}

}
