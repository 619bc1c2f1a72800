/*
 * Draws a seven-slot before-breakfast blood glucose trend chart as a custom View. Each onDraw
 * reloads the records from BloodGlucose_Data and scales the canvas from a fixed 1080x1920 design
 * space to the screen. When records exist, it runs calculation() to fill the shared x, y, date and
 * bloodGlucose arrays, and only then do the shadow, axis-label and point drawers read them. The
 * title and dashed grid are drawn on every pass, with or without data.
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

public class Trends_beforeBreakfast extends View {
    private Context context;
    //手机屏幕大小
    private int screenWidth = 0;
    private int screenHeigh = 0;
    //横轴坐标
    private float[] x;
    //纵轴坐标
    private float[] y;
    //最大血糖值
    private float max;
    //最小血糖值
    private float min;
    //血糖记录列表
    private List<BloodGlucose> bloodGlucoseList;
    //界面拉伸缩放比例
    private float ratiox = 0;
    /**
     * Both stay zero until onMeasure runs; canvas.scale multiplies every design coordinate by
     * them.
     */
    private float ratioy = 0;
    //横轴日期
    private String[] date;
    //纵轴血糖值
    private float[] bloodGlucose;
    //模式尺寸
    private Rect rRect = new Rect(0, 0, 1080, 1920);

    public Trends_beforeBreakfast(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        //应用运行的时候获得屏幕宽高
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The full default display size, not the view's measured size, drives the scale set in
        // onMeasure.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reloaded on every redraw, so the chart reflects the data store at draw time.
        bloodGlucoseList = BloodGlucose_Data.getInstance().getBloodGlucoseLast7Day(0);
        canvas.save();
        // Scaling inside save/restore lets all the drawing below use 1080x1920 design coordinates.
        canvas.scale(ratiox, ratioy);
        if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
            calculation();  //计算图表布局
            // The shadow goes first so the axis labels and points paint over it.
            drawShadow(canvas); //画阴影
            drawAlax(canvas);   //画坐标轴
            drawPoint(canvas);  //画点、线
        }
        // Title and grid come after the data, so the dashed lines lie over the shadow and points.
        drawTitle(canvas);  //画标题
        drawLine(canvas);   //画分隔线
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int
            heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 720-pixel-wide screen gives ratiox 720/1080 ≈ 0.667, so design x 1080 lands
        // on pixel 720.
        ratiox = (float) screenWidth / (float) rRect.width();
        ratioy = (float) screenHeigh / (float) rRect.height();
    }

    //画标题
    private void drawTitle(Canvas canvas) {
        Paint paint_title = new Paint();
        paint_title.setAntiAlias(true);
        paint_title.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
        paint_title.setTextSize(30);
        // Fixed layout: label baseline at y 30, a radius-10 marker dot at (34,70), and the unit
        // string at baseline 80.
        canvas.drawText("早餐前", 68, 30, paint_title);
        canvas.drawCircle(34, 70, 10, paint_title);
        canvas.drawText(context.getResources().getString(R.string.index_bloodglucose_unit), 68, 80, paint_title);
    }

    //画坐标轴
    private void drawAlax(Canvas canvas) {
        Paint paint_alax = new Paint();
        paint_alax.setAntiAlias(true);
        paint_alax.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
        paint_alax.setTextSize(30);
        Paint paint_alay = new Paint();
        paint_alay.setAntiAlias(true);
        paint_alay.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_alax));
        paint_alay.setTextSize(26);
        paint_alay.setTextAlign(Paint.Align.LEFT);
        // One label per grid line, from max at the top to min at the bottom; baseline 150+50i sits
        // 10 units below the dashed line at 140+50i.
        for (int i = 0; i < 5; i++) {
            canvas.drawText(String.valueOf(bloodGlucose[i]), 40, 100 + i * 50 + 50, paint_alax);
        }
        for (int i = 0; i < date.length; i++) {
            // Dates step 160 units from x 60 at baseline 413, a spacing separate from the 155-unit
            // point spacing.
            canvas.drawText(date[i], 60 + i * 160, 413, paint_alay);
        }
    }

    //画分割线
    private void drawLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_line));//轮廓颜色
        paint.setStrokeWidth(2);//轮廓宽度
        PathEffect effects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1);
        paint.setPathEffect(effects);
        Path path = new Path();
        for (int i = 0; i < 5; i++) {
            // Rows at y 140, 190, 240, 290 and 340 span the 200-unit band whose top and bottom
            // calculation() maps to max and min.
            path.moveTo(110, 100 + 40 + i * 50);
            path.lineTo(rRect.width(), 100 + 40 + i * 50);
            canvas.drawPath(path, paint);
        }
    }

    //画点、线
    private void drawPoint(Canvas canvas) {
        //画点
        Paint paint_point = new Paint();
        paint_point.setAntiAlias(true);
        paint_point.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
        //画线
        Paint paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_point));
        paint_line.setStrokeWidth(2);
        //点和线之间的间隔
        float margin_x = (rRect.width() - 40 - 110) / 6;
        //画点
        for (int i = 0; i < bloodGlucoseList.size(); i++) {
            canvas.drawCircle(x[i], y[i], 10, paint_point);
        }
        //画线
        for (int i = 0; i < bloodGlucoseList.size() - 1; i++) {
            // Joins consecutive records, so a single record draws only its dot.
            canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
        }
    }

    //画阴影
    private void drawShadow(Canvas canvas) {
        canvas.save();
        Drawable mDrawable = getResources().getDrawable(R.drawable.bloodpressurelist_trends_shadow_sys);
        //画阴影需要裁剪的画框
        Path path = new Path();
        // The clip outline starts at the band's top-left corner and runs through every point. It
        // then drops to the bottom (340) under the last point and returns to x 110, so the
        // drawable shows only under the curve.
        path.moveTo(110, 100 + 40);
        for (int i = 0; i < bloodGlucoseList.size(); i++) {
            path.lineTo(x[i], y[i]);
        }
        path.lineTo(x[bloodGlucoseList.size() - 1], 100 + 240);
        path.lineTo(110, 100 + 240);
        // The save above and the restore below undo this clip, so later drawing is not confined to
        // it.
        canvas.clipPath(path);
        mDrawable.setBounds(110, 100 + 40, rRect.width(), 100 + 240);
        mDrawable.draw(canvas);
        canvas.restore();//restore_阴影
    }

    //根据血糖checkTime列表计算出横轴日期值和纵轴血糖值
    private void calculation() {
        if (bloodGlucoseList != null && !bloodGlucoseList.isEmpty()) {
            int width = rRect.width();
            x = new float[bloodGlucoseList.size()];
            y = new float[bloodGlucoseList.size()];
            // Integer division: (1080-150)/6 = 155, so seven records sit at x 110, 265, …, 1040.
            float margin_x = (width - 40 - 110) / 6;
            //初始化min和max以便之后取血糖最大值和最小值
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
            //用于图表的修饰，给最大最小值留出余量：小于10时加减50%，否则加减10%（取整）
            if (max < 10) {
                max = max + (int) (max * 0.5f);
                min = min - (int) (min * 0.5f);
            } else {
                max = max + (int) (max * 0.1f);
                min = min - (int) (min * 0.1f);
            }
            // Continuing the example, (10.8-3.2)/4 = 1.9. The Locale.US pattern forces a '.'
            // separator so parseFloat can read the text back. The middle labels use this rounded
            // step, while the top label is max itself.
            float temp = (max - min) / 4;
            DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));//保留1位小数,不足以0补足.
            String p = decimalFormat.format(temp);//format 返回的是字符串
            temp = Float.parseFloat(p);
            float[] tempArray = {max, (min + 3 * temp), (min + 2 * temp), (min + temp), min};
            bloodGlucose = tempArray;
            // Spreads max-min over the 200-unit band; in the example 200/7.6 ≈ 26.3 units per
            // glucose unit, and a zero spread makes this infinite.
            float y_margin = 200 / (max - min);
            date = new String[bloodGlucoseList.size()];
            for (int i = 0; i < bloodGlucoseList.size(); i++) {
                x[i] = 110 + i * margin_x;
                float y_value = max - Float.parseFloat(bloodGlucoseList.get(i).getValue());
                // Higher readings sit higher on screen: 7.8 gives 140 + 26.3*3.0 ≈ 219, and a
                // reading equal to max would sit on the top line at 140.
                y[i] = 140 + y_margin * y_value;
                String date_temp = DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i).getCheckTime());
                if (i == 0) {
                    date[i] = date_temp;
                } else {
                    // If the text before the first '-' matches the previous record's, only the
                    // part after it is kept; for instance, "03-12" following "03-11" would be
                    // labelled "12".
                    if (date_temp.split("-")[0].equals(DateFormate.getInstance().TS2String_monthandday(bloodGlucoseList.get(i - 1).getCheckTime()).split("-")[0])) {
                        date[i] = date_temp.split("-")[1];
                    } else {
                        date[i] = date_temp;
                    }
                }
            }
        }
    }
}
