/*
 * Declares what an activity offers to host a sliding menu: setting the view behind the content,
 * reaching the menu, and showing, hiding or toggling its sides.
 */
package com.mimero.healthrecord.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	
	void setBehindContentView(int layoutResId);

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
