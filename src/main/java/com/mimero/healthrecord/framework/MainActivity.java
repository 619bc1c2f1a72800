/*
 * Hosts the sliding menu. The content layout goes in front and the menu layout behind, and the
 * left-menu and index fragments are placed into them. Most SlidingActivityBase methods forward to
 * the one SlidingMenu field. Back-key presses go to whichever OnKeyDownInterface was set last.
 */
package com.mimero.healthrecord.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.fragment.Fragment_LeftMenu;
import com.mimero.healthrecord.fragment.OnKeyDownInterface;
import com.mimero.healthrecord.slidingmenu.SlidingActivityBase;
import com.mimero.healthrecord.slidingmenu.SlidingMenu;

/**
 * 主界面：首页内容在上，左侧菜单在下
 */
public class MainActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	/**
	 * The most recently attached fragment gets the back key.
	 */
	private OnKeyDownInterface onKeyDownInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu must exist before the fragments reach onActivityCreated, where BaseFragment
		// asks for it.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(getLayoutInflater().inflate(R.layout.view_main_content, null));
		// The SlidingMenu becomes the activity's root view, so the main_content and main_menu
		// containers exist only inside it. Both must be set before the fragment transaction places
		// fragments there.
		setContentView(slidingMenu);
		setBehindContentView(R.layout.view_main_menu);
		// After a restart the fragment manager restores the fragments itself, so adding them again
		// would create duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_menu, new Fragment_LeftMenu())
					.replace(R.id.main_content, new IndexFragment())
					.commit();
		}
	}

	public void setOnKeyDownInterface(OnKeyDownInterface onKeyDownInterface) {
		this.onKeyDownInterface = onKeyDownInterface;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a fragment has registered, its return value decides the back key. Other keys, and
		// the back key when no fragment has registered, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyDownInterface != null) {
			return onKeyDownInterface.OnKeyDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setBehindContentView(int layoutResId) {
		// The layout-id overload and the view-with-params overload both end in the single-view
		// version, so setMenu is called in one place only.
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		setBehindContentView(view);
	}

	@Override
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * There is only a left menu.
	 */
	@Override
	public void showSecondaryMenu() {
	}

	/**
	 * There is no action bar to slide.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}
}
