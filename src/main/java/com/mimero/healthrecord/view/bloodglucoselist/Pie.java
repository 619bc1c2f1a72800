/*
 * Pie chart and legend for blood glucose readings, drawn in a virtual 1080 by 1920 space that
 * onMeasure scales to the screen size. initData sorts the readings into three bands by value: at
 * most 8, above 8 up to 12, and above 12. It then turns the band counts into whole percentages.
 * onDraw paints the three wedges and a legend of counts and percentages. The list field is set
 * only by initData, so nothing is drawn until initData has been given a non-empty list.
 */
package com.mimero.healthrecord.view.bloodglucoselist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.model.BloodGlucose;

import java.util.List;

public class Pie extends View{

    // 获取屏幕信息的长宽
    private int screenWidth = 0, screenHeigh = 0;
    // 定义View的原始长宽
    private float ratiox = 0, ratioy = 0;
    /**
     * Virtual drawing space; all the draw coordinates below are in these units.
     */
    private Rect rRect = new Rect(0, 0, 1080, 1920);

    // 饼图各类数据
    private int normal = 0, microhigh = 0, sereve = 0;
    /**
     * Stored as floats but always hold whole numbers, since initData truncates the first two and
     * takes the third as 100 minus them.
     */
    private float normal_per = 0, microhigh_per = 0, sereve_per = 0;

    // 数据list
    private List<BloodGlucose> bloodGlucoseList;

    // 上下文
    private Context context;

    public Pie(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        // 获取屏幕的长宽
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until initData has supplied a list, and also when that list is empty.
        if (bloodGlucoseList == null) {
            return;
        }
        if (bloodGlucoseList.isEmpty()) {
            return;
        }

        canvas.save();
        canvas.scale(ratiox,ratioy);
        drawPie_Normal(canvas);
        drawNote(canvas);

        // 恢复
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重新计算控件的x y缩放比例
        ratiox = screenWidth*1.000f / rRect.width()*1.000f;
        ratioy = screenHeigh*1.000f/ rRect.height()*1.000f;
    }

    public void initData(List<BloodGlucose> bloodGlucoseList) {
        // The list must not be null. count includes records whose value is null, which fall into
        // no band.
        int count = bloodGlucoseList.size();
        normal = 0;
        microhigh = 0;
        sereve = 0;
        this.bloodGlucoseList = bloodGlucoseList;
        for (BloodGlucose bloodGlucose : bloodGlucoseList) {
            // Values are parsed as floats, so each non-null value must be a numeric string, or
            // parseFloat throws NumberFormatException.
            if (bloodGlucose.getValue() != null)
                if(Float.parseFloat(bloodGlucose.getValue()) <= 8 ) {
                    normal ++;
                } else if (Float.parseFloat(bloodGlucose.getValue()) > 8 && Float.parseFloat(bloodGlucose.getValue()) <= 12) {
                    microhigh++;
                } else {
                    sereve++;
                }
        }
        // 百分比要求整数
        normal_per = (int)(normal/(count/100.0f));
        microhigh_per = (int)(microhigh/(count/100.0f));
        // Truncation drops the fractions of the first two bands and the remainder goes to the
        // third, so the three always sum to 100. With one record in each band, 1 / 0.03 = 33.3
        // gives 33, 33 and 34. The share of null-value records also lands here. With an empty list
        // both divisions are 0/0, NaN casts to 0, and sereve_per becomes 100, though onDraw skips
        // empty lists.
        sereve_per = 100 - normal_per - microhigh_per;

    }

    private void drawPie_Normal(Canvas canvas) {

        Paint paint_normal = new Paint();
        paint_normal.setAntiAlias(true);
        // 正常画笔
        paint_normal.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_normal));
        // The bounds are a 416 by 416 square, so the wedges form a circle.
        RectF rectF = new RectF(45,0, 461, 416);
        // Angle -90 is twelve o'clock. The normal wedge sweeps counter-clockwise from there by 3.6
        // degrees per percent, e.g. 50% covers 180 degrees.
        canvas.drawArc(rectF, -90, (-normal_per * 3.6f), true, paint_normal);

        Paint paint_microhigh = new Paint();
        paint_microhigh.setAntiAlias(true);
        // 轻微画笔
        paint_microhigh.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_microhigh));
        canvas.drawArc(rectF, -90, (microhigh_per * 3.6f), true, paint_microhigh);

        Paint paint_severe = new Paint();
        paint_severe.setAntiAlias(true);
        // 严重画笔
        paint_severe.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_pie_severe));
        // The severe wedge starts where the clockwise microhigh wedge ends, so microhigh and
        // severe fill the circle round to the end of the normal wedge. With 50, 30 and 20 percent,
        // microhigh covers -90 to 18, severe covers 18 to 90, and normal runs from -90 back to
        // -270, which is the same angle as 90.
        canvas.drawArc(rectF, -90+(microhigh_per*3.6f), (sereve_per * 3.6f), true, paint_severe);
    }

    private void drawNote(Canvas canvas) {
        // 标题画笔
        Paint paint_title = new Paint();
        paint_title.setAntiAlias(true);
        paint_title.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_note_title));
        paint_title.setTextAlign(Paint.Align.LEFT);
        paint_title.setTextSize(42);
        // 数量
        Paint paint_num = new Paint();
        paint_num.setAntiAlias(true);
        paint_num.setTextAlign(Paint.Align.LEFT);
        paint_num.setTextSize(56);
        // 百分比
        Paint paint_percent = new Paint();
        paint_percent.setAntiAlias(true);
        paint_percent.setTextAlign(Paint.Align.LEFT);
        paint_percent.setTextSize(60);
        // The legend is a grid in virtual units: labels at x 562 or 645, counts at 765 and
        // percentages at 905, on baselines 50, 170, 290 and 410 for the total and then the first,
        // second and third band.
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_num), 562, 50, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodpressurelist_normal), 645, 170, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodglucoselist_low), 645, 290, paint_title);
        canvas.drawText(context.getResources().getString(R.string.bloodglucoselist_high), 645, 410, paint_title);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodglucoselist_trends_note_num));
        // The first row shows the full list size, including records whose value is null.
        canvas.drawText(bloodGlucoseList.size() + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 50, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_normal));
        canvas.drawText(normal + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 170, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_microhigh));
        canvas.drawText(microhigh + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 290, paint_num);
        paint_num.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_severe));
        canvas.drawText(sereve + context.getResources().getString(R.string.bloodpressurelist_numunit), 765, 410, paint_num);
        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_normal));
        // Cast to int so the text shows no decimal point.
        canvas.drawText((int)normal_per+"%", 905, 170, paint_percent);
        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_microhigh));
        canvas.drawText((int)microhigh_per+"%", 905, 290, paint_percent);
        paint_percent.setColor(context.getResources().getColor(R.color.list_bloodpressure_trends_note_severe));
        canvas.drawText((int)sereve_per+"%", 905, 410, paint_percent);
    }
}
