/*
 * Lists medication plans as expandable rows, each showing an alert or no-alert icon and the drug
 * name. Dosage, date range, up to six daily times, the note and two pictures stay hidden until the
 * arrow is tapped. The list stays empty until reflashData pulls every plan from
 * MedicalRecord_Data, and the caller then redraws with notifyDataSetChanged. getView builds a
 * fresh row per call, fills it and wires listeners: the arrow toggles the ViewHolder state and
 * shows or hides the details, each picture opens an enlarged view in a dialog, and tapping the row
 * body opens Edit_MedicalRecord for the plan ID.
 */
package com.mimero.healthrecord.view.methordanduse;

import android.annotation.SuppressLint;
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
import com.mimero.healthrecord.controler.Edit_MedicalRecord;
import com.mimero.healthrecord.model.MedicalRecord;
import com.mimero.healthrecord.servicelayer.database.MedicalRecord_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.ImageTools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class HistoryList extends BaseAdapter {
	private Context context;
	/**
	 * Kept non-null: both the constructor and reflashData leave an empty list instead of null, so
	 * getCount can read its size directly.
	 */
	private List<MedicalRecord> medicalRecordList;

	public HistoryList(Context context) {
		this.context = context;
		medicalRecordList = new ArrayList<>();
	}

	/**
	 * Replaces the whole list with every plan the database returns, and a null or empty result
	 * becomes a fresh empty list. It doesn't redraw, so callers follow it with
	 * notifyDataSetChanged.
	 */
	public void reflashData() {
		medicalRecordList = MedicalRecord_Data.getInstance()
				.getMethordandUseAllData();
		if (medicalRecordList == null || medicalRecordList.isEmpty()) {
			medicalRecordList = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return medicalRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground needs API 16; the annotation only silences the lint check for it.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity for this cast. Each call builds a new row and holder, so
		// a row rebuilt while scrolling starts collapsed.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_list_methordanduse, null);
		holder.iv_havePhoto = (ImageView) view
				.findViewById(R.id.methordanduse_isalert);
		holder.img_more = (ImageView) view
				.findViewById(R.id.methordanduse_more_pic);
		holder.rel_name = (RelativeLayout) view
				.findViewById(R.id.methordanduse_name_rel);
		holder.tv_name = (TextView) view
				.findViewById(R.id.methordanduse_name_value);
		holder.rel_use = (RelativeLayout) view
				.findViewById(R.id.methordanduse_use_rel);
		holder.tv_use = (TextView) view
				.findViewById(R.id.methordanduse_use_vaule);
		holder.rel_date = (RelativeLayout) view
				.findViewById(R.id.methordanduse_date_rel);
		holder.tv_date_startdate = (TextView) view
				.findViewById(R.id.methordanduse_date_vaule_startime);
		holder.tv_date_enddate = (TextView) view
				.findViewById(R.id.methordanduse_date_vaule_endtime);
		holder.rel_time = (RelativeLayout) view
				.findViewById(R.id.methordanduse_time_rel);
		holder.tv_time1 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule1);
		holder.tv_time2 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule2);
		holder.tv_time3 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule3);
		holder.tv_time4 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule4);
		holder.tv_time5 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule5);
		holder.tv_time6 = (TextView) view
				.findViewById(R.id.methordanduse_time_vaule6);
		holder.rel_note = (RelativeLayout) view
				.findViewById(R.id.methordanduse_note_rel);
		holder.tv_note = (TextView) view
				.findViewById(R.id.methordanduse_note_vaule);
		holder.iv_name = (ImageView) view
				.findViewById(R.id.methordanduse_pic_name);
		holder.iv_use = (ImageView) view
				.findViewById(R.id.methordanduse_pic_use);
		holder.check = (LinearLayout) view
				.findViewById(R.id.methordanduse_vaule);
		view.setTag(holder);

		// Details and pictures start hidden to match state 0; the arrow listener reveals them.
		holder.rel_use.setVisibility(View.GONE);
		holder.rel_date.setVisibility(View.GONE);
		holder.rel_time.setVisibility(View.GONE);
		holder.rel_note.setVisibility(View.GONE);
		holder.iv_name.setVisibility(View.GONE);
		holder.iv_use.setVisibility(View.GONE);
		holder.state = 0;
		holder.img_more.setTag(holder);
		final MedicalRecord medicalRecord = medicalRecordList.get(position);
		// A null entry leaves the row with the layout's defaults and no click listeners.
		if (medicalRecord != null) {
			// The plan's flag picks the alert or no-alert icon.
			if (medicalRecord.getFlag()) {
				holder.iv_havePhoto.setBackground(context.getResources()
						.getDrawable(R.drawable.medicalrecordlist_alert));
			} else {
				holder.iv_havePhoto.setBackground(context.getResources()
						.getDrawable(R.drawable.medicalrecordlist_unalert));
			}
			holder.tv_name.setText(medicalRecord.getName());
			// Dosage, unit, a slash, the times value and the fixed per-day suffix are joined with
			// no separators, so the unit text must carry any spacing it needs.
			String use = medicalRecord.getDosage()
					+ medicalRecord.getDosageUnit() + "/"
					+ medicalRecord.getTimes() + "次/1天";
			holder.tv_use.setText(use);
			// Start and end are timestamps, formatted to day precision by DateFormate.
			holder.tv_date_startdate.setText(DateFormate.getInstance()
					.TS2String_day(medicalRecord.getPlanStartDate()));
			holder.tv_date_enddate.setText(DateFormate.getInstance()
					.TS2String_day(medicalRecord.getPlanEndDate()));
			holder.tv_note.setText(medicalRecord.getDescription());
			x.view().inject(holder, view);
			ImageTools.getInstance();
			// A picture is bound only when its ID is non-null and non-empty; otherwise the view is
			// hidden. The bind here runs while the view is still GONE from the earlier reset, and
			// expanding binds it again.
			if (medicalRecord.getMedicinePictrueID()!= null && !medicalRecord.getMedicinePictrueID().equals("")){
				x.image().bind(holder.iv_name,
						ImageTools.getInstance().getImgSDUrl(medicalRecord.getMedicinePictrueID()),
						ImageTools.getImageOptions_show());
			}else {
				holder.iv_name.setVisibility(View.GONE);
			}
			if (medicalRecord.getDosagePictureID() != null && !medicalRecord.getDosagePictureID().equals("")){
				x.image().bind(holder.iv_use,
						ImageTools.getInstance().getImgSDUrl(medicalRecord.getDosagePictureID()),
						ImageTools.getImageOptions_show());
			}else {
				holder.iv_use.setVisibility(View.GONE);
			}
			// Times fill slots in order, and each iteration overwrites what earlier ones set, so
			// the final state depends only on the count. Slots 1-3 and 4-6 act as two groups:
			// unused slots in a group that holds a time stay INVISIBLE and keep their space, while
			// a group with no times is GONE. With two times, slots 1 and 2 show, slot 3 is
			// INVISIBLE and 4-6 are GONE; with four, 1-4 show and 5-6 are INVISIBLE. An empty list
			// leaves 1-3 INVISIBLE and 4-6 GONE.
			List<Long> time_temp = medicalRecord.getPlanTimes();
			if (time_temp == null || time_temp.isEmpty()) {
				holder.tv_time1.setVisibility(View.INVISIBLE);
				holder.tv_time2.setVisibility(View.INVISIBLE);
				holder.tv_time3.setVisibility(View.INVISIBLE);
				holder.tv_time4.setVisibility(View.GONE);
				holder.tv_time5.setVisibility(View.GONE);
				holder.tv_time6.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < time_temp.size(); i++) {
					long time = time_temp.get(i);
					switch (i) {
					case 0:
						holder.tv_time1.setVisibility(View.VISIBLE);
						holder.tv_time1.setText(DateFormate.getInstance()
								.TS2String_time(time));
						holder.tv_time2.setVisibility(View.INVISIBLE);
						holder.tv_time3.setVisibility(View.INVISIBLE);
						holder.tv_time4.setVisibility(View.GONE);
						holder.tv_time5.setVisibility(View.GONE);
						holder.tv_time6.setVisibility(View.GONE);
						break;
					case 1:
						holder.tv_time2.setVisibility(View.VISIBLE);
						holder.tv_time2.setText(DateFormate.getInstance()
								.TS2String_time(time));
						holder.tv_time3.setVisibility(View.INVISIBLE);
						holder.tv_time4.setVisibility(View.GONE);
						holder.tv_time5.setVisibility(View.GONE);
						holder.tv_time6.setVisibility(View.GONE);
						break;
					case 2:
						holder.tv_time3.setVisibility(View.VISIBLE);
						holder.tv_time3.setText(DateFormate.getInstance()
								.TS2String_time(time));
						holder.tv_time4.setVisibility(View.GONE);
						holder.tv_time5.setVisibility(View.GONE);
						holder.tv_time6.setVisibility(View.GONE);
						break;
					case 3:
						holder.tv_time4.setVisibility(View.VISIBLE);
						holder.tv_time4.setText(DateFormate.getInstance()
								.TS2String_time(time));
						holder.tv_time5.setVisibility(View.INVISIBLE);
						holder.tv_time6.setVisibility(View.INVISIBLE);
						break;
					case 4:
						holder.tv_time5.setVisibility(View.VISIBLE);
						holder.tv_time5.setText(DateFormate.getInstance()
								.TS2String_time(time));
						holder.tv_time6.setVisibility(View.INVISIBLE);
						break;
					case 5:
						holder.tv_time6.setVisibility(View.VISIBLE);
						holder.tv_time6.setText(DateFormate.getInstance()
								.TS2String_time(time));
						break;

					// Times beyond the sixth are ignored.
					default:
						break;
					}
				}
			}
			// The holder rides on the arrow's tag, so the listener reaches this row's views and
			// state through the clicked view. State 0 means collapsed: a tap expands every section
			// and sets 1, and state 1 hides them again and resets to 0.
			holder.img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((ViewHolder) v.getTag()).state == 0) {
						((ViewHolder) v.getTag()).img_more
								.setBackground(context
										.getResources()
										.getDrawable(
												R.drawable.medicalrecordlist_down));
						((ViewHolder) v.getTag()).state = 1;
						((ViewHolder) v.getTag()).rel_use
								.setVisibility(View.VISIBLE);
						((ViewHolder) v.getTag()).rel_date
								.setVisibility(View.VISIBLE);
						((ViewHolder) v.getTag()).rel_time
								.setVisibility(View.VISIBLE);
						((ViewHolder) v.getTag()).rel_note
								.setVisibility(View.VISIBLE);
						((ViewHolder) v.getTag()).iv_name
								.setVisibility(View.VISIBLE);
						((ViewHolder) v.getTag()).iv_use
								.setVisibility(View.VISIBLE);
						// These checks override the VISIBLE set just above, hiding a picture view
						// whose ID is missing so an expanded row shows no empty picture slot.
						if (medicalRecord.getMedicinePictrueID() != null && !medicalRecord.getMedicinePictrueID().equals("")){
							((ViewHolder) v.getTag()).iv_name
									.setVisibility(View.VISIBLE);
							x.image().bind(((ViewHolder) v.getTag()).iv_name,
									ImageTools.getInstance().getImgSDUrl(medicalRecord.getMedicinePictrueID()),
									ImageTools.getImageOptions_show());
						}else {
							((ViewHolder) v.getTag()).iv_name
									.setVisibility(View.GONE);
						}
						if (medicalRecord.getDosagePictureID()!= null && !medicalRecord.getDosagePictureID().equals("")){
							((ViewHolder) v.getTag()).iv_use
									.setVisibility(View.VISIBLE);
							x.image().bind(((ViewHolder) v.getTag()).iv_use,
									ImageTools.getInstance().getImgSDUrl(medicalRecord.getDosagePictureID()),
									ImageTools.getImageOptions_show());
						}else {
							((ViewHolder) v.getTag()).iv_use
									.setVisibility(View.GONE);
						}
					} else {
						((ViewHolder) v.getTag()).img_more
								.setBackground(context
										.getResources()
										.getDrawable(
												R.drawable.medicalrecordlist_right));
						((ViewHolder) v.getTag()).state = 0;
						((ViewHolder) v.getTag()).rel_use
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).rel_date
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).rel_time
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).rel_note
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).iv_name
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).iv_use
								.setVisibility(View.GONE);
					}
				}
			});
			// Reachable only when the row is expanded and the medicine picture ID is present. The
			// dialog loads getImgUrl for the ID, while the row thumbnail uses getImgSDUrl, and it
			// shows the picture with the big image options.
			holder.iv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picId = ImageTools.getInstance().getImgUrl(medicalRecord.getMedicinePictrueID());
					AlertDialog myDialog = new AlertDialog.Builder(context).create();
					LinearLayout photoLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.view_show_picdetile, null);
					myDialog.setView(photoLayout);
					myDialog.show();
					// The ImageView is looked up after show(), once the dialog has installed the
					// inflated layout.
					ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
					x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());

				}
			});
			// Same as the medicine picture, but for the dosage picture ID.
			holder.iv_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picId = ImageTools.getInstance().getImgUrl(medicalRecord.getDosagePictureID());
					AlertDialog myDialog = new AlertDialog.Builder(context).create();
					LinearLayout photoLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.view_show_picdetile, null);
					myDialog.setView(photoLayout);
					myDialog.show();
					ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
					x.image().bind(photoDetile, picId, ImageTools.getImageOptions_big());
				}
			});
			// The plan ID travels in a Bundle stored under the extra key medicalRecordId, with the
			// same key inside the Bundle, so Edit_MedicalRecord must read the Bundle extra and
			// then the long.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("medicalRecordId",
							medicalRecord.getMedicinePlanID());
					intent.putExtra("medicalRecordId", bundle);
					intent.setClass(context,
							Edit_MedicalRecord.class);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
	/**
	 * One holder per built row; state is the expand flag that the arrow listener reads and writes.
	 */
	class ViewHolder {
		private ImageView iv_havePhoto;
		private ImageView img_more;
		private RelativeLayout rel_name;
		private TextView tv_name;
		private RelativeLayout rel_use;
		private TextView tv_use;
		private RelativeLayout rel_date;
		private TextView tv_date_startdate;
		private TextView tv_date_enddate;
		private RelativeLayout rel_time;
		private TextView tv_time1;
		private TextView tv_time2;
		private TextView tv_time3;
		private TextView tv_time4;
		private TextView tv_time5;
		private TextView tv_time6;
		private RelativeLayout rel_note;
		private TextView tv_note;
		private ImageView iv_name;
		private ImageView iv_use;
		private LinearLayout check;
		private int state = 0;
		private boolean flag;
	}
}
