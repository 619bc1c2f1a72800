/*
 * Draws a seven-day blood pressure chart in a fixed 1080×1920 reference space, which is scaled to
 * the display before drawing. Each onDraw reloads the last seven days of readings and runs
 * calculation to fill the shared coordinate arrays, the axis labels and the date labels. It then
 * paints the systolic band shadow, the diastolic area shadow, the axis labels and the points with
 * their connecting lines, in that order, so the points land on top. The legend and the dashed grid
 * are drawn even when there are no readings. The plot area spans x 110 to 1080, and y 140 (the
 * padded maximum) to 340 (the padded minimum).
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

/**
 * 血压走势界面-血压走势部分
 *
 */
public class Trends_Pressure extends View {
    /**
     * Used by the draw methods to resolve colours and strings.
     */
    private Context context;

    /**
     * Display size in pixels, read once in the constructor; onMeasure divides it by the reference
     * size to get the scale factors.
     */
    private int screenWidth = 0;
    private int screenHeigh = 0;
    /**
     * Scale factors applied in onDraw, zero until onMeasure runs. Example: a 720×1280 display
     * gives ratiox = 720/1080 ≈ 0.667 and ratioy = 1280/1920 ≈ 0.667.
     */
    private float ratiox = 0;
    private float ratioy = 0;

    /**
     * Replaced on every onDraw from BloodPressure_Data, so the chart shows the store as it is at
     * draw time; the arrays below are sized from it.
     */
    private List<BloodPressure> bloodPressureList;
    /**
     * Reference-space coordinates of each reading, index-aligned with bloodPressureList.
     * calculation fills them and the shadow and point methods read them, so calculation must run
     * first.
     */
    private float[] x, y_sys, y_dia;
    /**
     * Padded value range of the chart, and the five y-axis labels from top to bottom that drawAlax
     * reads.
     */
    private int max, min, pressure[];
    /**
     * X-axis labels, one per reading.
     */
    private String[] date;

    // 绘图所用的参考坐标范围
    private Rect rRect = new Rect(0, 0, 1080, 1920);

    public Trends_Pressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Scaling uses the whole display, not the size this view is measured to, so 1080 reference
        // units map to the full screen width.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty result skips every data-dependent step but still draws the legend and
        // grid.
        bloodPressureList = BloodPressure_Data.getInstance().getBloodPressureLast7Day();

        canvas.save();
        // 放大坐标系比例
        canvas.scale(ratiox, ratioy);
        if (bloodPressureList != null && !bloodPressureList.isEmpty()){
            // Must come before the four drawing calls, because they read x, y_sys, y_dia, pressure
            // and date as set here.
            calculation();
            drawShadow_sys(canvas);
            drawShadow_dia(canvas);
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
        // Example: on a 1080×1920 display both ratios are 1.0, so reference units equal pixels.
        ratiox = (float) screenWidth / rRect.width();
        ratioy = (float) screenHeigh / rRect.height();
    }

