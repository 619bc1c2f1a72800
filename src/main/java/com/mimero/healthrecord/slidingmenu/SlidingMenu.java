package com.mimero.healthrecord.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container that keeps a content view above a menu view. Opening the menu slides the content
 * to the right and uncovers the menu on the left; a tap on the uncovered content closes it.
 * An Activity sets it up with setMenu and setContent and then uses it as its content view.
 */
public class SlidingMenu extends ViewGroup {

	/** Share of the width the open menu takes; the rest of the content stays visible. */
	private static final float MENU_WIDTH_RATIO = 0.8f;
	private static final int ANIMATION_DURATION = 250;

	private View menu;
	private View content;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Sets the view behind the content, replacing the previous one.
	 */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		addView(menu, 0);
	}

	/**
	 * Sets the view above the menu, replacing the previous one.
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
		content.setTranslationX(menuShowing ? getMenuWidth() : 0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		slideContent(getMenuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideContent(0);
	}

	/**
	 * Opens the menu if it is closed, closes it if it is open.
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		return (int) (getWidth() * MENU_WIDTH_RATIO);
	}

	/** Slides the content to x, animated once the views are laid out. */
	private void slideContent(int x) {
		if (content == null) {
			hideMenuIfClosed();
			return;
		}
		content.animate().cancel();
		if (isLaidOut()) {
			content.animate().translationX(x).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					hideMenuIfClosed();
				}
			});
		} else {
			content.setTranslationX(x);
			hideMenuIfClosed();
		}
	}

	private void hideMenuIfClosed() {
		if (!menuShowing && menu != null) {
			menu.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec((int) (width * MENU_WIDTH_RATIO), MeasureSpec.EXACTLY), heightSpec);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		if (content != null) {
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			// keeps the open or closed position when the size changes
			if (changed) {
				content.animate().cancel();
				content.setTranslationX(menuShowing ? getMenuWidth() : 0);
				hideMenuIfClosed();
			}
		}
	}

	/** While the menu is open, touches on the uncovered content go to this view. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && content != null && ev.getX() >= content.getTranslationX();
	}

	/** A tap on the uncovered content closes the menu. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!menuShowing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= content.getTranslationX()) {
			showContent();
		}
		return true;
	}
}
