/*
 * Draws a trend chart of blood glucose records on a fixed 1080x1920 design canvas that onDraw
 * scales to the screen size. On each draw it reloads the records with getBloodGlucoseLast7Day(9).
 * When the list is non-empty, calculation fills the shared fields: min and max, the five y-axis
 * labels, the per-point x and y arrays and the date labels. drawShadow, drawAlax and drawPoint
 * then read those fields. drawTitle and drawLine always run, so an empty list still shows the
 * title and the dashed grid.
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

public class Trends_Dinner extends View {

	private int screenWidth = 0;
	private int screenHeigh = 0;
	private float ratiox = 0;
	private float ratioy = 0;
	/**
	 * Design-space bounds. Every coordinate below is in this 1080x1920 space and is scaled by
	 * ratiox and ratioy at draw time.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);
	private Context context;
	/**
	 * Five y-axis label values, ordered from the top gridline to the bottom one.
	 */
	private float[] bloodGlucose;
	private String[] date;
	/**
	 * Point positions in design space, one per record, with the same index as bloodGlucoseList.
	 */
	private float[] x;
	private float[] y;
	private float min;
	private float max;
	private List<BloodGlucose> bloodGlucoseList;

	public Trends_Dinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read once at construction; onMeasure turns it into the scale ratios.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeigh = wm.getDefaultDisplay().getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 初始化数据
		bloodGlucoseList = BloodGlucose_Data.getInstance()
				.getBloodGlucoseLast7Day(9);
		// save and restore bracket the scale so it does not carry over to later drawing on this
		// canvas.
		canvas.save();
		canvas.scale(ratiox, ratioy);
		// Only this branch uses the arrays that calculation fills. The shadow is drawn first so
		// that the points and axis text paint over it.
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
			calculation();
			// 绘制阴影
			drawShadow(canvas);
			// 绘制坐标
			drawAlax(canvas);
			// 绘制点
			drawPoint(canvas);
		}
		// 绘制标题
		drawTitle(canvas);
		// 绘制横线
		drawLine(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, a 1440-pixel-wide screen gives ratiox = 1440 / 1080 ≈ 1.333.
		ratiox = (float) screenWidth / (float) rRect.width();
		ratioy = (float) screenHeigh / (float) rRect.height();
	}

	private void drawTitle(Canvas canvas) {

		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30);
		canvas.drawText("禁食", 68.0f, 30, paint_title);
		canvas.drawCircle(34, 70, 10, paint_title);
		canvas.drawText(
				context.getResources().getString(R.string.index_bloodglucose_unit),
				68.0f, 80, paint_title);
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
		for (int i = 0; i < 5; i++) {
			// Label baselines fall at 150, 200, …, 350, which is 10 pixels below each dashed
			// gridline at 140, 190, …, 340.
			canvas.drawText(String.valueOf(bloodGlucose[i]), 40.0f, 150 + i
					* 50, paint_alax);
		}
		for (int i = 0; i < date.length; i++) {
			// Date labels step by 160 from x = 60, a spacing set here and not derived from
			// x_margin.
			canvas.drawText(date[i], 60 + i * 160, 413.0f, paint_alay);
		}
	}

	private void drawLine(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2);
		PathEffect effects = new DashPathEffect(
				new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		Path path = new Path();
		// Five dashed lines run across y = 140 to 340, from x = 110 to the right edge. They frame
		// the 200-pixel band that calculation maps values into.
		for (int i = 0; i < 5; i++) {
			path.moveTo(110, 140 + i * 50);
			path.lineTo(rRect.width(), 140 + i * 50);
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
		@SuppressWarnings("unused")
		float x_margin = (rRect.width() - 40 - 110) / 6;
		// Draws n dots and n-1 connecting segments, so a single record shows as a lone dot.
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			canvas.drawCircle(x[i], y[i], 10, paint_point);
		}
		for (int i = 0; i < bloodGlucoseList.size() - 1; i++) {
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
		}
	}

	private void drawShadow(Canvas canvas) {
		canvas.save();
		// 阴影区域
		Drawable mDrawable = this.getResources().getDrawable(
				R.drawable.bloodpressurelist_trends_shadow_sys);

		Path path = new Path();
		// The polygon runs from the plot's top-left corner through every point, drops to the
		// baseline at 340 under the last point, and closes along the baseline. Clipping the
		// drawable to it fills only that region; the restore removes the clip.
		path.moveTo(110, 140);
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size() - 1], 340);
		path.lineTo(110, 340);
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
		// Integer arithmetic gives (1080 - 40 - 110) / 6 = 155, so points sit at x = 110, 265,
		// 420, and so on.
		float x_margin = (rRect.width() - 40 - 110) / 6;
		// Values are stored as strings. Float.parseFloat throws NumberFormatException for text
		// that is not a number.
		min = Float.parseFloat(bloodGlucoseList.get(0).getValue());
		max = Float.parseFloat(bloodGlucoseList.get(0).getValue());

		for (BloodGlucose bloodGlucose : bloodGlucoseList) {
			// 计算最值
			if (min > Float.parseFloat(bloodGlucose.getValue())) {
				min = Float.parseFloat(bloodGlucose.getValue());
			}
			if (max < Float.parseFloat(bloodGlucose.getValue())) {
				max = Float.parseFloat(bloodGlucose.getValue());
			}
		}
		// Pads the range by the integer part of 50% of each extreme, or 10% when max is at least
		// 10. For example, values 6 and 9 give max = 9 + 4 = 13 and min = 6 - 3 = 3.
		if (max < 10) {
			max = max + (int) (max * 0.5f);
			min = min - (int) (min * 0.5f);
		} else {
			max = max + (int) (max * 0.1f);
			min = min - (int) (min * 0.1f);
		}
		float temp = (max - min) / 4f;
		DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));

		// format 返回的是字符串

		String p = decimalFormat.format(temp);
		// The step is rounded to one decimal. US symbols keep '.' as the separator so that
		// parseFloat can read it back. The ".0" pattern omits a leading zero, as in ".5", which
		// parseFloat still accepts.
		temp = Float.parseFloat(p);
		float[] tempArray = { max, min + 3 * temp, min + 2 * temp,
				min + temp, min };
		bloodGlucose = tempArray;
		// A value v lands at y = 140 + (max - v) * y_margin. With the range 3 to 13, y_margin is
		// 20, so 9 plots at 220.
		float y_margin = 200 / (max - min);

		date = new String[bloodGlucoseList.size()];

		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			x[i] = 110 + x_margin * i;
			float y_value = max - Float.parseFloat(bloodGlucoseList
					.get(i).getValue());
			y[i] = 140 + y_margin * y_value;
			String date_temp = DateFormate.getInstance().TS2String_monthandday(
					bloodGlucoseList.get(i).getCheckTime());
			// When the text before the first '-' matches the previous record's, only the part
			// after it is shown.
			if (i == 0) {
				date[i] = date_temp;
			} else if (date_temp.split("-")[0].equals(DateFormate.getInstance()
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
