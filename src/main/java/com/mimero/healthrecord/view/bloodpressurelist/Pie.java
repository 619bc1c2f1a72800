/*
 * Custom view drawing a pie chart of readings sorted into three bands, plus a legend of counts and
 * percentages. initData must be called first: it stores the list, counts each band and turns the
 * counts into whole-number percents, the severe share taking whatever remains of 100. onDraw draws
 * nothing while the list is null or empty, and initData does not invalidate the view itself.
 * onMeasure sets scale factors from the display size over a 1080 by 1920 design rectangle, and all
 * drawing uses coordinates in that design space.
 */
package com.mimero.healthrecord.view.bloodpressurelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.model.BloodPressure;

import java.util.ArrayList;
import java.util.List;

public class Pie extends View {

    private Context context;
    private List<BloodPressure> bloodPressureList;

    private int screenWidth = 0;
    private int screenHeigh = 0;
    private float ratiox = 0;
    private float ratioy = 0;
    private Rect rRect = new Rect(0, 0, 1080, 1920);

    private int normal = 0;// 正常
    private int microhigh = 0;// 轻中度
    private int sereve = 0;// 重度

    private float normal_per = 0;
    private float microhigh_per = 0;
    private float sereve_per = 0;



    public Pie(Context context, AttributeSet attrs) {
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
        if (bloodPressureList == null || bloodPressureList.isEmpty()) {
            return;
        }

        canvas.save();
        // Maps design coordinates to the screen; on a 720x1280 display both factors are about
        // 0.667.
        canvas.scale(ratiox, ratioy);
        drawPie_Normal(canvas);
        drawNote(canvas);
        canvas.restore();

    }

    public void initData(List<BloodPressure> bloodPressureList) {

        int total = 0;
        if (null != bloodPressureList) {
            total = bloodPressureList.size();
        } else {
            bloodPressureList = new ArrayList<>();
        }

        normal = 0;
        microhigh = 0;
        sereve = 0;

        this.bloodPressureList = bloodPressureList;
        for (BloodPressure bloodPressure : bloodPressureList) {

            // Entries without an id are skipped in the counts but still included in total, so
            // their share falls into sereve_per.
            if (bloodPressure.getBpid() == null) {
                continue;
            }
            // Normal needs both values at or under 120/80; the middle band needs systolic above
            // 120 up to 160 and diastolic above 80 up to 100 together. Any other mix is severe:
            // 130/78 fails both tests and counts as severe.
            if (bloodPressure.getSystolicPressure() <= 120 && bloodPressure.getDiastolicPressure() <= 80) {
                normal++;
            } else if (bloodPressure.getSystolicPressure() > 120 && bloodPressure.getSystolicPressure() <= 160 && bloodPressure.getDiastolicPressure() > 80 && bloodPressure.getDiastolicPressure() <= 100) {
                microhigh++;
            } else {
                sereve++;
            }
        }

        // Each count becomes a truncated percent of total: with 200 readings, 50 normal and 30
        // middle give 25 and 15, and severe gets the remaining 60.
        normal_per = (int) (normal / (total / 100.0f));
        microhigh_per = (int) (microhigh / (total / 100.0f));
        sereve_per = 100 - normal_per - microhigh_per;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The factors come from the whole display size, not from the measured size of this view.
        ratiox = (float) screenWidth / (float) rRect.width();
        ratioy = (float) screenHeigh / (float) rRect.height();

    }

    /**
     * 绘制分布图
     *
     * @param canvas
     */
    private void drawPie_Normal(Canvas canvas) {
        Paint paint_normal = new Paint();
        paint_normal.setAntiAlias(true);
        paint_normal.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_normal));
        // All three arcs share this 416x416 box, centred at (253, 208).
        RectF rectF = new RectF(45, 0, 461, 416);
        // Angles start at -90, twelve o'clock; the negative sweep draws the normal slice
        // counter-clockwise, so 25% sweeps 90 degrees to nine o'clock.
        canvas.drawArc(rectF, -90, -3.6f * normal_per, true,//3.6 = 360/100
                paint_normal);

        Paint paint_microhigh = new Paint();
        paint_microhigh.setAntiAlias(true);
        paint_microhigh.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_microhigh));
        // The middle slice runs clockwise from twelve o'clock and the severe slice starts where it
        // ends, so the three slices together cover 3.6 x 100 = 360 degrees.
        canvas.drawArc(rectF, -90, 3.6f * microhigh_per, true,
                paint_microhigh);

        Paint paint_severe = new Paint();
        paint_severe.setAntiAlias(true);
        paint_severe.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_severe));
        canvas.drawArc(rectF, -90 + 3.6f * microhigh_per, 3.6f * sereve_per, true,
                paint_severe);

    }

    /**
     * 绘制刻度
     *
     * @param canvas
     */
    private void drawPie_Rect(Canvas canvas) {
        Paint paint_rect = new Paint();
        paint_rect.setAntiAlias(true);
        paint_rect.setColor(context.getResources().getColor(R.color.white));
        paint_rect.setStrokeWidth(10);
        // White strokes meet at (235, 208): one up to the top edge, one down to y 416, and for
        // microhigh in 0..25 one from a point sliding from (0, 0) to (416, 208).
        canvas.drawLine(235, 0, 235, 208, //刻度为100
                paint_rect);

        if (microhigh >= 0 && microhigh <= 25) {
            canvas.drawLine(416f * microhigh / 25f, 208f * microhigh / 25f, 235, 208,//刻度为数目
                    paint_rect);

        }
        canvas.drawLine(235, 416, 235, 208, //刻度为0
                paint_rect);

    }

    /**
     * 绘制注释
     *
     * @param canvas
     */
    private void drawNote(Canvas canvas) {

        //标题
        Paint paint_title = new Paint();
        paint_title.setAntiAlias(true);
        paint_title.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_line));
        paint_title.setTextAlign(Paint.Align.LEFT);
        paint_title.setTextSize(42);

        //数字
        Paint paint_num = new Paint();
        paint_num.setAntiAlias(true);
        paint_num.setTextAlign(Paint.Align.LEFT);
        paint_num.setTextSize(56);

        //百分比
        Paint paint_percent = new Paint();
        paint_percent.setAntiAlias(true);
        paint_percent.setTextAlign(Paint.Align.LEFT);
        paint_percent.setTextSize(60);

        // Legend rows sit at baselines 50, 170, 290 and 410, with the label on the left, the count
        // at x 765 and the percent at x 905; the first row shows the total and has no percent.
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_num), 562, 50, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_normal), 645, 170, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_microhigh), 520, 290, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_severe), 520, 410, paint_title);

        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_num));
        // The total counts every list entry, including any skipped for a null id.
        canvas.drawText(bloodPressureList.size() + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 50, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_normal));
        canvas.drawText(normal + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 170, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_microhigh));
        canvas.drawText(microhigh + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 290, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_severe));
        canvas.drawText(sereve + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 410, paint_num);

        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_normal));
        // Percents were already truncated in initData; the cast only drops the float's trailing
        // .0.
        canvas.drawText((int) normal_per + "%", 905, 170, paint_percent);
        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_microhigh));
        canvas.drawText((int) microhigh_per + "%", 905, 290, paint_percent);
        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_severe));
        canvas.drawText((int) sereve_per + "%", 905, 410, paint_percent);
    }

}
