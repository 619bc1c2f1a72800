/*
 * Draws a weight trend chart from the readings returned by Weight_Data's last-7-day query, laid
 * out on a fixed 1080 by 1920 design grid that is scaled to the screen. onMeasure derives the
 * scale factors from the display size. Each onDraw reloads the list and runs calculation to fill
 * the shared point, label and axis arrays. It then draws the axis labels, a clipped gradient
 * shadow, and the points with their connecting lines. The dashed grid and legend title are drawn
 * even when there is no data, and the other drawing helpers depend on calculation having run
 * earlier in the same pass.
 */
package com.mimero.healthrecord.view.weightlist;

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
import com.mimero.healthrecord.model.Weight;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.tools.DateFormate;

import java.util.List;

public class Trends extends View {
    private int[] weight;
    private String[] date;
    private float[] x;
    private float[] y;
    private List<Weight> weightList;
    private int max;
    private int min;
    private Context context;
    private int screenWidth = 0;
    private int screenHeigh = 0;
    private float ratiox = 0;
    private float ratioy = 0;
    /**
     * All coordinates below are in this 1080x1920 design space, and its width also serves as the
     * right edge of the grid lines and the shadow.
     */
    private Rect rRect = new Rect(0, 0, 1080, 1920);

    public Trends(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        weightList = Weight_Data.getInstance().getWeightLast7Day();

        canvas.save();
        // Scales design units to pixels, and ratiox and ratioy stay 0 until onMeasure has run. On
        // a 720x1280 display both ratios are about 0.667, so x=1080 maps to 720 pixels.
        canvas.scale(ratiox, ratioy);

        // With no readings, calculation is skipped and the arrays it fills are never read, because
        // only the grid and title are drawn.
        if (weightList != null && !weightList.isEmpty()) {

            calculation();//计算各点的坐标

            /****************绘制XY轴坐标***************/
            drawAlax(canvas);

            // The shadow is drawn before the points so that the dots and lines sit on top of it.
            drawShadow(canvas);//渐变阴影

            /****************绘制拐点***************/
            drawPoint(canvas);

        }

        /****************绘制虚线***************/
        drawLine(canvas);

        /****************绘制标题***************/
        drawTitle(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The ratios compare the full display size, not this view's measured size, with the design
        // grid.
        ratiox = (float) screenWidth / rRect.width();
        ratioy = (float) screenHeigh / rRect.height();
    }

    private void drawTitle(Canvas canvas) {
        Paint paint_title = new Paint();
        paint_title.setAntiAlias(true);
        paint_title.setColor(context.getResources().getColor(R.color.list_weightlist_trends_point));
        paint_title.setTextSize(30);

        canvas.drawCircle(34, 70, 10, paint_title);
        canvas.drawText(context.getResources().getString(R.string.index_weight_unit), 68, 80, paint_title);
    }

    private void drawAlax(Canvas canvas) {
        Paint paint_alax = new Paint();
        paint_alax.setAntiAlias(true);
        paint_alax.setColor(context.getResources().getColor(R.color.list_weightlist_trends_alay));
        paint_alax.setTextSize(30);

        Paint paint_alay = new Paint();
        paint_alay.setAntiAlias(true);
        paint_alay.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_alax));
        paint_alay.setTextSize(26);
        paint_alay.setTextAlign(Paint.Align.LEFT);

        // Five value labels are drawn at baselines 150, 200 ... 350, each ten units below a dashed
        // line at 140 ... 340, with the largest value at the top.
        for (int i = 0; i < 5; i++) {//y轴（值）
            canvas.drawText(String.valueOf(weight[i]), 40, i * 50 + 150, paint_alax);
        }

