/*
 * Custom view plotting heart rate for the readings BloodPressure_Data returns for the last seven
 * days, as dots joined by lines above a filled drawable, with rate labels on the left and dates
 * below. onDraw reloads the list on every draw, then calculation fills the shared max, min, pluse,
 * date, x and y fields that drawShadow, drawAlax and drawPoint read, so those must run after it.
 * The title and dashed grid are drawn even with no data. Coordinates are in a 1080 by 1920 design
 * space scaled to the display in onMeasure.
 */
package com.mimero.healthrecord.view.bloodpressurelist;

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
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.tools.DateFormate;

import java.util.List;

public class Trends_Pluse extends View {
	private Context context;
	private List<BloodPressure> bloodPressureList;

	// 屏幕信息
	private int screenWidth = 0;
	private int screenHeigh = 0;
	private float ratiox = 0;
	private float ratioy = 0;
	private Rect rRect = new Rect(0, 0, 1080, 1920);
	//坐标
	private int max;
	private int min;
	private int[] pluse;
	private String[] date;
	
	// the position of point
	private float[] x;
	private float[] y;
	
	public Trends_Pluse(Context context, AttributeSet attrs) {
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
		
		// Fetched anew on every draw, so no setter is needed to refresh the chart.
		bloodPressureList = BloodPressure_Data.getInstance().getBloodPressureLast7Day();
		canvas.save();
		canvas.scale(ratiox, ratioy);
		if (bloodPressureList != null && !bloodPressureList.isEmpty()) {
			calculation();
			drawShadow(canvas);
			drawAlax(canvas);
			drawPoint(canvas);
		}
		
		drawTitle(canvas);
		drawLine(canvas);
		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ratiox = (float) screenWidth / (float) rRect.width();
		ratioy = (float) screenHeigh / (float) rRect.height();
	}

