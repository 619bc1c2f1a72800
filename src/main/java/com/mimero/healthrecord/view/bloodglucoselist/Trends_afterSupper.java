/*
 * Draws a line chart of the readings returned by getBloodGlucoseLast7Day(5), scaled from a
 * 1080x1920 reference space to the screen. The flow matches the after-lunch chart: onMeasure sets
 * the ratios, onDraw loads the list, and calculation fills the arrays that the shadow, point and
 * axis drawing read. Here only the tick step is rounded, not the axis bounds. The title and dashed
 * grid are drawn even when there is no data.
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

public class Trends_afterSupper extends View{
	
	private Context context;
	
	private int screenWidth = 0;//屏幕宽
	private int screenHeigh = 0;//屏幕高
	private float ratiox = 0;//横向比例
	private float ratioy = 0;//纵向比例
	
	/**
	 * All coordinates below are in this reference space; onMeasure divides the screen size by it
	 * to get the scale.
	 */
	private Rect rRect = new Rect(0, 0, 1080, 1920);//基准View的大小
	
	private List<BloodGlucose> bloodGlucoseList;
	private float[] x;//据点的x坐标
	private float[] y;//据点的y坐标
	private float[] bloodGlucose;//血糖纵坐标的5个刻度
	private String[] date;//底部坐标日期
	private float max;//历史数据中的最大值
	private float min;//历史数据中的最小值
	

	public Trends_afterSupper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeigh = wm.getDefaultDisplay().getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.scale(ratiox, ratioy);
		// The scale is applied before this fetch, and the list is reloaded on every draw.
		bloodGlucoseList = BloodGlucose_Data.getInstance().getBloodGlucoseLast7Day(5);//5：晚餐后
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) 
		{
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
		ratiox = (float)screenWidth/rRect.width();//横向比例
		ratioy = (float)screenHeigh/rRect.height();//纵向比例
	}
	
	/**
	 * 画标题
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas){
		//画笔_标题
		Paint paint_title = new Paint();
		paint_title.setAntiAlias(true);//抗锯齿
		paint_title.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
		paint_title.setTextSize(30);
		canvas.drawText("晚餐后", 68, 30, paint_title);
		
		canvas.drawCircle(34, 70, 10, paint_title);
		canvas.drawText(context.getResources().getString(R.string.index_bloodglucose_unit), 68, 80, paint_title);
	}

	/**
	 * 画坐标轴数值
	 * @param canvas
	 */
	private void drawAlax(Canvas canvas){
		//画笔_alax
		Paint paint_alax = new Paint();
		paint_alax.setAntiAlias(true);//抗锯齿
		paint_alax.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
		paint_alax.setTextSize(30);
		
		//画笔_alaY
		Paint paint_alay = new Paint();
		paint_alay.setAntiAlias(true);//抗锯齿
		paint_alay.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_alax));
		paint_alay.setTextSize(26);
		paint_alay.setTextAlign(Paint.Align.LEFT);
		
		for(int i=0;i<5;i++){
			// Label baselines at 150+50i sit 10 below the grid lines at 140+50i, pairing max with
			// the top line and min with the bottom one.
			canvas.drawText(String.valueOf(bloodGlucose[i]), 40, 150+50*i, paint_alax);

		}
		
		for(int i=0;i<date.length;i++){
			// Dates step 160 from x 60 while points step 155 from x 110, so each label sits a
			// little left of its point.
			canvas.drawText(date[i], 60+160*i, 413, paint_alay);
		}
		
	}
	
	/**
	 * 画虚线网格
	 * @param canvas
	 */
	private void drawLine(Canvas canvas){
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_line));
		paint.setStrokeWidth(2);
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 },1);
		paint.setPathEffect(effects);
		Path path = new Path();
		for(int i=0;i<5;i++){
			// The five dashed lines from y 140 to 340 mark the plot's vertical extent.
			path.moveTo(110,140+i*50 );
			path.lineTo(rRect.width(),140+i*50 );
			canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * 画血糖的折线
	 * culcate()有一个血糖点时，不要画线
	 * @param canvas
	 */
	private void drawPoint(Canvas canvas){
		//画笔_据点
		Paint paint_point = new Paint();
		paint_point.setAntiAlias(true);//抗锯齿
		paint_point.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
		
		//画笔_据点连线
		Paint paint_line = new Paint();
		paint_line.setAntiAlias(true);//抗锯齿
		paint_line.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
		paint_line.setStrokeWidth(2);
		float x_margin = (rRect.width()-40-110)/6;
		//画血糖据点
		for(int i=0;i<bloodGlucoseList.size();i++){
			canvas.drawCircle(x[i], y[i], 10, paint_point);
		}
		
		//画据点连线
		for(int i=0;i<bloodGlucoseList.size()-1;i++){
			canvas.drawLine(x[i], y[i], x[i+1], y[i+1], paint_line);
		}
	}
	
	/**
	 * 血糖折线下方的渐变色
	 * @param canvas
	 */
	private void drawShadow(Canvas canvas){
		canvas.save();
		Drawable mDrawable;
		mDrawable=getResources().getDrawable(R.drawable.bloodpressurelist_trends_shadow_sys);
		Path path = new Path();
		// The clip path follows the points and closes along y 340 back to x 110, so the drawable
		// fills only beneath the polyline; the restore below removes the clip.
		path.moveTo(110, 140);

		for(int i=0;i<bloodGlucoseList.size();i++){
			path.lineTo(x[i], y[i]);
		}
		path.lineTo(x[bloodGlucoseList.size()-1], 340);
		path.lineTo(110, 340);
		
		canvas.clipPath(path);
		mDrawable.setBounds(110,140,rRect.width(),340);
		mDrawable.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * 数据计算
	 */
	private void calculation(){
		if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
			x = new float[bloodGlucoseList.size()];//据点的x坐标
			y = new float[bloodGlucoseList.size()];//据点的y坐标
			// Integer arithmetic gives 930/6 = 155 between consecutive points, starting at x 110.
			float x_margin = (rRect.width()-40-110)/6;
			
			//纵坐标的范围计算
			min = Float.parseFloat(bloodGlucoseList.get(0).getValue());
			max = Float.parseFloat(bloodGlucoseList.get(0).getValue());
			for(BloodGlucose bloodGlucose:bloodGlucoseList){
				if(min>Float.parseFloat(bloodGlucose.getValue())){
					min=Float.parseFloat(bloodGlucose.getValue());
				}
				if(max<Float.parseFloat(bloodGlucose.getValue())){
					max=Float.parseFloat(bloodGlucose.getValue());
				}
			}
			
			// Padding adds the whole-number part of 50% below 10 and of 10% otherwise; readings
			// 6.0 and 9.0 give max 9.0+4=13.0 and min 6.0-3=3.0.
			if(max<10){
				max =max + (int)(max*0.5f);
				min = min - (int)(min*0.5f);
			}
			else{
				max =max + (int)(max*0.1f);
				min = min - (int)(min*0.1f);
			}
			
			// Only the step is rounded to one decimal, so the end ticks keep whatever digits the
			// padded bounds have; the example gives temp 2.5 and ticks 13.0, 10.5, 8.0, 5.5 and
			// 3.0.
			float temp = (max-min)/4;
			DecimalFormat decimalFormat= new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));
			String p=decimalFormat.format(temp);//format 返回的是字符串
			temp=Float.valueOf(p);
			
			bloodGlucose = new float[]{max,min+3*temp,min+2*temp,min+temp,min};//血糖纵坐标的5个刻度
			
			// This factor maps max to y 140 and min to y 340 in the point formula below.
			float y_margin = 200/(max-min);//血糖纵坐标的间隔
			
			date = new String[bloodGlucoseList.size()];
			
			for(int i=0;i<bloodGlucoseList.size();i++){
				x[i] = 110+x_margin*i;
				y[i] = 140+y_margin*(max-Float.parseFloat(bloodGlucoseList.get(i).getValue()));
				
				String date_temp = DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i).getCheckTime());
				if(i==0){
					date[i] = date_temp;
				}
				else{
					// Labels whose text before '-' matches the previous reading's keep only the
					// part after '-', so a shared leading part is printed once.
					if(date_temp.split("-")[0].equals(DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i-1).getCheckTime()).split("-")[0])){
						date[i] = date_temp.split("-")[1];
					}
					else{
						date[i] = date_temp;
					}
				}

			}
		}
	}
}
