/*
 * Draws a chart of recent blood-glucose readings in a 1080x1920 reference space, which the canvas
 * scale stretches to the display. Each onDraw reloads the readings from BloodGlucose_Data.
 * calculation then turns them into a padded range, five axis tick values, point coordinates and
 * date labels, and stores them in fields. drawShadow, drawPoint and drawAlax read those fields, so
 * calculation has to run first. The title, unit text and dashed grid are drawn even when there are
 * no readings.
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

public class Trends_beforeLunch extends View {

	/**
	 * 血糖数据项
	 */
	private List<BloodGlucose> bloodGlucoseList;

	/**
	 * 參考坐标项
	 */
	private float[] bloodGlucose;
	/**
	 * Holds one label per reading, in the same order as x and y; calculation shortens labels whose
	 * leading part repeats.
	 */
	private String[] date;

	/**
	 * 线性项
	 */
	private float min;
	/**
	 * Holds the reading range after padding: max maps to the top grid line (y=140) and min to the
	 * bottom one (y=340).
	 */
	private float max;

	/**
	 * Holds point centres in reference units, one per reading, rebuilt by calculation on every
	 * draw.
	 */
	private float[] x;
	private float[] y;


	/**
	 * 常用量
	 */
	private Context context;

	/**
	 * Holds the display size in pixels, read once in the constructor.
	 */
	private int screenWidth = 0;
	private int screenHeigh = 0;
	/**
	 * Holds the scale from reference units to the display; both stay 0 until onMeasure runs.
	 */
	private float ratiox = 0;
	private float ratioy = 0;
	/**
	 * Sets the reference space: every coordinate in this class is in these units.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);

	public Trends_beforeLunch(Context context, AttributeSet attrs) {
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

		// The readings are queried on every draw rather than cached, so each redraw shows what is
		// stored at that moment.
		bloodGlucoseList = BloodGlucose_Data.getInstance()
				.getBloodGlucoseLast7Day(2);

		canvas.save();
		canvas.scale(ratiox, ratioy);
		// calculation fills the arrays the next three calls read, and the shadow goes first so the
		// points are painted over it.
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

		// x and y are scaled separately to match the display's aspect ratio; a 720x1280 display
		// gives about 0.667 for both.
		ratiox = (float) screenWidth / rRect.width();
		ratioy = (float) screenHeigh / rRect.height();
	}

	/**  
	 * 画标题
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas) {
		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30);
		canvas.drawText("午餐前", 68, 30, paint_title);
		canvas.drawCircle(34, 70, 10, paint_title);
		canvas.drawText(
				context.getResources().getString(R.string.index_bloodglucose_unit),
				68, 80, paint_title);
	}

	/**  
	 * 画坐标刻度以及数值 不包括y=0轴
	 * @param canvas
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

		// Label i sits 10 units below grid line i (150 vs 140), so bloodGlucose[0] (max) labels
		// the top line and bloodGlucose[4] (min) the bottom.
		for (int i = 0; i < 5; i++) {
			canvas.drawText(String.valueOf(bloodGlucose[i]),
					40, i * 50 + 150, paint_alax);
		}
		// Dates step 160 units from x=60 and sit below the plot area, which ends at y=340.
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
		// Strokes 2-unit dashes with 5-unit gaps.
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		Path path = new Path();
		// The path keeps every earlier segment, so each drawPath call strokes all the lines added
		// so far.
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
		// Joins each point to the next; a single reading gets no segment.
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
		// x[0] is always 110, so this start point and the first lineTo form the left edge, and the
		// clip becomes the area between the polyline and y=340.
		path.moveTo(110, 140);
		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size() - 1], 340);
		path.lineTo(110, 340);
		canvas.clipPath(path);
		// The drawable covers the whole plot area and the clip keeps only the part under the
		// curve; restore then removes the clip.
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

		// This is integer division: (1080 - 150) / 6 = 155, so seven points span x=110 to 1040.
		float marginx = (rRect.width() - 40 - 110) / 6;
		// Float.parseFloat throws NumberFormatException on a non-numeric value, and the exception
		// leaves onDraw.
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
		// max alone picks the padding: 50% when it is below 10, otherwise 10%, and the int cast
		// drops fractions. Readings 5.2 and 7.8 give max 7.8+3 = 10.8 and min 5.2-2 = 3.2.
		if (max < 10) {
			max += (int) (max * 0.5f);
			min -= (int) (min * 0.5f);
		} else {
			max += (int) (max * 0.1f);
			min -= (int) (min * 0.1f);
		}
		float temp = (max - min) / 4;
		// Locale.US makes the separator a period so Float.parseFloat can read the text back; the
		// step is rounded to one decimal, e.g. (10.8-3.2)/4 gives 1.9.
		DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足1 位,会以 0 补足
		String p = decimalFormat.format(temp);
		temp = Float.parseFloat(p);
		// Ticks run top to bottom; for the example above they are about 10.8, 8.9, 7.0, 5.1 and
		// 3.2. Because the step is rounded, the middle ticks can sit slightly off the positions y
		// gives their values.
		float[] tempArray = { max, min + temp * 3, min + temp * 2, min + temp,
				min };
		bloodGlucose = tempArray;

		// y = 140 + 200*(max - value)/(max - min); in the 3.2 to 10.8 range, 7.0 maps to 140 +
		// 200*3.8/7.6 = 240.
		float y_margin = 200 / (max - min);
		date = new String[bloodGlucoseList.size()];

		for (int i = 0; i < bloodGlucoseList.size(); i++) {
			x[i] = 110 + i * marginx;
			float y_value = max - Float.parseFloat(bloodGlucoseList.get(i).getValue());
			y[i] = 140 + y_margin * y_value;
			String date_temp = DateFormate.getInstance()
					.TS2String_monthandday(bloodGlucoseList.get(i).getCheckTime());
			// The first label is kept whole. Later ones keep only the part after '-' when the part
			// before it matches the previous reading's, so a repeated leading part is shown once.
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