        for (int i = 0; i < date.length; i++) {//x轴（日期）
            // Date labels are spaced 160 units apart, starting at x=60.
            canvas.drawText(date[i], i * 160 + 60, 413, paint_alay);
        }
    }

    private void drawLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_line));
        paint.setStrokeWidth(2);
        PathEffect effects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1);
        paint.setPathEffect(effects);
        Path path = new Path();

        // Draws one dashed line per value label, from x=110 to the right edge, at y=140, 190, 240,
        // 290 and 340.
        for (int i = 0; i < 5; i++) {
            path.moveTo(110, 140 + i * 50);
            path.lineTo(rRect.width(), 140 + i * 50);
            canvas.drawPath(path, paint);
        }
    }

    private void drawPoint(Canvas canvas) {
        Paint paint_point = new Paint();
        paint_point.setAntiAlias(true);
        paint_point.setColor(context.getResources().getColor(R.color.list_weightlist_trends_point));

        Paint paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(context.getResources().getColor(R.color.list_weightlist_trends_point));
        paint_line.setStrokeWidth(2);

        float marginx = (rRect.width() - 40 - 110) / 6;//拐点的横向间距（六等分）

        for (int i = 0; i < weightList.size(); i++) {//绘制各点
            canvas.drawCircle(x[i], y[i], 10, paint_point);
        }
        // Segments join each point to the next, so n points give n-1 lines, and a single reading
        // draws only its dot.
        for (int i = 0; i < weightList.size() - 1; i++) {//绘制各点间的连线
            canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint_line);
        }
    }

    private void drawShadow(Canvas canvas) {
        // The save/restore pair keeps the clip below from limiting anything drawn afterwards.
        canvas.save();
        Drawable mDrawable = getResources().getDrawable(R.drawable.weightlist_shadow);
        Path path = new Path();
        // The clip outline runs from the top-left of the plot band at (110,140) through every
        // point, then down to the bottom edge under the last point and back to (110,340). The
        // gradient therefore shows only inside that polygon.
        path.moveTo(110, 140);
        for (int i = 0; i < weightList.size(); i++) {
            path.lineTo(x[i], y[i]);
        }
        path.lineTo(x[weightList.size() - 1], 340);
        path.lineTo(110, 340);

        canvas.clipPath(path);

        mDrawable.setBounds(110, 140, rRect.width(), 340);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    private void calculation(){
        if (weightList != null && !weightList.isEmpty()) {

            x = new float[weightList.size()];
            y = new float[weightList.size()];

            // Points are spread over the 930 units between x=110 and 40 units short of the right
            // edge. 930/6 is integer division giving 155, so seven readings land at 110, 265, ...
            // 1040.
            float marginx = (rRect.width() - 40 - 110) / 6;//拐点的横向间距（六等分）

            // Both bounds start at the integer part of the first reading, taken by cutting its
            // decimal string at the dot.
            min = Integer.parseInt(String.valueOf(weightList.get(0).getWeight()).split("\\.")[0]);
            max = Integer.parseInt(String.valueOf(weightList.get(0).getWeight()).split("\\.")[0]);

            for (Weight weight : weightList) {//找出最大最小值
                // The comparisons use the full weight, but each stored bound is only its integer
                // part, so 60.8 becomes 60.
                if (min > weight.getWeight())//下最小值
                    min = Integer.parseInt(String.valueOf(weight.getWeight()).split("\\.")[0]);
                if (max < weight.getWeight())//上最大值
                    max = Integer.parseInt(String.valueOf(weight.getWeight()).split("\\.")[0]);
            }

            // Ten percent headroom, truncated, is added above and below. For readings 60.5, 65 and
            // 70 this gives max 70+7=77 and min 60-6=54.
            max = max + (int) (max * 0.1);
            min = min - (int) (min * 0.1);

            // The range is split into quarters by integer division: (77-54)/4=5, which gives
            // labels 77, 69, 64, 59 and 54, so only the top and bottom labels are exact.
            int temp = (max - min) / 4;
            int[] tempArray = {max, min + 3 * temp, min + 2 * temp, min + temp, min};
            weight = tempArray;

            // Height per weight unit across the 200-unit band between y=140 and y=340; with a
            // range of 23 this is about 8.7.
            float y_margin = 200.0F / (max - min);

            date = new String[weightList.size()];
            for (int i = 0; i < weightList.size(); i++) {
                x[i] = 110 + i * marginx;

                // Only integer parts are plotted. A reading of 65 with max 77 gives an offset of
                // 12, so y=140+12*8.7≈244.3.
                int y_value = max - Integer.parseInt(String.valueOf(weightList.get(i).getWeight()).split("\\.")[0]);
                y[i] = 140 + y_value * y_margin;

                String date_temp = DateFormate.getInstance().TS2String_monthandday(weightList.get(i).getCheckTime());
                if (i == 0)
                    date[i] = date_temp;
                else {
                    // When the text before the first dash matches the previous reading's, only the
                    // part after the dash is shown. For example "03-04" followed by "03-05" is
                    // labelled "03-04", "05", and the first reading always shows the full string.
                    if (date_temp.split("-")[0].equals(DateFormate.getInstance().TS2String_monthandday(weightList.get(i - 1).getCheckTime()).split("-")[0]))
                        date[i] = date_temp.split("-")[1];
                    else
                        date[i] = date_temp;
                }
            }
        }
    }
}
