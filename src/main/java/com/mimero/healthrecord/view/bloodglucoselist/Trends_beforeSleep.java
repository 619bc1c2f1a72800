/*
 * Draws the same reading chart as the before-lunch view, for the set getBloodGlucoseLast7Day(10)
 * returns, with its own title. onDraw reloads that set on every draw. calculation derives the
 * range, ticks, coordinates and labels into fields, and the shading, points and axis labels are
 * then drawn from those fields. Everything is laid out in a 1080x1920 reference space that
 * onMeasure's ratios scale to the display.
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

public class Trends_beforeSleep extends View {

	/**
	 * 血糖数据项
	 */
	private List<BloodGlucose> bloodGlucoseList;

	/**
	 * 參考坐标项
	 */
	private float[] bloodGlucose;
	/**
	 * Holds the axis text under each point, indexed like x and y.
	 */
	private String[] date;

	/**
	 * 线性项
	 */
	private float min;
	/**
	 * Holds the padded range that the plot height maps onto: max at y=140, min at y=340.
	 */
	private float max;

	/**
	 * Holds coordinates in reference units, recomputed whenever calculation runs.
	 */
	private float[] x;
	private float[] y;


	/**
	 * 常用量
	 */
	private Context context;

	/**
	 * Holds the display dimensions taken from the window manager when the view is built.
	 */
	private int screenWidth = 0;
	private int screenHeigh = 0;
	/**
	 * Holds the reference-to-display scale factors; they are 0 until onMeasure sets them.
	 */
	private float ratiox = 0;
	private float ratioy = 0;
	/**
	 * Sets the reference space that all drawing coordinates below are expressed in.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);

	public Trends_beforeSleep(Context context, AttributeSet attrs) {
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

		// The query runs on each draw, so the chart follows the stored data without a separate
		// refresh.
		bloodGlucoseList = BloodGlucose_Data.getInstance()
				.getBloodGlucoseLast7Day(10);

		canvas.save();
		canvas.scale(ratiox, ratioy);
		// The range, ticks and coordinates only exist once calculation has run, which is why it
		// comes before the draws that use them.
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
			calculation();
			drawShadow(canvas);
			drawPoint(canvas);
			drawAlax(canvas);
		}
		drawTitle(canvas);
		drawLine(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Reference width and height are divided separately, so the layout stretches to the
		// display's shape.
		ratiox = (float) screenWidth / rRect.width();
		ratioy = (float) screenHeigh / rRect.height();
	}

	/**
	 * Draws the title at (68,30), a dot of radius 10 at (34,70) and the unit string at (68,80),
	 * all in the point colour.
	 */
	private void drawTitle(Canvas canvas) {
		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30);
		canvas.drawText("睡前", 68, 30, paint_title);
		canvas.drawCircle(34, 70, 10, paint_title);
		canvas.drawText(
				context.getResources().getString(R.string.index_bloodglucose_unit),
				68, 80, paint_title);
	}

	/**
	 * Places the five tick values beside the grid lines and one date under each data column.
	 */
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

		// Label baselines at 150..350 sit 10 units below the grid lines at 140..340, so max is
		// printed against the top line.
		for (int i = 0; i < 5; i++) {
			canvas.drawText(String.valueOf(bloodGlucose[i]),
					40, i * 50 + 150, paint_alax);
		}
		// Starts at x=60 and steps by 160 units, on a baseline below the bottom grid line.
		for (int i = 0; i < date.length; i++) {
			canvas.drawText(date[i], i * 160 + 60, 413,
					paint_alay);
		}
	}

	/**  
	 * 划线
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2);
		// The interval array alternates a 2-unit dash with a 5-unit gap.
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		Path path = new Path();
		// The path is never reset, so each drawPath call redraws every line added so far.
		for (int i = 0; i < 5; i++) {
			path.moveTo(110, i * 50 + 140);
			path.lineTo(rRect.width(), i * 50 + 140);
			canvas.drawPath(path, paint);
		}

	}

	/**  
	 * 画点
	 * @param canvas
	 */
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
		float marginx = (rRect.width() - 40 - 110) / 6;

		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			canvas.drawCircle(x[i], y[i], 10, paint_point);
		}
		// The loop stops one short of the end because each segment needs a following point.
		for (int i = 0; i < bloodGlucoseList.size() - 1; i++) {
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
		}
	}

	/**  
	 * 画阴影
	 * @param canvas
	 */
	private void drawShadow(Canvas canvas) {
		canvas.save();
		Drawable mDrawable = getResources().getDrawable(
				R.drawable.bloodpressurelist_trends_shadow_sys);

		Path path = new Path();
		// Starts at the top-left of the plot; since x[0] is 110, the outline drops straight to the
		// first point and follows the readings.
		path.moveTo(110, 140);
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size() - 1], 340);
		path.lineTo(110, 340);
		canvas.clipPath(path);
		// The drawable spans the full plot width, and the clip limits it to the area below the
		// polyline.
		mDrawable.setBounds(110, 140, rRect.width(), 340);
		mDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * 運算并初始化坐標點
	 */
	private void calculation() {
		if (bloodGlucoseList == null || bloodGlucoseList.isEmpty()) {
			return;
		}
		x = new float[bloodGlucoseList.size()];
		y = new float[bloodGlucoseList.size()];

		// 930 / 6 in int arithmetic gives 155 units between successive readings.
		float marginx = (rRect.width() - 40 - 110) / 6;
		// A value that cannot be parsed throws NumberFormatException out of the draw.
		min = Float.parseFloat(bloodGlucoseList.get(0).getValue());
		max = Float.parseFloat(bloodGlucoseList.get(0).getValue());
		for (BloodGlucose bloodGlucose : bloodGlucoseList) {
			if (min > Float.parseFloat(bloodGlucose.getValue())) {
				min = Float.parseFloat(bloodGlucose.getValue());
			}
			if (max < Float.parseFloat(bloodGlucose.getValue())) {
				max = Float.parseFloat(bloodGlucose.getValue());
			}
		}
		// With readings 11.0 and 15.0, max is 15 + (int)1.5 = 16 and min is 11 - (int)1.1 = 10.
		if (max < 10) {
			max += (int) (max * 0.5f);
			min -= (int) (min * 0.5f);
		} else {
			max += (int) (max * 0.1f);
			min -= (int) (min * 0.1f);
		}
		float temp = (max - min) / 4;
		// The period separator from Locale.US keeps the rounded step parseable; for 16 and 10 it
		// is 6/4 = 1.5.
		DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足1 位,会以 0 补足
		String p = decimalFormat.format(temp);
		temp = Float.parseFloat(p);
		// For that range the ticks are 16, 14.5, 13, 11.5 and 10, one per grid line from top to
		// bottom.
		float[] tempArray = { max, min + temp * 3, min + temp * 2, min + temp,
				min };
		bloodGlucose = tempArray;

		// Each value's distance below max is scaled so the full range spans 200 units; for 16 and
		// 10, 13 maps to 140 + (200/6)*3 = 240.
		float y_margin = 200 / (max - min);
		date = new String[bloodGlucoseList.size()];

		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			x[i] = 110 + i * marginx;
			float y_value = max - Float.parseFloat(bloodGlucoseList.get(i).getValue());
			y[i] = 140 + y_margin * y_value;
			String date_temp = DateFormate.getInstance()
					.TS2String_monthandday(bloodGlucoseList.get(i).getCheckTime());
			// A label drops its text before '-' when that text equals the previous reading's; the
			// first label is always whole.
			if (i == 0) {
				date[i] = date_temp;
			} 
			else {
				if (date_temp.split("-")[0].equals(DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i-1).getCheckTime()).split("-")[0])) {
					date[i] = date_temp.split("-")[1];
				}
				else {
					date[i] = date_temp;
				}
			}
		}
	}
}
