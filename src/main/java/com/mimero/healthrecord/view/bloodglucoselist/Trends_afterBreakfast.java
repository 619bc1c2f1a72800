/*
 * Draws a line chart of glucose readings as a custom View, laid out in a fixed 1080x1920 design
 * frame that is scaled to the display. Each onDraw reloads the list from
 * BloodGlucose_Data.getBloodGlucoseLast7Day(1). Only when that list is non-empty, calculation
 * fills the shared x, y, bloodGlucose and date arrays, and drawShadow, drawPoint and drawAlax then
 * read them. The title and dashed grid are drawn either way. Each value is read with
 * Float.parseFloat, so a non-numeric value throws NumberFormatException out of onDraw.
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

/**
 * 血糖-趋势-早餐后
 */
public class Trends_afterBreakfast extends View
{
	private List<BloodGlucose> bloodGlucoseList;
	/**
	 * x and y hold one design-frame point per reading, and bloodGlucose holds the five Y-axis
	 * labels with the top one first. calculation rebuilds all three, and the draw methods only
	 * read them.
	 */
	private float[] x, y,bloodGlucose;
	private float min, max; // Y轴 最小值 最大值
	private String[] date;
	private Context context;
	
	
	// 适配
	private int screenWidth = 0;
	private int screenHeigh = 0;
	private float ratiox = 0;
	private float ratioy = 0;
	/**
	 * Every drawing coordinate is given in this 1080x1920 design space, and its width marks the
	 * right edge of the grid and the shadow.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);
	
	public Trends_afterBreakfast(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
		
		
		// 获取屏幕尺寸 用于适配
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeigh = wm.getDefaultDisplay().getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// 获取数据
		bloodGlucoseList = BloodGlucose_Data.getInstance().getBloodGlucoseLast7Day(1);
		
		canvas.save();
		// 进行 对于不同尺寸的适配
		canvas.scale(ratiox, ratioy);
		
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty())
		{
			// This must run before the three calls below, because they index the arrays it fills.
			// The shadow is painted before the points so the points stay on top of it.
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The scale is the whole display size divided by the design frame, not the view's own
		// size. For example, a 720x1280 display gives 0.667 on both axes.
		ratiox = (float) screenWidth / (float) rRect.width();
		ratioy = (float) screenHeigh / (float) rRect.height();
	}
	
	/**
	 * 上方说明
	 */
	private void drawTitle(Canvas canvas)
	{
		// 画说明文字
		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);// 抗锯齿
		paint_title.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30f);// 设置文本字体大小
		canvas.drawText("早餐后", 68f, 30f, paint_title);
		
		// 画点
		canvas.drawCircle(34f, 70f, 10f, paint_title);
		
		canvas.drawText(context.getResources().getString(
				R.string.index_bloodglucose_unit), 68f, 80f, paint_title);
	}
	
	/**
	 * 画轴
	 */
	private void drawAlax(Canvas canvas)
	{
		// Y轴刻度
		Paint paint_alax = new Paint();
		paint_alax.setAntiAlias(true);// 抗锯齿
		paint_alax.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_alax.setTextSize(30f);// 设置文本字体大小
        
		// X轴日期
		Paint paint_alay = new Paint();
		paint_alay.setAntiAlias(true);// 抗锯齿
		paint_alay.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_alax));
		paint_alay.setTextSize(26f);// 设置文本字体大小
		paint_alay.setTextAlign(Paint.Align.LEFT);// 左对齐
		// Each label baseline sits 10 below one of drawLine's grid lines at y 140 to 340. That
		// puts the max label beside the top line and the min label beside the bottom one.
		for (int i = 0; i < 5; i++)
		{
			canvas.drawText(String.valueOf(bloodGlucose[i]), 40f, i * 50 + 150,
					paint_alax);
		}
		
		for (int i = 0; i < date.length; i++)
		{
			canvas.drawText(date[i], i * 160 + 60, 413, paint_alay);
		}
	}
	
	/**
	 * 画线
	 */
	private void drawLine(Canvas canvas)
	{
		Paint paint = new Paint();
		// 设置画笔格式及属性
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setColor(context.getResources().getColor(
				R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2f);// 画笔的线宽
		// 虚线
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		// 定义路径
		Path path = new Path();
		// 绘制线
		for (int i = 0; i < 5; i++)
		{
			// The five lines at y 140, 190, 240, 290 and 340 bound the 200-unit band that
			// calculation maps values into.
			path.moveTo(110f, i * 50 + 140);
			path.lineTo((float)rRect.width(), i * 50 + 140);
			canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * 画点
	 */
	private void drawPoint(Canvas canvas)
	{
		Paint paint_point = new Paint();
		paint_point.setAntiAlias(true);// 抗锯齿
		paint_point.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		Paint paint_line = new Paint();
		paint_line.setAntiAlias(true);// 抗锯齿
		paint_line.setColor(context.getResources().getColor(
				R.color.list_bloodglucoselist_trends_point));
		paint_line.setStrokeWidth(2f);// 画笔的线宽
		
		float marginx = (rRect.width()- 40 - 110) / 6;
		
		// 画点
		for (int i = 0; i < bloodGlucoseList.size(); i++)
		{
			canvas.drawCircle(x[i], y[i], 10f, paint_point);
		}
		// 画线
		for (int i = 0; i < bloodGlucoseList.size() - 1; i++)
		{
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
		}
	}
	/**
	 * 画阴影
	 */
	private void drawShadow(Canvas canvas)
	{
		// 画阴影
		canvas.save();
		Drawable mDrawable = this.getResources().getDrawable(
				R.drawable.bloodpressurelist_trends_shadow_sys);
		// 定义路径
		Path path = new Path();
		
		// 位图做剪切
		path.moveTo(110f, 140f);
		// The clip polygon starts at (110, 140), runs through each point, drops to y 340 under the
		// last point and returns to (110, 340). As a result, the drawable shows only below the
		// curve.
		for (int i = 0; i < bloodGlucoseList.size(); i++)
		{
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size() - 1], 340f);
		path.lineTo(110f, 340f);
		canvas.clipPath(path);
		mDrawable.setBounds(110, 140, rRect.width(), 340);
		mDrawable.draw(canvas);
		canvas.restore();
	}
	
	
	/**
	 * 计算最大值 最小值 以及各个点的X Y坐标
	 */
	private void calculation()
	{
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty())
		{
			x = new float[bloodGlucoseList.size()];
			y = new float[bloodGlucoseList.size()];
			
			// In integer arithmetic 930 / 6 = 155, so seven readings span x 110 to 1040.
			float marginx = (rRect.width() - 40 - 110) / 6;
			
			min = Float.parseFloat(bloodGlucoseList.get(0).getValue());		
			max = Float.parseFloat(bloodGlucoseList.get(0).getValue());
			
			// 找到最高和最低值
			for (BloodGlucose bloodGlucose : bloodGlucoseList)
			{
				if (min > Float.parseFloat(bloodGlucose.getValue()))
				{
					min = Float.parseFloat(bloodGlucose.getValue());
				}
				if (max < Float.parseFloat(bloodGlucose.getValue()))
				{
					max = Float.parseFloat(bloodGlucose.getValue());
				}
			}
			
			// 为了让图形显示更美观，最大值增加、最小值减少其整数部分的0.5倍（小于10时）或0.1倍
			if (max < 10)
			{
				// The branch tests max only, and each bound moves by the integer part of its
				// scaled value. For example, max 7.8 becomes 7.8 + 3 = 10.8 and min 5.2 becomes
				// 5.2 - 2 = 3.2.
				max = max + (int) (max * 0.5f);
				min = min - (int) (min * 0.5f);
			}
			else
			{
				max = max + (int) (max * 0.1f);
				min = min - (int) (min * 0.1f);
			}
			float temp=(max - min) / 4;
			// Locale.US fixes '.' as the separator so that Float.parseFloat can read the text back
			// under any device locale. In the example, (10.8 - 3.2) / 4 = 1.9, kept to one
			// fraction digit.
			DecimalFormat decimalFormat=new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US)); 
			String p=decimalFormat.format(temp);
			temp= Float.parseFloat(p);
			float[] temparray={max,min+3*temp,min+2*temp,min+temp,min};
			bloodGlucose=temparray;
			// This maps max to y 140 and min to y 340. In the example that is 200 / 7.6 ≈ 26.3 per
			// unit, so a reading of 6.0 lands near 140 + 26.3 × 4.8 ≈ 266.
			float y_margin = (float) 200 / (max - min);
			date = new String[bloodGlucoseList.size()];
			for (int i = 0; i < bloodGlucoseList.size(); i++)
			{
				x[i] = 110f + i * marginx;
				float y_value = max -Float.parseFloat(bloodGlucoseList.get(i).getValue()) ;
				y[i] = 140f + y_margin * y_value;
				String date_temp = DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i).getCheckTime());
				if (i == 0)
				{
					date[i] = date_temp;
				}
				else
				{
					// When the text before the first '-' matches the previous reading's, only the
					// text after it is kept; otherwise the full string is kept. The first reading
					// always gets the full string.
					if ((date_temp.split("-")[0])
							.equals(DateFormate.getInstance()
									.TS2String_monthandday(
											bloodGlucoseList.get(i - 1)
													.getCheckTime())
									.split("-")[0]))
					{
						date[i] = date_temp.split("-")[1];
					}
					else
					{
						date[i] = date_temp;
					}
				}
			}
		}
	}
}
