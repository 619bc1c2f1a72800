/*
 * Draws a line chart of blood-glucose readings fetched with getBloodGlucoseLast7Day(4) on every
 * draw, in a fixed 1080×1920 design frame that onMeasure scales to the screen size. onDraw runs
 * calculation first, which turns the readings into point coordinates, five axis labels and date
 * labels kept in fields. Only then does it draw the shaded area, the axis text and the points,
 * which all read those fields. The title and the dashed grid are drawn even when there is no data,
 * and all plotting sits in the band x 110 to 1080, y 140 to 340.
 */
package com.mimero.healthrecord.view.bloodglucoselist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.tools.DateFormate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Trends_beforeSupper extends View {
	private Context context = null;
	private List<BloodGlucose> bloodGlucoseList = null;
	private int screenWidth = 0;
	private int screenHeigh = 0;
	private float ratiox = 0;
	private float ratioy = 0;
	/**
	 * Design frame: every coordinate below is in these units, and its width and height divide the
	 * screen size to give the canvas scale.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);
	/**
	 * Point centres in design units, one per reading, rebuilt by calculation on each draw.
	 */
	private float[] x;
	private float[] y;
	/**
	 * The five y-axis labels, top to bottom, from max down to min.
	 */
	private float[] bloodGlucose;
	private float max;
	private float min;
	/**
	 * Per-reading x-axis labels, shortened when the first dash-separated part repeats the previous
	 * one.
	 */
	private String[] date;

	/**
	 * Reads the default display size once, so the scale follows the whole screen rather than the
	 * size this view is measured to.
	 */
	public Trends_beforeSupper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeigh = wm.getDefaultDisplay().getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reloaded on every draw, so the chart shows current data without any setter.
		bloodGlucoseList = BloodGlucose_Data.getInstance()
				.getBloodGlucoseLast7Day(4);
		canvas.save();
		// ratiox and ratioy stay 0 until onMeasure has run.
		canvas.scale(ratiox, ratioy);

		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
			// Must come before the three draws below, which index the x, y, bloodGlucose and date
			// arrays it fills.
			calculation();
			drawShadow(canvas);
			drawAlax(canvas);
			drawPoint(canvas);
		}

		// Outside the data check, so an empty chart still shows the title and grid.
		drawTitle(canvas);
		drawLine(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ratiox = screenWidth / (float) rRect.width();
		ratioy = screenHeigh / (float) rRect.height();
	}

	private void drawTitle(Canvas canvas) {
		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30);
		canvas.drawText("晚餐前", 68, 30, paint_title);
		// Marker dot beside the unit line, in the same colour as the plotted points.
		canvas.drawCircle(34, 70, 10, paint_title);
		canvas.drawText(
				context.getResources().getString(
						R.string.index_bloodglucose_unit), 68, 80, paint_title);
	}

	private void drawAlax(Canvas canvas) {
		Paint paint_alax = new Paint();
		paint_alax.setAntiAlias(true);
		paint_alax.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_alax.setTextSize(30);

		Paint paint_alay = new Paint();
		paint_alay.setAntiAlias(true);
		paint_alay.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_alax));
		paint_alay.setTextSize(26);
		paint_alay.setTextAlign(Paint.Align.LEFT);

		// Each label sits 10 units below its grid line (grid at 140 + 50i), so row 0 shows max at
		// 150 and row 4 shows min at 350.
		for (int i = 0; i < 5; i++) {
			canvas.drawText(String.valueOf(bloodGlucose[i]), 40, i * 50 + 150,
					paint_alax);
		}

		// Date labels step 160 units from x 60 along a baseline of 413, below the grid bottom at
		// 340.
		for (int i = 0; i < date.length; i++) {
			canvas.drawText(date[i], i * 160 + 60, 413, paint_alay);
		}
	}

	private void drawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2);
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1); // 多个数按 第一，第二，第三。。。顺次替换
		paint.setPathEffect(effects);
		Path path = new Path();

		// Five dashed lines at y 140, 190, 240, 290 and 340 from x 110 to the right edge; the path
		// keeps earlier segments, so each drawPath also strokes the ones before it.
		for (int i = 0; i < 5; i++) {
			path.moveTo(110, i * 50 + 140);
			path.lineTo(rRect.width(), i * 50 + 140);
			canvas.drawPath(path, paint);
		}
	}

	private void drawPoint(Canvas canvas) {
		Paint paint_point = new Paint();
		paint_point.setAntiAlias(true);
		paint_point.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));

		Paint paint_line = new Paint();
		paint_line.setAntiAlias(true);
		paint_line.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_line.setStrokeWidth(2);

		float margin = (rRect.width() - 40 - 110) / 6;

		// A radius-10 dot at each reading, in list order.
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			canvas.drawCircle(x[i], y[i], 10, paint_point);
		}

		// Joins consecutive readings only, so a single reading gives a lone dot.
		for (int i = 0; i < bloodGlucoseList.size() - 1; i++) {
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
		}
	}

	private void drawShadow(Canvas canvas) {
		// Saved so that restore undoes the clip below, which would otherwise cut the points and
		// labels drawn afterwards.
		canvas.save();
		Drawable mDrawable = getResources().getDrawable(
				R.drawable.bloodpressurelist_trends_shadow_sys);

		// Polygon from the top-left plot corner through every point, then down to the baseline 340
		// under the last point and back to (110, 340); the first point has x 110, so the left side
		// is vertical.
		Path path = new Path();
		path.moveTo(110, 140);
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size() - 1], 340);
		path.lineTo(110, 340);

		// The drawable is stretched over the whole plot band but shows only below the polyline.
		canvas.clipPath(path);
		mDrawable.setBounds(110, 140, rRect.width(), 340);
		mDrawable.draw(canvas);

		canvas.restore();
	}

	private void calculation() {
		if (bloodGlucoseList == null || bloodGlucoseList.isEmpty()) {
			return;
		}
		x = new float[bloodGlucoseList.size()];
		y = new float[bloodGlucoseList.size()];

		// Integer arithmetic: (1080 - 150) / 6 = 155, so seven readings fall at x 110, 265, ...
		// 1040.
		float marginx = (rRect.width() - 40 - 110) / 6;

		// Values arrive as strings and are parsed again at each comparison.
		min = Float.parseFloat(bloodGlucoseList.get(0).getValue());
		max = Float.parseFloat(bloodGlucoseList.get(0).getValue());
		for (BloodGlucose temp : bloodGlucoseList) {
			if (min > Float.parseFloat(temp.getValue())) {
				min = Float.parseFloat(temp.getValue());
			}
			if (max < Float.parseFloat(temp.getValue())) {
				max = Float.parseFloat(temp.getValue());
			}
		}
		// Pads the range by the whole-number part of a fraction of each end: below 10, half;
		// otherwise a tenth. For readings 5.2 to 8.4, max becomes 8.4 + 4 = 12.4 and min 5.2 - 2 =
		// 3.2.
		if (max < 10) {
			max = max + (int) (max * 0.5f);
			min = min - (int) (min * 0.5f);
		} else {
			max = max + (int) (max * 0.1f);
			min = min - (int) (min * 0.1f);
		}
		// Continuing the example, (12.4 - 3.2) / 4 = 2.3, giving labels of about 12.4, 10.1, 7.8,
		// 5.5 and 3.2.
		float margin = (max - min) / 4;
		// US symbols keep the decimal point a dot so parseFloat can read the one-decimal result
		// back.
		DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));
		String p = decimalFormat.format(margin);// format 返回的是字符串

		margin = Float.parseFloat(p);
		// The top label is max itself, not min + 4 * margin, so after rounding the top gap can
		// differ from the others.
		float[] tempArray = { max, min + 3.0f * margin, min + 2.0f * margin,
				min + 1.0f * margin, min };
		bloodGlucose = tempArray;

		// Design units of height per glucose unit across the 200-unit band; with 12.4 and 3.2,
		// about 21.7.
		float y_margin = 200.0f / (max - min);

		date = new String[bloodGlucoseList.size()];
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			x[i] = 110 + (marginx * i);

			float y_value = max - Float.parseFloat(bloodGlucoseList.get(i)
					.getValue());
			// Higher readings sit higher: 8.4 gives 140 + 21.7 * 4.0, about 227.
			y[i] = 140 + y_margin * y_value;

			String date_temp = DateFormate.getInstance()
					.TS2String_monthandday(
							bloodGlucoseList.get(i).getCheckTime());
			if (i == 0) {
				date[i] = date_temp;
			} else {
				// If the first dash-separated part matches the previous reading's, only the second
				// part is kept, e.g. "3-14" after "3-13" shows "14".
				if (date_temp.split("-")[0].equals(DateFormate.getInstance()
						.TS2String_monthandday(
								bloodGlucoseList.get(i - 1).getCheckTime())
						.split("-")[0])) {
					date[i] = date_temp.split("-")[1];
				} else {
					date[i] = date_temp;
				}
			}
		}
	}
}
