/*
 * Base fragment for a health dashboard. It shows the latest blood pressure, glucose, lipid and
 * weight figures in a scrolling outline, and tapping a row builds the matching detail view, adds
 * it to a frame layout and unfolds it from that row. The lifecycle runs in a fixed order:
 * onCreate, then onCreateView with the subclass initView and setListener, then onViewCreated with
 * findView, then onActivityCreated, then onResume, which starts four background reads. Reader
 * threads and fold events reach the UI only through one Handler, using message codes 0, 1 and 2.
 * The right menu button starts a separate flow: it requests a DepureUse record over HTTP, shows a
 * six-cup dialog when onSuccess delivers it, and sends the edited count back.
 */
package com.mimero.healthrecord.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.google.gson.Gson;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.fragment.OnKeyDownInterface;
import com.mimero.healthrecord.httpinterface.HttpInterface;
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
import com.mimero.healthrecord.servicelayer.database.Depureuse_Data;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.servicelayer.http.DepureUse;
import com.mimero.healthrecord.slidingmenu.SlidingMenu;
import com.mimero.healthrecord.view.MyHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * @ClassName: BaseFragment
 * @Description: Fragment基类
 */
public abstract class BaseFragment extends Fragment implements
		OnClickListener, OnKeyDownInterface, HttpInterface {

	/**
	 * Runs after the view exists, so getActivity is attached. The casts mean this fragment only
	 * works inside MainActivity. Registering with setOnKeyDownInterface makes the activity forward
	 * back-key presses to OnKeyDown. The subclass initData(Bundle) runs last, after sm has been
	 * set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		((MainActivity) getActivity()).setOnKeyDownInterface(this);
		initData(savedInstanceState);
	}

	// 上次游标数据
	private List<Object> LastDataList;

	/**
	 * Taken from MainActivity in onActivityCreated. Until then it is null, and a left-menu tap
	 * would throw when toggle is called.
	 */
	protected SlidingMenu sm;
	/**
	 * 添加fragment时候的rootView
	 */
	public View rootView;

	/**
	 * Static, so it holds the activity of whichever BaseFragment instance ran onCreate last, and
	 * every instance shares it.
	 */
	protected static Context ct;

	// 折叠控制类
	private static UnfoldableView mUnfoldableView;
	// 上方的Title布局
	private RelativeLayout rel_title;
	// 中间滑动布局
	private ScrollView scv_outline;
	// 带跳转的Layout
	private FrameLayout frameLayout;
	// 左上角菜单按钮
	private ImageView leftMenuBtn;
	/**
	 * Filled only by handler message 2, from the records in LastDataList. A measurement with no
	 * stored record keeps whatever text the layout gave it.
	 */
	private TextView tv_index_bloodpressure_sys;
	private TextView tv_index_bloodpressure_dia;
	private TextView tv_index_bloodlipid;
	private TextView tv_index_weight;
	private TextView tv_index_bloodglucose;

	/**
	 * Each outline row is a click target. onClick also stores the tapped row in
	 * mListTouchInterceptor, and handler message 0 reads its id back.
	 */
	private RelativeLayout rel_BloodPressure;
	private RelativeLayout rel_BloodGlucose;
	private RelativeLayout rel_BloodLipid;
	private RelativeLayout rel_Weight;
	private RelativeLayout rel_MedicalRecord;

	/**
	 * The row tapped last. Handler message 0 switches on its id to pick the title background. It
	 * stays set after fold-back and is replaced on the next tap.
	 */
	private View mListTouchInterceptor;
	/**
	 * The detail view currently added to frameLayout. It is null before the first tap and again
	 * after removeView, and message 2 checks that before casting it.
	 */
	private View mDetailsLayout;

	/**
	 * Runs the Umeng update check every time a fragment instance is created, then stores the
	 * activity in the static ct.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟更新服务
		UmengUpdateAgent.update(getActivity());
		ct = getActivity();
	}

	/**
	 * rootView must be assigned here, because findView in onViewCreated looks up every control
	 * through it. setListener runs before findView, so the fields found there are still null while
	 * it runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = initView(inflater);
		setListener();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout returned by initView must contain every id looked up in findView.
		// findViewById returns null for a missing id, and the following setOnClickListener call
		// then throws NullPointerException.
		findView();

	}

	/**
	 * 
	 * @Title: findView
	 * @Description: 初始化控件
	 * @param
	 * @return void
	 * @throws
	 */
	private void findView() {
		leftMenuBtn = (ImageView) rootView.findViewById(R.id.ib_menu_left);
		leftMenuBtn.setOnClickListener(this);

		rootView.findViewById(R.id.ib_menu_right).setOnClickListener(this);

		// mUnfoldableView is static, so the static goBack and every instance act on the view of
		// the fragment whose findView ran last.
		mUnfoldableView = (UnfoldableView) rootView
				.findViewById(R.id.unfoldable_view);

		rel_title = (RelativeLayout) rootView.findViewById(R.id.title);

		scv_outline = (ScrollView) rootView.findViewById(R.id.scrollView);

		frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);

		rel_BloodPressure = (RelativeLayout) rootView
				.findViewById(R.id.BloodPressure);
		rel_BloodGlucose = (RelativeLayout) rootView
				.findViewById(R.id.BloodGlucose);
		rel_BloodLipid = (RelativeLayout) rootView
				.findViewById(R.id.BloodLipid);
		rel_Weight = (RelativeLayout) rootView.findViewById(R.id.Weight);
		rel_MedicalRecord = (RelativeLayout) rootView
				.findViewById(R.id.MedicalRecord);
		rel_BloodPressure.setOnClickListener(this);
		rel_BloodGlucose.setOnClickListener(this);
		rel_BloodLipid.setOnClickListener(this);
		rel_Weight.setOnClickListener(this);
		rel_MedicalRecord.setOnClickListener(this);

		tv_index_bloodpressure_sys = (TextView) rootView
				.findViewById(R.id.index_bloodpressure_sys);
		tv_index_bloodpressure_dia = (TextView) rootView
				.findViewById(R.id.index_bloodpressure_dia);
		tv_index_bloodglucose = (TextView) rootView
				.findViewById(R.id.index_bloodglucose);
		tv_index_bloodlipid = (TextView) rootView
				.findViewById(R.id.index_bloodlipid);
		tv_index_weight = (TextView) rootView.findViewById(R.id.index_weight);

		// The glance bitmap is decoded again each time the view is created. It is used only to
		// build the fold shading below.
		Bitmap glance = BitmapFactory.decodeResource(getResources(),
				R.drawable.unfold_glance);

		mUnfoldableView.setFoldShading(new GlanceFoldShading(getActivity(), glance));

		// While the detail view unfolds, the outline is hidden and the detail view shown. When it
		// is fully unfolded, message 0 updates the title. After folding back, message 1 resets the
		// title, the outline returns and the detail view is removed, so the next tap starts with a
		// fresh view.
		mUnfoldableView
				.setOnFoldingListener(new UnfoldableView.OnFoldingListener() {
					@Override
					public void onUnfolding(UnfoldableView unfoldableView) {
						scv_outline.setVisibility(View.INVISIBLE);
						mDetailsLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUnfolded(UnfoldableView unfoldableView) {
						// Posts message 0 instead of updating the title directly, so the work runs
						// later from the handler queue, not inside the fold callback.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFoldingBack(UnfoldableView unfoldableView) {
					}

					@Override
					public void onFoldedBack(UnfoldableView unfoldableView) {
						handler.sendEmptyMessage(1);
						scv_outline.setVisibility(View.VISIBLE);
						mDetailsLayout.setVisibility(View.INVISIBLE);
						// Runs after the visibility changes. Afterwards mDetailsLayout is null, so
						// a later message 2 skips the reset switch.
						removeView();
					}

					@Override
					public void onFoldProgress(UnfoldableView unfoldableView,
							float progress) {
					}
				});
	}

	/**
	 * 
	 * @Title: openDetails
	 * @Description: 打开折叠型二级界面的动画
	 * @param @param coveredView 作为动画目标的View
	 * @param @param detailsLayout 动画中跳转过去的View（这里是二级界面）
	 * @return void
	 * @throws
	 */
	public void openDetails(final View coveredView, final View detailsLayout) {
		// 调用跳转动画（传入参数：作为目标的View和在此跳转过去的View）
		mUnfoldableView.unfold(coveredView, detailsLayout);
	}

	/**
	 * 
	 * @Title: removeView
	 * @Description: 从FrameLayout布局中删除添加的二级界面
	 * @param
	 * @return void
	 * @throws
	 */
	private void removeView() {
		// The null check makes a second removeView call harmless. mDetailsLayout is cleared only
		// after it has left frameLayout.
		if (mDetailsLayout != null) {
			frameLayout.removeView(mDetailsLayout);
			mDetailsLayout = null;
		}
	}

	/**
	 * 
	 * @Title: initData
	 * @Description: 后台读取各项最新数据，读到后通知刷新首页指标
	 */
	private void initData() {
		// Each call replaces the list, so values from a previous resume are dropped.
		// CopyOnWriteArrayList lets the reader threads add while the handler iterates over it on
		// its own thread, with no lock.
		LastDataList = new CopyOnWriteArrayList<Object>();
		// The four reads run on independent threads, so they finish in no fixed order. Each record
		// found sends its own message 2. For example, if only pressure and weight exist there are
		// two refreshes, and the first may show one value or both.
		new Thread() {
			@Override
			public void run() {
				super.run();
				BloodPressure bloodPressure = BloodPressure_Data.getInstance()
						.getBloodPressureLastData();
				// A null result adds nothing and sends no message, so that text view keeps its
				// previous text.
				if (bloodPressure != null) {
					LastDataList.add(bloodPressure);
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
		new Thread() {
			@Override
			public void run() {
				super.run();
				BloodGlucose bloodglucose = BloodGlucose_Data.getInstance()
						.getBloodGlucoseLastData();
				if (bloodglucose != null) {
					LastDataList.add(bloodglucose);
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
		new Thread() {
			@Override
			public void run() {
				super.run();
				BloodLipid bloodlipid = BloodLipid_Data.getInstance()
						.getBloodLipidLastData();
				if (bloodlipid != null) {
					LastDataList.add(bloodlipid);
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
		new Thread() {
			@Override
			public void run() {
				super.run();
				Weight weight = Weight_Data.getInstance()
						.getWeightLastData();
				if (weight != null) {
					LastDataList.add(weight);
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		// The four measurement rows and the medical record row each set currentModel, build a new
		// detail view, remember the tapped row and call showDetails. The left button toggles the
		// sliding menu, and the right button starts the DepureUse request.
		switch (v.getId()) {
		case R.id.BloodGlucose:
			currentModel=1;
			 mDetailsLayout = new BloodGlucose_View(getActivity());
			 mListTouchInterceptor = rel_BloodGlucose;
			showDetails(v);
			break;
		case R.id.BloodLipid:
			currentModel=3;
			mDetailsLayout = new BloodLipid_View(getActivity());
			mListTouchInterceptor = rel_BloodLipid;
			showDetails(v);
			break;
		case R.id.BloodPressure:
			currentModel=0;
			 mDetailsLayout = new BloodPressure_View(getActivity());
			 mListTouchInterceptor = rel_BloodPressure;
			showDetails(v);
			break;
		case R.id.ib_menu_left:
			sm.toggle();
			break;
		case R.id.ib_menu_right:
			getDepureUse();
			break;
		case R.id.MedicalRecord:
			currentModel=4;
			 mDetailsLayout = new MedicalRecord_View(getActivity());
			 mListTouchInterceptor = rel_MedicalRecord;
			showDetails(v);
			break;
		case R.id.Weight:
			currentModel=2;
			 mDetailsLayout = new Weight_View(getActivity());
			 mListTouchInterceptor = rel_Weight;
			showDetails(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes: 0 pressure, 1 glucose, 2 weight, 3 lipid, 4 medical record. Message 2 casts
	 * mDetailsLayout by this code, so it must always be set together with the view in onClick.
	 */
	private int currentModel = 0;

	/**
	 * 
	 * @Title: showDetails
	 * @Description: 添加二级界面并展开折叠动画
	 * @param @param v 作为动画目标的View
	 */
	private void showDetails(final View v) {
		// The detail view is added invisible and the outline is hidden, so neither shows before
		// the unfold starts. The new view fills the width and wraps its content height.
		mDetailsLayout.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(mDetailsLayout, param);
		scv_outline.setVisibility(View.INVISIBLE);
		// Posting through the added view runs openDetails only after the current message has
		// finished and about 10 ms have passed. The tapped row is passed as the covered view, the
		// view the unfold starts from.
		mDetailsLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				openDetails(v, mDetailsLayout);
			}
		}, 10);// 延迟10后执行此方法
	}

	/**
	 * Codes: 0 when unfolding has ended, 1 when folding back has ended, 2 when a reader thread
	 * found a record.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The id of the last tapped row picks the title background. Only the lipid and
				// medical record views get initData here, after the unfold has finished.
				switch (mListTouchInterceptor.getId()) {
				case R.id.BloodGlucose:
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.bloodglucose_title_background));
					break;
				case R.id.BloodLipid:
					((BloodLipid_View)mDetailsLayout).initData();
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.bloodlipidlist_title_background));
					break;
				case R.id.BloodPressure:
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.bloodpressure_title_background));
					break;
				case R.id.MedicalRecord:
					((MedicalRecord_View)mDetailsLayout).initData();
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.medicalrecordlist_title));
					break;
				case R.id.Weight:
					rel_title.setBackground(getResources().getDrawable(
							R.drawable.weightlist_title_background));
					break;
				}
				break;
			// After any fold-back, the title gets the blood pressure background, whichever row had
			// been open.
			case 1:
				rel_title.setBackground(getResources().getDrawable(
						R.drawable.bloodpressure_title_background));
				break;
			// Tells MyHandler (message 1) first, then redraws every value collected so far. Later
			// messages therefore rewrite the same values again, which does no harm.
			case 2:
				MyHandler.getInstance().sendEmptyMessage(1);
				for (Object object : LastDataList) {
					if (object instanceof BloodPressure) {
						// intValue drops any fractional part, so a stored 120.6 would show as 120.
						tv_index_bloodpressure_sys.setText(String
								.valueOf(((BloodPressure) object)
										.getSystolicPressure().intValue()));
						tv_index_bloodpressure_dia.setText(String
								.valueOf(((BloodPressure) object)
										.getDiastolicPressure().intValue()));
					} else if (object instanceof BloodGlucose) {
						// The glucose string is parsed and printed as a double, so "5" shows as
						// 5.0 and "5.60" as 5.6. A non-numeric string throws NumberFormatException
						// in handleMessage.
						tv_index_bloodglucose.setText(String
								.valueOf(Double.parseDouble(((BloodGlucose) object).getValue())));
					} else if (object instanceof BloodLipid) {
						tv_index_bloodlipid.setText(String
								.valueOf(((BloodLipid) object).getCholesterol()));
					} else if (object instanceof Weight) {
						tv_index_weight.setText(String
								.valueOf(((Weight) object).getWeight()));
					}
				}
				// When a detail view is open, it is reset by currentModel so that it also reflects
				// the newly read data.
				if (mDetailsLayout != null) {
					switch (currentModel) {
					case 0:
						((BloodPressure_View) mDetailsLayout).reset();
						break;
					case 1:
						((BloodGlucose_View) mDetailsLayout).reset();
						break;
					case 2:
						((Weight_View) mDetailsLayout).reset();
						break;
					case 3:
						((BloodLipid_View) mDetailsLayout).reset();
						break;
					case 4:
						((MedicalRecord_View) mDetailsLayout).reset();
						break;
					}
				}
				break;
			}
		}

	};

	/**
	 * Re-initialises MyHandler with the current activity, then reloads the latest values.
	 * Returning to this screen therefore always refreshes the indexes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MyHandler.getInstance().initContext(getActivity());

		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 创建并返回根布局
	 * @param @param inflater
	 * @return View
	 */
	protected abstract View initView(LayoutInflater inflater);

	/**
	 * 
	 * @Title: setListener
	 * @Description: 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 
	 * @Title: initData
	 * @Description: 初始化数据
	 * @param @param savedInstanceState
	 */
	protected abstract void initData(Bundle savedInstanceState);

	

	/**
	 * Back key: an open or opening detail view is folded back and the activity stays; otherwise
	 * the activity finishes. Both paths return true.
	 */
	@Override
	public boolean OnKeyDown() {
		if ((mUnfoldableView != null)
				&& (mUnfoldableView.isUnfolded() || mUnfoldableView
						.isUnfolding())) {
			mUnfoldableView.foldBack();

		} else {
			getActivity().finish();
		}
		return true;
	};

	/**
	 * Lets other code close the detail view through the static mUnfoldableView. When nothing is
	 * unfolded it does nothing.
	 */
	public static void goBack() {
		if ((mUnfoldableView != null)
				&& (mUnfoldableView.isUnfolded() || mUnfoldableView
						.isUnfolding())) {
			mUnfoldableView.foldBack();

		}
	}

	/**
	 * Sends MyHandler message 0, registers this fragment as the callback, then starts the request.
	 * The reply arrives in onSuccess as GET_DEPUREUSE, and that is what opens the dialog.
	 */
	private void getDepureUse() {
		MyHandler.getInstance().initContext(getActivity());
		MyHandler.getInstance().sendEmptyMessage(0);
		DepureUse.getInstance().setHttpInterface(this);
		DepureUse.getInstance().getDepureUse();
	}

	/**
	 * Green cups always form a run from cup 1. Tapping cup n turns cups 1 to n-1 green and cups
	 * after n gray, and toggles cup n itself. Save counts the true flags. For example, with 3
	 * green, tapping cup 3 leaves 2, and tapping cup 5 makes 5.
	 */
	private boolean[] cupSelect = { false, false, false, false, false, false };
	/**
	 * Kept in a field so that onSuccess can close the dialog once a save reply arrives.
	 */
	private AlertDialog myDialog;

	/**
	 * Reads the record that onSuccess stored just before this call. The layout is put on the
	 * dialog window after show(), and every findViewById below searches that layout.
	 */
	private void showDepureUse() {

		final com.mimero.healthrecord.model.DepureUse depureUse = Depureuse_Data.getInstance()
				.getDepureUse();
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.view_depure_use);
		final ImageView img_save = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_save);
		ImageView img_cancel = (ImageView) myDialog.getWindow().findViewById(
				R.id.depure_cancel);
		RelativeLayout rel_cup1 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup1_rel);
		final ImageView img_cup1 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup1);
		RelativeLayout rel_cup2 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup2_rel);
		final ImageView img_cup2 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup2);
		RelativeLayout rel_cup3 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup3_rel);
		final ImageView img_cup3 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup3);
		RelativeLayout rel_cup4 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup4_rel);
		final ImageView img_cup4 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup4);
		RelativeLayout rel_cup5 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup5_rel);
		final ImageView img_cup5 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup5);
		RelativeLayout rel_cup6 = (RelativeLayout) myDialog.getWindow()
				.findViewById(R.id.depure_cup6_rel);
		final ImageView img_cup6 = (ImageView) myDialog.getWindow()
				.findViewById(R.id.depure_cup6);

		// A missing record, a null value, or a count outside 1 to 6 leaves every cup gray.
		// The flags start cleared like the new dialog's cups, so taps left from a cancelled
		// dialog are not saved.
		cupSelect = new boolean[] { false, false, false, false, false, false };
		if ((depureUse != null) && (depureUse.getValue() != null)) {
			int count = depureUse.getValue();
			// The stored count marks that many cups from the left. For example, 3 sets flags 0 to
			// 2 and turns cups 1 to 3 green.
			switch (count) {
			case 1:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			case 2:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[1] = true;
				img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			case 3:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[1] = true;
				img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[2] = true;
				img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			case 4:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[1] = true;
				img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[2] = true;
				img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[3] = true;
				img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			case 5:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[1] = true;
				img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[2] = true;
				img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[3] = true;
				img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[4] = true;
				img_cup5.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			case 6:
				cupSelect[0] = true;
				img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[1] = true;
				img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[2] = true;
				img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[3] = true;
				img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[4] = true;
				img_cup5.setBackgroundResource(R.drawable.depureuse_cup_green);
				cupSelect[5] = true;
				img_cup6.setBackgroundResource(R.drawable.depureuse_cup_green);
				break;
			}
		}

		// Counts the true flags, so three green cups send 3, and stamps the current time in
		// milliseconds. A record with a Ddid goes out as an update (type 2); a record without one,
		// or a new record when none was stored, goes out as an add (type 0). The dialog stays open
		// until the reply.
		img_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = 0;
				for (boolean select : cupSelect) {
					if (select) {
						count++;
					}
				}
				if (depureUse != null) {
					if (depureUse.getDdid() != null) {
						depureUse.setTakeTime(System.currentTimeMillis());
						depureUse.setValue(count);
						sendDepureUse(depureUse, 2);
					} else {
						depureUse.setValue(count);
						depureUse.setTakeTime(System.currentTimeMillis());
						sendDepureUse(depureUse, 0);
					}
				} else {
					com.mimero.healthrecord.model.DepureUse depureUse = new com.mimero.healthrecord.model.DepureUse();
					depureUse.setValue(count);
					depureUse.setTakeTime(System.currentTimeMillis());
					sendDepureUse(depureUse, 0);
				}
			}
		});
		// Cancel only closes the dialog; nothing is sent.
		img_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		// If cup 1 is green, every cup turns gray and the count becomes 0. Otherwise only cup 1
		// turns green and the count becomes 1.
		rel_cup1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cupSelect[0]) {
					cupSelect[0] = false;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[1] = false;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[2] = false;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = false;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[2] = false;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				}
			}
		});
		rel_cup2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If cup 2 is green, only cup 1 stays green and the count becomes 1. Otherwise
				// cups 1 and 2 turn green and the count becomes 2.
				if (cupSelect[1]) {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = false;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[2] = false;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = false;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				}

			}
		});
		rel_cup3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cupSelect[2]) {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = false;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				}

			}
		});
		rel_cup4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cupSelect[3]) {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = false;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = true;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				}

			}
		});
		rel_cup5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cupSelect[4]) {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = true;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[4] = false;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_gray);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = true;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[4] = true;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				}

			}
		});
		// If cup 6 is green, it alone turns gray and the count becomes 5. Otherwise all six turn
		// green and the count becomes 6.
		rel_cup6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cupSelect[5]) {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = true;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[4] = true;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[5] = false;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_gray);
				} else {
					cupSelect[0] = true;
					img_cup1.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[1] = true;
					img_cup2.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[2] = true;
					img_cup3.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[3] = true;
					img_cup4.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[4] = true;
					img_cup5.setBackgroundResource(R.drawable.depureuse_cup_green);

					cupSelect[5] = true;
					img_cup6.setBackgroundResource(R.drawable.depureuse_cup_green);
				}
			}
		});
	}

	/**
	 * Type 0 sends the record as JSON through sendDepureUse, and type 2 through updateDepureUse.
	 * Any other type, or a null record, sends nothing. The callback is registered again on every
	 * send, because the DepureUse singleton reports to the last interface set.
	 */
	private void sendDepureUse(com.mimero.healthrecord.model.DepureUse depureUse, int type) {
		switch (type) {
		case 0:
			if (depureUse != null) {
				DepureUse.getInstance().setHttpInterface(this);
				Gson gson = new Gson();
				DepureUse.getInstance().sendDepureUse(gson.toJson(depureUse));
			}
			break;
		case 2:
			if (depureUse != null) {
				DepureUse.getInstance().setHttpInterface(this);
				Gson gson = new Gson();
				DepureUse.getInstance().updateDepureUse(gson.toJson(depureUse));
			}
			break;
		}
	}

	/**
	 * The type tells which request finished, and the result string is used only for GET_DEPUREUSE.
	 */
	@Override
	public void onSuccess(String result, int type) {
		switch (type) {
		// GET_DEPUREUSE stores the returned result before opening the dialog, so showDepureUse reads
		// the fresh record. Message 1 is then sent to MyHandler.
		case CustomApplication.GET_DEPUREUSE:
			Depureuse_Data.getInstance().setDepureUse(result);
			showDepureUse();
			MyHandler.getInstance().sendEmptyMessage(1);
			break;
		case CustomApplication.EDIT_DEPUREUSE:
			// EDIT_DEPUREUSE and ADD_DEPUREUSE only close the cup dialog, and only if it is still
			// showing.
			if ((myDialog != null) && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			break;
		case CustomApplication.ADD_DEPUREUSE:
			if ((myDialog != null) && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * A failed request does nothing here. A failed fetch opens no dialog, and a failed save leaves
	 * the dialog open.
	 */
	@Override
	public void onError(Throwable ex) {

	}

	/**
	 * A cancelled request does nothing here either, so the dialog and MyHandler are left as they
	 * were.
	 */
	@Override
	public void onCancelled() {

	}
}
