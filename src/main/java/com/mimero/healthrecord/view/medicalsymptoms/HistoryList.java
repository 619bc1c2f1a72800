/*
 * Lists medical symptom entries as expandable rows, each showing a name and a marker when pictures
 * are attached; the description and a picture grid stay hidden until the arrow is tapped. Callers
 * pass the list with setData, and getView builds a fresh row per call and wires three listeners.
 * The arrow toggles a per-row state kept in the ViewHolder. A grid tap enlarges that picture in a
 * dialog, using the options built in the constructor. Tapping the row body opens
 * Edit_MedicalSymptoms for the entry's ID, and setListViewHeightBasedOnChildren sizes the grid so
 * every picture row fits.
 */
package com.mimero.healthrecord.view.medicalsymptoms;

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
import com.mimero.healthrecord.controler.Edit_MedicalSymptoms;
import com.mimero.healthrecord.model.MedicalSymptoms;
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
	private Context context;
	private Interface_More interface_more;
	/**
	 * Starts empty so getCount returns 0 before setData is ever called.
	 */
	private List<MedicalSymptoms> medicalSymptomsList = new ArrayList<>();
	private ImageOptions imageOptions;

	public HistoryList(Context context, Interface_More interface_more) {
		this.context = context;
		this.interface_more = interface_more;
		// Enlarged pictures are requested as a square as wide as the screen, centre-cropped with
		// 5dp rounded corners, with the add-picture drawable shown while loading; only the grid's
		// tap dialog uses these options.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		imageOptions = new ImageOptions.Builder().setSize(width, width).setRadius(DensityUtil.dip2px(5)).setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.bloodlipidlist_addpic)
				.build();
	}

	/**
	 * Replaces the list by reference. It must not be null, since getCount reads its size directly,
	 * and the caller has to call notifyDataSetChanged for the rows to redraw.
	 */
	public void setData(List<MedicalSymptoms> medicalSymptomsList) {
		this.medicalSymptomsList = medicalSymptomsList;
	}

	@Override
	public int getCount() {
		return medicalSymptomsList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalSymptomsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, because its inflater is taken by a cast.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_list_medicalsymptoms, null);
		holder.lv_note = (LinearLayout) view
				.findViewById(R.id.medicalhistory_note_rel);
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
		holder.check = (LinearLayout) view.findViewById(R.id.medicalhistory_vaule);
		view.setTag(holder);
		final MedicalSymptoms medicalSymptoms = medicalSymptomsList
				.get(position);
		final String[] pics = medicalSymptoms.getPictures();
		// INVISIBLE rather than GONE keeps the marker's space in the layout.
		if (pics != null && pics.length > 0) {
			holder.rel_havePhoto.setVisibility(View.VISIBLE);
		} else {
			holder.rel_havePhoto.setVisibility(View.INVISIBLE);
		}
		holder.tv_name.setText(medicalSymptoms.getName());
		holder.tv_description.setText(medicalSymptoms.getDescription());
		// Rows start collapsed, matching state 0 in the new holder.
		holder.lv_note.setVisibility(View.GONE);
		holder.gv_photo.setVisibility(View.GONE);
		// The holder rides on the arrow's tag so the click listener can reach this row's views and
		// state through the clicked view.
		holder.img_more.setTag(holder);
		holder.img_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 0 means collapsed: a tap shows the down arrow, the note and the grid, and
				// sets 1; state 1 collapses back and resets to 0.
				if (((ViewHolder) v.getTag()).state == 0) {
					((ViewHolder) v.getTag()).img_more
							.setBackground(context.getResources().getDrawable(
									R.drawable.medicalhistorylist_down));
					((ViewHolder) v.getTag()).state = 1;
					((ViewHolder) v.getTag()).lv_note
							.setVisibility(View.VISIBLE);
					((ViewHolder) v.getTag()).gv_photo
							.setVisibility(View.VISIBLE);
				} else {
					((ViewHolder) v.getTag()).img_more
							.setBackground(context.getResources().getDrawable(
									R.drawable.medicalhistorylist_right));
					((ViewHolder) v.getTag()).state = 0;
					((ViewHolder) v.getTag()).lv_note
							.setVisibility(View.GONE);
					((ViewHolder) v.getTag()).gv_photo
							.setVisibility(View.GONE);
				}

			}
		});
		if (pics != null && pics.length > 0) {
			// Thumbnails come from files on local storage; an id whose file is missing shows the
			// loading image, so the grid holds one item per entry of pics.
			GridViewAdapter_MedicalEdit gridviewAdapter =new GridViewAdapter_MedicalEdit(
					context, getImgSrcList_Bitmap(Tools.getInstance().array2List(pics)));
			holder.gv_photo.setAdapter(gridviewAdapter);
			// Must run after setAdapter, because the height is measured from the adapter's first
			// item.
			setListViewHeightBasedOnChildren(holder.gv_photo);
		} else {
			holder.gv_photo.setVisibility(View.GONE);
		}
		// Only reachable while the grid is visible, which needs pictures and an expanded row.
		holder.gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes pics directly, as the grid holds one item per entry.
				String picId = ImageTools.getInstance().getImgUrl(pics[position]);
				AlertDialog myDialog = new AlertDialog.Builder(context).create();
				LinearLayout photoLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_show_picdetile, null);
				myDialog.setView(photoLayout);
				myDialog.show();
				// The ImageView is looked up after show(), once the dialog has installed the
				// inflated layout.
				ImageView photoDetile = (ImageView) myDialog.getWindow().findViewById(R.id.photoDetile);
				x.image().bind(photoDetile, picId, imageOptions);

			}
		});
		// The ID travels in a Bundle stored under the extra key medicalSymptomsId, with the same
		// key inside the Bundle, so the edit screen must read the Bundle extra first and then the
		// long.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,Edit_MedicalSymptoms.class);
				Bundle bundle = new Bundle();
				bundle.putLong("medicalSymptomsId", medicalSymptoms.getMedicalHistorySymptomID());
				intent.putExtra("medicalSymptomsId", bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Sets the grid's height so all items fit without scrolling, taking every item to be as tall
	 * as item 0 and placing four per row. Five items give 5 / 4 = 1 with remainder 1, so two rows,
	 * and the height becomes twice the item height plus one vertical spacing. The adapter must
	 * hold at least one item, since item 0 is measured.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		if (listView == null) {
			return;
		}

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0); // 计算子项View 的宽高
		int coulmeHeight = listItem.getMeasuredHeight();
		int count;
		// four columns per row
		if (listAdapter.getCount() % 4 == 0) {
			count = listAdapter.getCount() / 4;
		} else {
			count = listAdapter.getCount() / 4 + 1;
		}
		int totalHeight = coulmeHeight * count;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getVerticalSpacing() * (count - 1);
		listView.setLayoutParams(params);
	}
	/**
	 * Returns one bitmap per ID in input order by reading FILE_PATH + ID + ".png". The cast in the
	 * fallback requires the add-picture resource to be a bitmap image.
	 */
	private List<Bitmap> getImgSrcList_Bitmap(List<String> url) {
		List<Bitmap> picList = new ArrayList<>();
		for (String pId : url) {
			Bitmap pic = Tools.getInstance().getPhotoFromSDCard(NetUtils.FILE_PATH+ pId + ".png");
			if (pic != null) {
				picList.add(pic);
			} else {
				picList.add(((BitmapDrawable) context.getResources().getDrawable(R.drawable.bloodlipidlist_addpic)).getBitmap());
			}
		}
		return picList;
	}

	/**
	 * One holder per built row; because state lives here and not in the data, a row rebuilt while
	 * scrolling starts collapsed again.
	 */
	class ViewHolder {
		private ImageView img_more;
		private LinearLayout lv_note;
		private RelativeLayout rel_havePhoto;
		private TextView tv_name;
		private TextView tv_description;
		private GridView gv_photo;
		private LinearLayout check;
		private int state = 0;

	}

}