    /**
     * 绘制标题
     *
     * @param canvas
     */
    private void drawTitle(Canvas canvas) {
        Paint paint_sys = new Paint();// CircleSys
        paint_sys.setAntiAlias(true);
        paint_sys.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_sys));
        Paint paint_dia = new Paint();// CircleDia
        paint_dia.setAntiAlias(true);
        paint_dia.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_dia));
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

        // Legend: a coloured dot, a label and a unit for systolic around y 20–30 and for diastolic
        // around y 70–80, above the plot area that starts at y 140.
        canvas.drawCircle(34, 20, 10, paint_sys);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_sys), 68, 30,
                paint_title);
        canvas.drawText(context.getResources().getString(R.string.index_bloodpressure_unit), 185, 30,
                paint_unit);
        canvas.drawCircle(34, 70, 10, paint_dia);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_dia), 68, 80,
                paint_title);
        canvas.drawText(context.getResources().getString(R.string.index_bloodpressure_unit), 185, 80,
                paint_unit);
    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawAlax(Canvas canvas) {
        Paint paint_alax = new Paint();// AlaX
        paint_alax.setAntiAlias(true);
        paint_alax.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_alax));
        paint_alax.setTextSize(30);

        Paint paint_alay = new Paint();// AlaY
        paint_alay.setAntiAlias(true);
        paint_alay.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_alay));
        paint_alay.setTextAlign(Paint.Align.LEFT);
        paint_alay.setTextSize(26);

        // Five labels step 50 units down from y 150, each ten units below its grid line at
        // 140–340; pressure[0], the padded max, is the top label.
        for (int i = 0; i < 5; i++) {
            canvas.drawText(String.valueOf(pressure[i]), 40, i * 50 + 150,
                    paint_alax);
        }
        // Date labels step 160 units from x 60 along baseline 413, below the plot area.
        for (int i = 0; i < date.length; i++) {
            canvas.drawText(date[i], i * 160 + 60, 413,
                    paint_alay);
        }
    }

    /**
     * 绘制背景线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_line));
        paint.setStrokeWidth(2);
        PathEffect effects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1);
        paint.setPathEffect(effects);
        Path path = new Path();

        // Five dashed lines at y 140, 190, 240, 290 and 340 mark the label rows across the plot
        // width.
        for (int i = 0; i < 5; i++) {
            path.moveTo(110, i * 50 + 140);
            path.lineTo(rRect.width(), i * 50 + 140);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制点和连线
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas) {
        Paint paint_point_sys = new Paint();// Cricle-sys
        paint_point_sys.setAntiAlias(true);
        paint_point_sys.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_sys));

        Paint paint_point_dia = new Paint();// Cricle-dia
        paint_point_dia.setAntiAlias(true);
        paint_point_dia.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_dia));

        Paint paint_line_sys = new Paint();// Line-sys
        paint_line_sys.setAntiAlias(true);
        paint_line_sys.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_sys));
        paint_line_sys.setStrokeWidth(2);

        Paint paint_line_dia = new Paint();// Line-dia
        paint_line_dia.setAntiAlias(true);
        paint_line_dia.setColor(context.getResources().getColor(
                R.color.list_bloodpressure_trends_dia));
        paint_line_dia.setStrokeWidth(2);

        // One dot per reading for each series; onDraw calls this after the shadows, so the dots
        // cover them.
        for (int i = 0; i < bloodPressureList.size(); i++) {
            // 绘制点
            canvas.drawCircle(x[i], y_sys[i], 10, paint_point_sys);
            canvas.drawCircle(x[i], y_dia[i], 10, paint_point_dia);
        }
        // Segments join consecutive readings, so a single reading draws dots only.
        for (int i = 0; i < bloodPressureList.size() - 1; i++) {
            // 绘制线
            canvas.drawLine(x[i], y_sys[i], x[i + 1], y_sys[i + 1],
                    paint_line_sys);
            canvas.drawLine(x[i], y_dia[i], x[i + 1], y_dia[i + 1],
                    paint_line_dia);
        }
    }

    /**
     * 收缩压阴影
     * @param canvas
     */
    private void drawShadow_sys(Canvas canvas) {
        // Fills the band between the systolic and diastolic lines. The path runs left to right
        // along the systolic points, drops to the last diastolic point, returns right to left
        // along the diastolic points and closes at the first systolic point. save and restore keep
        // the clip from limiting later drawing.
        canvas.save();

        Drawable mDrawable = getResources().getDrawable(
                R.drawable.bloodpressurelist_trends_shadow_sys);
        Path path = new Path();
        // Starts at the plot's top-left corner; since x[0] is 110, the first edge runs straight
        // down to the first systolic point.
        path.moveTo(110, 140);
        for (int i = 0; i < bloodPressureList.size(); i++) {
            path.lineTo(x[i], y_sys[i]);
        }
        path.lineTo(x[bloodPressureList.size() - 1], y_dia[bloodPressureList
                .size() - 1]);
        for (int i = bloodPressureList.size() - 1; i >= 0; i--) {
            path.lineTo(x[i], y_dia[i]);
        }
        path.lineTo(x[0], y_sys[0]);
        canvas.clipPath(path);
        // The drawable covers the whole plot area, and the clip cuts it down to the band.
        mDrawable.setBounds(110, 140, rRect.width(), 340);
        mDrawable.draw(canvas);

        canvas.restore();
    }

    /**
     * 舒张压阴影
     * @param canvas
     */
    private void drawShadow_dia(Canvas canvas) {
        // Fills the area under the diastolic line: along the diastolic points, down to the plot
        // bottom (y 340) at the last point, then back to the left edge.
        canvas.save();

        Drawable mDrawable = getResources().getDrawable(
                R.drawable.bloodpressurelist_trends_shadow_dia);
        Path path = new Path();
        path.moveTo(110, 140);
        for (int i = 0; i < bloodPressureList.size(); i++) {
            path.lineTo(x[i], y_dia[i]);
        }
        path.lineTo(x[bloodPressureList.size() - 1], 340);
        path.lineTo(110, 340);
        canvas.clipPath(path);
        // The drawable starts at y 210, so any part of the clipped area above 210 stays unfilled.
        mDrawable.setBounds(110, 210, rRect.width(), 340);
        mDrawable.draw(canvas);

        canvas.restore();
    }

    /**
     * 计算
     */
    private void calculation() {
        // Derives everything the draw methods need from the current list; onDraw already checks
        // for an empty list, and this guard repeats it.
        if (bloodPressureList != null && !bloodPressureList.isEmpty()) {
            x = new float[bloodPressureList.size()];
            y_dia = new float[bloodPressureList.size()];
            y_sys = new float[bloodPressureList.size()];

            // Horizontal step between readings: (1080 − 40 − 110) / 6 = 155 in integer division,
            // so seven readings span x 110 to 1040.
            float marginx = (rRect.width() - 40 - 110) / 6;
            // Values are cut at the decimal point of their text and parsed, e.g. 85.7 becomes 85.
            // The range starts from the first reading's diastolic and systolic values, and the
            // loop widens it over both series of every reading.
            min = Integer.parseInt(String.valueOf((bloodPressureList.get(0)
                    .getDiastolicPressure())).split("\\.")[0]);
            max = Integer.parseInt(String.valueOf((bloodPressureList.get(0)
                    .getSystolicPressure())).split("\\.")[0]);
            for (BloodPressure bloodPressure : bloodPressureList) {
                if (min > bloodPressure.getDiastolicPressure()) {
                    min = Integer.parseInt(String
                            .valueOf(bloodPressure.getDiastolicPressure())
                            .split("\\.")[0]);
                }
                if (min > bloodPressure.getSystolicPressure()) {
                    min = Integer.parseInt(String
                            .valueOf(bloodPressure.getSystolicPressure())
                            .split("\\.")[0]);
                }
                if (max < bloodPressure.getDiastolicPressure()) {
                    max = Integer.parseInt(String
                            .valueOf(bloodPressure.getDiastolicPressure())
                            .split("\\.")[0]);
                }
                if (max < bloodPressure.getSystolicPressure()) {
                    max = Integer.parseInt(String
                            .valueOf(bloodPressure.getSystolicPressure())
                            .split("\\.")[0]);
                }
            }
            // Pads the range by a truncated 10% each way. Example: readings from 70 to 140 give
            // max = 140 + 14 = 154 and min = 70 − 7 = 63.
            max += (int) (max * 0.1);
            min -= (int) (min * 0.1);
            // Label step in integer division: (154 − 63) / 4 = 22, giving labels 154, 129, 107, 85
            // and 63. The two ends are exact, and the middle labels drop the remainder.
            int temp = (max - min) / 4;
            int tempArray[] = {max, min + temp * 3, min + temp * 2,
                    min + temp * 1, min};
            pressure = tempArray;// Ax用
            // Reference units per pressure unit across the 200-unit plot height: 200 / 91 ≈ 2.198
            // in the example.
            float y_margin = 200 / (float) (max - min);
            date = new String[bloodPressureList.size()];
            for (int i = 0; i < bloodPressureList.size(); i++) {
                x[i] = 110 + i * marginx;
                float y_value_sys = max - Float
                        .parseFloat(String.valueOf(
                                bloodPressureList.get(i).getSystolicPressure())
                                .split("\\.")[0]);
                float y_value_dia = max - Float
                        .parseFloat(String.valueOf(bloodPressureList.get(i)
                                .getDiastolicPressure()).split("\\.")[0]);
                // The distance below max sets y: a systolic value of 140 gives 140 + 2.198 × 14 ≈
                // 170.8, and the padded max and min land at 140 and 340.
                y_sys[i] = 140 + y_margin * y_value_sys;
                y_dia[i] = 140 + y_margin * y_value_dia;
                // 与前一天同月时只显示日
                String date_temp = DateFormate.getInstance()
                        .TS2String_monthandday(
                                bloodPressureList.get(i).getCheckTime());
                // The first label keeps the full text from TS2String_monthandday. A later label
                // keeps only the part after the first '-' when the part before it matches that of
                // the previous reading.
                if (i == 0) {
                    date[i] = date_temp;
                } else {
                    if (date_temp
                            .split("-")[0]
                            .equals(DateFormate
                                    .getInstance()
                                    .TS2String_monthandday(
                                            bloodPressureList.get(i - 1).getCheckTime())
                                    .split("-")[0])) {
                        date[i] = date_temp.split("-")[1];
                    } else {
                        date[i] = date_temp;
                    }
                }

            }
        }
    }
}
