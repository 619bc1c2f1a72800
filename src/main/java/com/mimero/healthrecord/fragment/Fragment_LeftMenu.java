/*
 * Side-menu fragment that inflates view_usercenter and registers itself as the click listener for
 * every menu row, so onClick is the single dispatch point, keyed on view id. Three group headers
 * expand or collapse their child panels, and each header's state is tracked by its own boolean
 * flag. Other rows launch activities through one Intent, which is created in onCreate and reused
 * for every launch. The exit row wipes stored preferences and database data, then opens Login and
 * finishes the host activity. onCreateView casts the host to MainActivity, so this fragment works
 * only inside that activity.
 */
package com.mimero.healthrecord.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.AboutUs;
import com.mimero.healthrecord.controler.HealthClubIndex;
import com.mimero.healthrecord.controler.MedicalFamily;
import com.mimero.healthrecord.controler.MedicalGenetic;
import com.mimero.healthrecord.controler.MedicalHistory;
import com.mimero.healthrecord.controler.MedicalSymptom;
import com.mimero.healthrecord.controler.UserInfo;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.login.Login;
import com.mimero.healthrecord.login.ResetPassword;
import com.mimero.healthrecord.servicelayer.database.ClearData;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.wxapi.PayActivity;

public class Fragment_LeftMenu extends Fragment implements View.OnClickListener {
	private MainActivity mAct;
	private View view;
	/**
	 * These are the child panels shown or hidden by the three group headers. They are looked up in
	 * initView, so they are null until onCreateView has run.
	 */
	private LinearLayout usercenter_usercenter_chlid,
			usercenter_medicalhistory_child, usercenter_shop_child;
	/**
	 * These are the arrow icons beside each group header. Each switches between the down and right
	 * drawables in step with its panel.
	 */
	private ImageView usercenter_usercenter_group_more,
			usercenter_medicalhistory_group_more, user_shop_group_more;
	/**
	 * These hold the expanded state, one flag per group. Each starts false, so the first click on
	 * a header expands its panel.
	 */
	private boolean isShow_usercenter = false;
	private boolean isShow_medicalhistory = false;
	private boolean isShow_shop = false;
	/**
	 * This single Intent is shared by every launch in onClick. setClass replaces the target each
	 * time, but extras are never removed. So a flag put by a shop row stays on the intent for
	 * every launch made afterwards.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent is created here so that it already exists when clicks arrive, because Android
		// calls onCreate before onCreateView builds the view.
		intent = new Intent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's XML layout parameters are not applied. The fragment
		// machinery attaches the returned view itself.
		view = inflater.inflate(R.layout.view_usercenter, null);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		mAct = (MainActivity) getActivity();
		// initView must run after view is assigned, because every lookup it makes runs on that
		// view.
		initView();
		return view;
	}

	private void initView() {

		usercenter_usercenter_chlid = (LinearLayout)view.findViewById(R.id.usercenter_usercenter_chlid);
		usercenter_medicalhistory_child = (LinearLayout) view.findViewById(R.id.usercenter_medicalhistory_chlid);
		usercenter_shop_child = (LinearLayout)view.findViewById(R.id.usercenter_shop_chlid);

		usercenter_usercenter_group_more = (ImageView)view.findViewById(R.id.usercenter_usercenter_group_more);
		usercenter_medicalhistory_group_more = (ImageView)view.findViewById(R.id.usercenter_medicalhistory_group_more);
		user_shop_group_more = (ImageView) view.findViewById(R.id.usercenter_shop_group_more);

		// All fifteen rows share this fragment as their listener. A row registered here without a
		// matching case in onClick falls to default and does nothing.
		view.findViewById(R.id.usercenter_usercenter_group).setOnClickListener( this);
		view.findViewById(R.id.usercenter_medicalhistory_group).setOnClickListener( this);
		view.findViewById(R.id.child_medicalhistory_symptoms).setOnClickListener( this);
		view.findViewById(R.id.child_medicalhistory_past).setOnClickListener( this);
		view.findViewById(R.id.child_medicalhistory_family).setOnClickListener( this);
		view.findViewById(R.id.child_medicalhistory_genetic).setOnClickListener( this);
		view.findViewById(R.id.usercenter_shop_group).setOnClickListener( this);
		view.findViewById(R.id.usercenter_shop_buy).setOnClickListener(this);
		view.findViewById(R.id.usercenter_shop_orderlist).setOnClickListener(this);
		view.findViewById(R.id.usercenter_club_group).setOnClickListener( this);
		view.findViewById(R.id.child_userinfo).setOnClickListener( this);
		view.findViewById(R.id.child_setting).setOnClickListener( this);		
		view.findViewById(R.id.usercenter_index_group).setOnClickListener( this);	
		view.findViewById(R.id.child_aboutus).setOnClickListener( this);
		view.findViewById(R.id.child_exit).setOnClickListener( this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Toggle cases flip a flag, then set the panel visibility and arrow icon to match. Launch
		// cases point the shared intent at a target class and start it from the host activity.
		switch (v.getId()) {
		case R.id.usercenter_usercenter_group:
			// On the first click the flag is false, so the panel becomes VISIBLE and the arrow
			// points down. The second click reverses this, and GONE takes the panel out of layout
			// so the rows below move up.
			if (isShow_usercenter == false) {
				isShow_usercenter = true;
				usercenter_usercenter_chlid.setVisibility(View.VISIBLE);
				usercenter_usercenter_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_down));
			} else {
				isShow_usercenter = false;
				usercenter_usercenter_chlid.setVisibility(View.GONE);
				usercenter_usercenter_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_right));
			}
			break;

		case R.id.child_userinfo:
			intent.setClass(getActivity(), UserInfo.class);
			getActivity().startActivity(intent);
			break;

		case R.id.usercenter_club_group:
			intent.setClass(getActivity(), HealthClubIndex.class);
			getActivity().startActivity(intent);
			break;

		case R.id.usercenter_shop_group:
			if (isShow_shop == false) {
				isShow_shop = true;
				usercenter_shop_child.setVisibility(View.VISIBLE);
				user_shop_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_down));
			} else {
				isShow_shop = false;
				usercenter_shop_child.setVisibility(View.GONE);
				user_shop_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_right));
			}
			break;

		case R.id.usercenter_shop_buy:
			intent.setClass(getActivity(), PayActivity.class);
			// The two shop rows open the same PayActivity and differ only in this extra: 0 from
			// the buy row and 1 from the order-list row.
			intent.putExtra("flag", 0);
			getActivity().startActivity(intent);
			break;

		case R.id.usercenter_shop_orderlist:
			intent.setClass(getActivity(), PayActivity.class);
			intent.putExtra("flag", 1);
			getActivity().startActivity(intent);
			break;

		case R.id.child_aboutus:
			intent.setClass(getActivity(), AboutUs.class);
			getActivity().startActivity(intent);
			break;

		case R.id.child_setting:// 密码修改
			intent.setClass(getActivity(), ResetPassword.class);
			getActivity().startActivity(intent);
			break;

		case R.id.child_exit:// 退出当前登陆帐号
			// The order matters here. Preferences and database data are cleared before Login
			// starts, and finish then removes the host activity so back cannot return to it.
			intent.setClass(getActivity(), Login.class);
			SharedPreferences.getInstance().ClearData(getActivity());
			ClearData.getInstance().clearData();
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		// This follows the same toggle pattern as the user-center group, driven here by
		// isShow_medicalhistory.
		case R.id.usercenter_medicalhistory_group:
			if (isShow_medicalhistory == false) {
				isShow_medicalhistory = true;
				usercenter_medicalhistory_child.setVisibility(View.VISIBLE);
				usercenter_medicalhistory_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_down));
			} else {
				isShow_medicalhistory = false;
				usercenter_medicalhistory_child.setVisibility(View.GONE);
				usercenter_medicalhistory_group_more.setBackground(getActivity().getResources().getDrawable(R.drawable.usercenter_right));
			}
			break;
		// Each of the four medical-history child rows opens its own activity through the shared
		// intent, and none of them adds extras.
		case R.id.child_medicalhistory_symptoms:
			intent.setClass(getActivity(), MedicalSymptom.class);
			getActivity().startActivity(intent);
			break;
		case R.id.child_medicalhistory_past:
			intent.setClass(getActivity(), MedicalHistory.class);
			getActivity().startActivity(intent);
			break;
		case R.id.child_medicalhistory_family:
			intent.setClass(getActivity(), MedicalFamily.class);
			getActivity().startActivity(intent);
			break;
		case R.id.child_medicalhistory_genetic:
			intent.setClass(getActivity(), MedicalGenetic.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}

	}

}
