/*
 * Home screen that shows the latest blood pressure, glucose, lipid and weight readings and unfolds
 * any of five panels into a detail view. onCreate binds the views, sets up the fold animation and
 * builds the five detail views, hidden, in one frame layout; onResume reloads the latest readings
 * each time. A click records the chosen panel and detail view in two shared fields, hides the
 * outline and unfolds. Fold callbacks and data loading post numbered messages to a handler, which
 * updates the title background and the text views on the main thread.
 */
package com.mimero.healthrecord.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.list.BloodGlucose_View;
import com.mimero.healthrecord.list.BloodLipid_View;
import com.mimero.healthrecord.list.BloodPressure_View;
import com.mimero.healthrecord.list.MedicalRecord_View;
import com.mimero.healthrecord.list.Weight_View;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.model.Weight;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.view.MyHandler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class Index extends Activity implements OnClickListener {

	private UnfoldableView mUnfoldableView;

	// 血压
	private RelativeLayout rel_title, rel_BloodPressure;
	// 血糖
	private RelativeLayout rel_BloodGlucose;
	// 血脂
	private RelativeLayout rel_BloodLipid;
	// 体重
	private RelativeLayout rel_Weight;
	// 病历
	private RelativeLayout rel_MedicalRecord;

	// textview
	private TextView tv_index_bloodpressure_sys, tv_index_bloodpressure_dia,
			tv_index_bloodglucose, tv_index_bloodlipid, tv_index_weight;
	/**
	 * Holds the four latest readings in a fixed order: pressure, glucose, lipid, weight. An entry
	 * is null when no reading exists.
	 */
	private List<Object> LastDataList;
	private ScrollView scv_outline;
	private FrameLayout frameLayout;
	/**
	 * onClick sets mDetailsLayout and mListTouchInterceptor to the chosen detail view and its
	 * panel; the fold callbacks and the handler read them later.
	 */
	private View mDetailsLayout, mListTouchInterceptor, mDetailsLayout_BloodPressure,
			mDetailsLayout_BloodGlucose, mDetailsLayout_Weight,
			mDetailsLayout_BloodLipid, mDetailsLayout_MedicalRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_index_new);
		// 容器
		mUnfoldableView = (UnfoldableView) findViewById(R.id.unfoldable_view);
		rel_title = (RelativeLayout) findViewById(R.id.title);
		// outline
		scv_outline = (ScrollView) findViewById(R.id.scrollView);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		// 血压入口
		rel_BloodPressure = (RelativeLayout) findViewById(R.id.BloodPressure);
		// 血糖入口
		rel_BloodGlucose = (RelativeLayout) findViewById(R.id.BloodGlucose);
		// 血脂入口
		rel_BloodLipid = (RelativeLayout) findViewById(R.id.BloodLipid);
		// 体重入口
		rel_Weight = (RelativeLayout) findViewById(R.id.Weight);
		// 病历入口
		rel_MedicalRecord = (RelativeLayout) findViewById(R.id.MedicalRecord);
		rel_BloodPressure.setOnClickListener(this);
		rel_BloodGlucose.setOnClickListener(this);
		rel_BloodLipid.setOnClickListener(this);
		rel_Weight.setOnClickListener(this);
		rel_MedicalRecord.setOnClickListener(this);
		tv_index_bloodpressure_sys = (TextView) findViewById(R.id.index_bloodpressure_sys);
		tv_index_bloodpressure_dia = (TextView) findViewById(R.id.index_bloodpressure_dia);
		tv_index_bloodglucose = (TextView) findViewById(R.id.index_bloodglucose);
		tv_index_bloodlipid = (TextView) findViewById(R.id.index_bloodlipid);
		tv_index_weight = (TextView) findViewById(R.id.index_weight);

		// glance anim
		Bitmap glance = BitmapFactory.decodeResource(getResources(),
				R.drawable.unfold_glance);
		// The glance bitmap is the shading drawn over the panel while it folds.
		mUnfoldableView.setFoldShading(new GlanceFoldShading(this, glance));

		mUnfoldableView
				.setOnFoldingListener(new UnfoldableView.OnFoldingListener() {
					@Override
					public void onUnfolding(UnfoldableView unfoldableView) {
						// The chosen detail view starts INVISIBLE from addView, so it is shown as
						// soon as unfolding begins.
						mDetailsLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUnfolded(UnfoldableView unfoldableView) {
						// Message 0 sets the title background to match the panel that was opened.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFoldingBack(UnfoldableView unfoldableView) {
					}

					@Override
					public void onFoldedBack(UnfoldableView unfoldableView) {
						// After folding back, message 1 resets the title to the blood pressure
						// background, the outline comes back and the detail view is hidden again,
						// so the next unfold starts from the same state.
						handler.sendEmptyMessage(1);
						scv_outline.setVisibility(View.VISIBLE);
						mDetailsLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFoldProgress(UnfoldableView unfoldableView,
							float progress) {

					}
				});

		// Detail views are built once here, not on each click, so each panel reuses its own view.
		addView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so readings saved in another screen show up when the user returns.
		initData();
	}

	// onbackpressed
	@Override
	public void onBackPressed() {
		// Back first folds a panel that is open or opening; only when everything is folded does it
		// leave the activity.
		if (mUnfoldableView != null
				&& (mUnfoldableView.isUnfolded() || mUnfoldableView
						.isUnfolding())) {
			mUnfoldableView.foldBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Unfolds from the tapped panel close into the detail view open; UnfoldableView runs the
	 * animation and fires the folding listener set in onCreate.
	 */
	public void openDetails(View close, View open) {
		mUnfoldableView.unfold(close, open);
	}

	/**
	 * addView
	 */
	private void addView() {
		// All five views share one params object and sit stacked in the same frame layout, each
		// INVISIBLE until its panel unfolds.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDetailsLayout_BloodPressure = new BloodPressure_View(this);
		mDetailsLayout_BloodPressure.setVisibility(View.INVISIBLE);
		frameLayout.addView(mDetailsLayout_BloodPressure, params);
		mDetailsLayout_BloodGlucose = new BloodGlucose_View(this);
		mDetailsLayout_BloodGlucose.setVisibility(View.INVISIBLE);
		frameLayout.addView(mDetailsLayout_BloodGlucose, params);
		mDetailsLayout_Weight = new Weight_View(this);
		mDetailsLayout_Weight.setVisibility(View.INVISIBLE);
		frameLayout.addView(mDetailsLayout_Weight, params);
		mDetailsLayout_BloodLipid = new BloodLipid_View(this);
		mDetailsLayout_BloodLipid.setVisibility(View.INVISIBLE);
		frameLayout.addView(mDetailsLayout_BloodLipid, params);

		mDetailsLayout_MedicalRecord = new MedicalRecord_View(this);
		mDetailsLayout_MedicalRecord.setVisibility(View.INVISIBLE);
		frameLayout.addView(mDetailsLayout_MedicalRecord, params);

	}

	/**
	 * removeview
	 */
	private void removeView() {
		if(mDetailsLayout != null) {
			frameLayout.removeView(mDetailsLayout);
		}
	}

	/**
	 * initData
	 */
	private void initData() {
		// MyHandler gets message 0 before loading and message 1 when handler case 2 shows the
		// results.
		MyHandler.getInstance().sendEmptyMessage(0);
		LastDataList = new ArrayList<Object>();
		BloodPressure bloodPressre = BloodPressure_Data.getInstance()
				.getBloodPressureLastData();
		LastDataList.add(bloodPressre);
		if (bloodPressre != null)
			LogUtil.e("bloodPressre=" + bloodPressre.toString());

		BloodGlucose bloodGlucose = BloodGlucose_Data.getInstance()
				.getBloodGlucoseLastData();
		LastDataList.add(bloodGlucose);
		if (bloodGlucose != null)
			LogUtil.e("bloodGlucose=" + bloodGlucose.toString());

		BloodLipid bloodLipid = BloodLipid_Data.getInstance()
				.getBloodLipidLastData();
		LastDataList.add(bloodLipid);
		if (bloodLipid != null)
			LogUtil.e("bloodLipid=" + bloodLipid.toString());

		Weight weight = Weight_Data.getInstance().getWeightLastData();
		LastDataList.add(weight);
		if (weight != null)
			LogUtil.e("weight=" + weight);

		// The list is filled before message 2 is posted, so the handler sees all four entries.
		handler.sendEmptyMessage(2);
	}

	// handler
	private Handler handler = new Handler() {
		// Runs on the main thread, so the updates asked for by the fold callbacks and initData
		// happen there in message order.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The id of the tapped panel picks the title background; MedicalRecord matches no
				// case, so the title keeps its current background.
				switch (mListTouchInterceptor.getId()) {
				case R.id.BloodPressure:
					rel_title
							.setBackground(getResources()
									.getDrawable(
											R.drawable.bloodpressure_title_background));
					break;
				case R.id.BloodGlucose:
					rel_title
							.setBackground(getResources()
									.getDrawable(
											R.drawable.bloodglucose_title_background));
					break;
				case R.id.BloodLipid:
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.bloodlipidlist_title_background));
					break;
				case R.id.Weight:
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.weightlist_title_background));
					break;
				}
				break;
			case 1:
				// 第一幅图
				rel_title
						.setBackground(getResources()
								.getDrawable(
										R.drawable.bloodpressure_title_background));
				break;
			case 2:
				MyHandler.getInstance().sendEmptyMessage(1);
				// A null entry fails every instanceof test and is skipped, so its text views keep
				// their earlier text.
				for (Object object : LastDataList) {
					if (object instanceof BloodPressure) {
						// intValue shows each pressure as a whole number and truncates any
						// fraction, so 120.7 shows as 120.
						tv_index_bloodpressure_sys.setText(String
								.valueOf(((BloodPressure) object)
										.getSystolicPressure().intValue()));
						tv_index_bloodpressure_dia.setText(String
								.valueOf(((BloodPressure) object)
										.getDiastolicPressure().intValue()));
					} else if (object instanceof BloodGlucose) {
						// The glucose value is a string parsed to double, so "5.60" shows as 5.6
						// and "6" as 6.0.
						tv_index_bloodglucose.setText(String
								.valueOf((Double.parseDouble(((BloodGlucose) object)
										.getValue()))));
					} else if (object instanceof BloodLipid) {
						tv_index_bloodlipid.setText(String
								.valueOf(((BloodLipid) object).getCholesterol()));
					} else if (object instanceof Weight) {
						tv_index_weight.setText(String
								.valueOf(((Weight) object).getWeight()));
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BloodPressure:
			// Each branch hides the outline, records the tapped panel and its detail view for the
			// fold callbacks, then unfolds from the tapped view v into that detail view.
			scv_outline.setVisibility(View.INVISIBLE);
			mListTouchInterceptor = rel_BloodPressure;
			mDetailsLayout = mDetailsLayout_BloodPressure;
			openDetails(v, mDetailsLayout_BloodPressure);
			break;
		case R.id.BloodGlucose:
			scv_outline.setVisibility(View.INVISIBLE);
			mListTouchInterceptor = rel_BloodGlucose;
			mDetailsLayout = mDetailsLayout_BloodGlucose;
			openDetails(v, mDetailsLayout_BloodGlucose);
			break;
		case R.id.BloodLipid:
			scv_outline.setVisibility(View.INVISIBLE);
			mListTouchInterceptor = rel_BloodLipid;
			mDetailsLayout = mDetailsLayout_BloodLipid;
			openDetails(v, mDetailsLayout_BloodLipid);
			break;
		case R.id.Weight:
			scv_outline.setVisibility(View.INVISIBLE);
			mListTouchInterceptor = rel_Weight;
			mDetailsLayout = mDetailsLayout_Weight;
			openDetails(v, mDetailsLayout_Weight);
			break;
		case R.id.MedicalRecord:
			scv_outline.setVisibility(View.INVISIBLE);
			mListTouchInterceptor = rel_MedicalRecord;
			mDetailsLayout = mDetailsLayout_MedicalRecord;
			openDetails(v, mDetailsLayout_MedicalRecord);
			break;
		}
	}
}