	/**
	 * 绘制标题
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas) {

		Paint paint_pluse = new Paint();
		paint_pluse.setAntiAlias(true);
		paint_pluse.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_sys));

		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_title));
		paint_title.setTextSize(30);

		Paint paint_unit = new Paint();
		paint_unit.setAntiAlias(true);
		paint_unit.setColor(context.getResources().getColor(
				R.color.BloodPressure));
		paint_unit.setTextSize(30);

		canvas.drawCircle(34, 70, 10, //半径
				paint_pluse);
		canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_pluse), 68, 80,
				paint_title);
		canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_unit), 185, 80,
				paint_unit);

	}
	
	/**
	 * 绘制标尺
	 * @param canvas
	 */
	private void drawAlax(Canvas canvas) {
		Paint paint_alax = new Paint();
		paint_alax.setAntiAlias(true);
		paint_alax.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_alax));
		paint_alax.setTextSize(30);

		Paint paint_alay = new Paint();
		paint_alay.setAntiAlias(true);
		paint_alay.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_alay));
		paint_alay.setTextSize(26);
		paint_alay.setTextAlign(Paint.Align.LEFT);

		// Five rate labels, highest first, sit 10 units below the grid lines at 140 + 50i.
		for (int i = 0; i < 5; i++) {
			canvas.drawText(String.valueOf(pluse[i]), 40, i * 50 + 150, paint_alax);
		}
		
		// One date label per reading, stepping 160 units from x 60 at baseline 413.
		for (int i = 0; i < date.length; i++) {
			canvas.drawText(date[i], i * 160 + 60, 413, paint_alay);
		}

	}
	
	/**
	 * 绘制网格
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2);
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		Path path = new Path();

		// Five dashed lines at y 140, 190, 240, 290 and 340 span the 200-unit plot height from x
		// 110 to the design width.
		for (int i = 0; i < 5; i++) {
			path.moveTo(110, i * 50 + 140);
			path.lineTo(rRect.width(), i * 50 + 140);
			canvas.drawPath(path, paint);
		}

	}
	
	private void drawPoint(Canvas canvas) {
		Paint paint_point_sys = new Paint();
		paint_point_sys.setAntiAlias(true);
		paint_point_sys.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_sys));
		
		Paint paint_line_sys = new Paint();
		paint_line_sys.setAntiAlias(true);
		paint_line_sys.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_sys));
		paint_line_sys.setStrokeWidth(2);
		
		float x_margin = (rRect.width() - 40 - 110) / 6;
		
		// Radius-10 dots at each reading, then segments joining consecutive readings in list
		// order.
		for (int i = 0; i < bloodPressureList.size(); i++) {
			canvas.drawCircle(x[i], y[i], 10, //半径
					paint_point_sys);
		}
		
		for (int i = 0; i < bloodPressureList.size() - 1; i++) {
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], 
					paint_line_sys);
		}

		
	}

	/**
	 * 绘制渐变背景
	 * 
	 * @param canvas
	 */
	private void drawShadow(Canvas canvas) {
		
		// save/restore keeps the clip from cutting off anything drawn after the shadow.
		canvas.save();
		
		Drawable mDrawable;
		mDrawable = getResources().getDrawable(R.drawable.bloodpressurelist_trends_shadow_sys);
		Path path = new Path();
		// The path starts at the top-left corner, follows the points, drops to y 340 and closes at
		// (110, 340); clipping to it limits the drawable, bounded to the whole plot, to the area
		// under the line.
		path.moveTo(110, 140);
		for (int i = 0; i < bloodPressureList.size(); i++) {
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodPressureList.size() - 1], 340);
		path.lineTo(110, 340);
		canvas.clipPath(path);
		mDrawable.setBounds(110, 140, rRect.width(), 340);
		mDrawable.draw(canvas);
		
		canvas.restore();
		
		
	}

	private void calculation() {
		if (bloodPressureList == null || bloodPressureList.isEmpty()) {
			return;
		}
		
		x = new float[bloodPressureList.size()];
		y = new float[bloodPressureList.size()];
		// Integer division gives (1080 - 150) / 6 = 155, so seven readings span x 110 to 1040.
		float x_margin = (rRect.width() - 40 - 110) / 6;
		
		// for y
		min = bloodPressureList.get(0).getHeartRate();
		max = bloodPressureList.get(0).getHeartRate();
		
		for (BloodPressure bloodPressure : bloodPressureList) {
			if (min > bloodPressure.getHeartRate()) {
				min = bloodPressure.getHeartRate();
			}
			
			if (max < bloodPressure.getHeartRate()) {
				max = bloodPressure.getHeartRate();
			}
		}
		
		// Ten percent headroom goes above and below, then the range splits into four steps for
		// five labels: rates 60 to 100 give max 110, min 54, step 14, labels 110, 96, 82, 68, 54.
		max += (int)(max * 0.1);
		min -= (int)(min * 0.1);
		int temp = (max - min) / 4;
		
		int[] tempArray = {max, min + temp * 3, min + temp * 2, min + temp, min};
		pluse = tempArray;
		// Units per beat so max lands on y 140 and min on y 340; with the range 56 above, a rate
		// of 100 maps to 140 + 10 x 200/56, about 175.7.
		float y_margin = 200.f/(max - min);
		
		// for x 
		date = new String[bloodPressureList.size()];
		String date_temp;
		for (int i = 0; i < bloodPressureList.size(); i++) {
			x[i] = 110 + i * x_margin;
			
			int y_value = max - bloodPressureList.get(i).getHeartRate();
			y[i] = 140 + y_value * y_margin;
			
			date_temp = DateFormate.getInstance().TS2String_monthandday(bloodPressureList.get(i).getCheckTime());
			// The first label is the full month-and-day string; later ones keep only the part
			// after "-" when the part before it matches the previous reading's, so a run within
			// one month shows only days.
			if (i == 0) {
				date[i] = date_temp;
			} else {
				if (date_temp.split("-")[0].equals(DateFormate.getInstance().TS2String_monthandday(bloodPressureList.get(i - 1).getCheckTime()).split("-")[0])) {
					date[i] = date_temp.split("-")[1];
				} else {
					date[i] = date_temp;
				}
			}
			
		}		
	}
	
}
