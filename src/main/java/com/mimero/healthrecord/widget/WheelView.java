/*
 * Vertical picker that draws the adapter's items in five rows, highlights the centre row as
 * currentItem and writes the label beside it. Drags move the rows through doScroll, and flings run
 * a Scroller whose frames feed the same doScroll. On release, an alignment animation takes the
 * leftover scrollingOffset to zero. currentItem changes during a scroll and fires the changing
 * listeners each time; the scrolling listeners hear once when movement starts and once when it
 * ends.
 */
package com.mimero.healthrecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮控件：上下拖动或快速滑动选择选项，停下后对齐到一项，中间一项高亮，标签画在它旁边
 */
public class WheelView extends View {
	/** 选项文字大小(px)，静态的，所有滚轮共用 */
	public static int TEXT_SIZE = 24;

	/** 可见的选项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 200;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int CENTER_COLOR = 0xFF000000;
	private static final int CENTER_BACKGROUND = 0x1A000000;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;

	/** 选项整体向下的偏移(px)，拖动未满一项时不为0 */
	private int scrollingOffset;
	/**
	 * Set by the first scroll or fling and cleared only by finishScrolling, so the started and
	 * finished listeners each fire once per scroll.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the Scroller runs the alignment animation rather than a fling; scrollStep uses it
	 * to choose what comes next.
	 */
	private boolean justifying;
	/**
	 * Holds the Scroller position already applied; the Scroller counts from 0 on each run, so this
	 * is reset at each start.
	 */
	private int lastScrollY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置适配器，当前索引保留（超出新范围时取最近的一项）
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps without notifying the changing listeners, so a listener that swaps another
		// wheel's adapter, as WheelMain does, sets off no further callbacks.
		currentItem = clamp(currentItem);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中某一项，超出范围的索引取最近的一项
	 */
	public void setCurrentItem(int index) {
		index = clamp(index);
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * 中间选项旁边显示的标签
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (count == 0) {
			// With no adapter the index is only kept non-negative, so an index set first is
			// clamped later by setAdapter.
			return Math.max(index, 0);
		}
		return Math.max(0, Math.min(index, count - 1));
	}

	private int getItemHeight() {
		// At least 1, so the division in doScroll still works when TEXT_SIZE is 0; a TEXT_SIZE of
		// 24 gives 48 px rows.
		return Math.max(TEXT_SIZE * 2, 1);
	}

	/** 最宽选项的宽度 */
	private float getItemsWidth() {
		paint.setTextSize(TEXT_SIZE);
		float width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				width = Math.max(width, paint.measureText(item));
			}
		}
		return width;
	}

	private float getLabelWidth() {
		paint.setTextSize(TEXT_SIZE);
		return label == null || label.length() == 0 ? 0 : paint.measureText(label) + TEXT_SIZE / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Leaves room for the widest item plus the label, with TEXT_SIZE spare; the height is five
		// rows, e.g. 240 px plus padding at TEXT_SIZE 24.
		int width = (int) (getItemsWidth() + getLabelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// 中间选中区域的背景
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(CENTER_BACKGROUND);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		float itemsWidth = getItemsWidth();
		float labelWidth = getLabelWidth();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - labelWidth) / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Read after getItemsWidth and getLabelWidth have set the text size; the shift puts the
		// vertical middle of the text on y.
		float baseline = -(fm.ascent + fm.descent) / 2f;

		// 选项文字居中画在左边一栏
		paint.setTextAlign(Paint.Align.CENTER);
		// half is 3, so seven rows are drawn, one beyond each visible edge, which shows the row
		// sliding in during a scroll.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			String item = adapter.getItem(i);
			if (item == null) {
				continue;
			}
			paint.setColor(i == currentItem ? CENTER_COLOR : ITEM_COLOR);
			float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
			canvas.drawText(item, left + itemsWidth / 2f, y + baseline, paint);
		}
		// 标签画在中间选项右边
		if (labelWidth > 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(CENTER_COLOR);
			canvas.drawText(label, left + itemsWidth + TEXT_SIZE / 4, centerY + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		// onFling is the only callback here that can return true for an UP, so a fling leaves
		// alignment to its own end and any other release aligns at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			justifying = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated: a finger moving
			// down gives a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling is unbounded and starts from 0; doScroll enforces the first and last
			// items, not Scroller limits.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			startScrollStep();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 选项整体移动delta(px)，每移过一整项就换一个当前项；到首尾项时停住
	 * @return 是否到了首尾
	 */
	private boolean doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Truncating division counts the whole rows passed: with 48 px rows, current 5 and offset
		// 60, target is 4 and offset becomes 12, so item 4 is drawn 12 px below centre.
		int target = clamp(currentItem - scrollingOffset / itemHeight);
		int moved = currentItem - target;
		int offset = scrollingOffset - moved * itemHeight;
		// Going past the first or last item pins the offset to 0, e.g. current 0 with offset 20
		// stays at item 0 with offset 0.
		boolean atEdge = (target == 0 && offset > 0) || (target == getItemsCount() - 1 && offset < 0);
		if (atEdge) {
			offset = 0;
		}
		setCurrentItem(target);
		// Assigned after setCurrentItem, which resets scrollingOffset whenever the index changes.
		scrollingOffset = offset;
		invalidate();
		return atEdge;
	}

	/** 对齐到最近的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int delta = -scrollingOffset;
		// Rounds to the nearer row: with 48 px rows, offset 30 gives delta 18 and lands on the
		// previous item, offset 10 gives -10, and offset -30 gives -18.
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		startScrollStep();
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** 惯性滚动与对齐动画的每一帧 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// A Scroller stopped by onDown returns false here, so no further frame is posted.
			if (!scroller.computeScrollOffset()) {
				return;
			}
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			boolean atEdge = delta != 0 && doScroll(delta);
			// A fling that reaches an end stops at once, but the alignment run is allowed to
			// finish.
			if (atEdge && !justifying) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				// A fling that ended, naturally or at an end, still aligns; when the offset is 0,
				// justify goes straight to finishScrolling.
				justify();
			}
		}
	};

	private void startScrollStep() {
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}
}
