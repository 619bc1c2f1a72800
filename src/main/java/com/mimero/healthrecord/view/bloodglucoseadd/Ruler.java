package com.mimero.healthrecord.view.bloodglucoseadd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.observer.suger.BloodSugerSubjectBloodSuger;
import com.mimero.healthrecord.tools.Display;

public class Ruler extends View implements View.OnTouchListener {
    // 定义View的原始长宽
    private float ratiox = 0, ratioy = 0;
    /**
     * Virtual drawing space; every coordinate in this class is in these units, and half its width,
     * 360, is the x of the centre line.
     */
    private Rect rRect = new Rect(0, 0, 720, 160);
    private int screenWidth = 0, screenHeigh = 0;
    // 定义刻度线相关的属性
    private int totalLines = 161, space = 10;
    private float start = 5, move = 0;
    private float startx = 0, endx = 0;
    /**
     * Current x of each tick; every entry is 0 until initdata fills the array, so initdata must
     * run before the first draw.
     */
    private float[] coordinate = new float[totalLines];

    /**
     * Static, and each constructor call replaces it with a new subject.
     */
    public static BloodSugerSubjectBloodSuger sugerSubject;

    public Ruler(Context context, AttributeSet set) {
        super(context, set);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = Display.getInstance().dip2px(context,80);
        sugerSubject = new BloodSugerSubjectBloodSuger();
        setOnTouchListener(this);
    }

    // 重写onMeasure方法，主要设置控件的大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重新计算控件的x y缩放比例
        ratiox = screenWidth*1.000f / rRect.width()*1.000f;
        ratioy = screenHeigh*1.000f/ rRect.height()*1.000f;

        // Forces the size to the screen width by 80 dp, whatever measure specs the parent passes.
        setMeasuredDimension(screenWidth, screenHeigh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLines_move(canvas);
        drawLines_unmove(canvas);

    }

    public void initdata(float presuger){
        // Shifts the ruler so the tick for presuger lands on x 360: for 5.5, start is 360 - 150 =
        // 210, and tick 15 sits at 210 + 150 = 360.
        start = ((rRect.width()/2) - (presuger-4)*100);
        for(int i=0;i<coordinate.length;i++){
            coordinate[i] = start + (space*i);
        }
    }
    // 按滑动距离移动刻度线，并通知中间线所对应的数值
    private void calculatedata(){

            // Clamp the drag so the first tick (4.0) cannot pass to the right of the centre and
            // the last tick (20.0) cannot pass to the left of it.
            if((coordinate[0] + move)>(rRect.width()/2)){
                move= (rRect.width()/2) - coordinate[0];
            }
            if((coordinate[coordinate.length-1] + move)<(rRect.width()/2)){
                move= (rRect.width()/2) - coordinate[coordinate.length-1];
            }


        for(int i=0;i<coordinate.length;i++){
            coordinate[i] = coordinate[i] + move;


            // True when the tick lies between 345 and 365, a band that can hold one or two ticks;
            // each match sends its reading, e.g. i 15 gives 4 + 1 + 0.5 = 5.5.
            if(Math.abs(coordinate[i] - (rRect.width()/2)+5)<space){
                sugerSubject.notifyObserverPreSuger((4+(i/10)+(i%10)*0.1));
            }
        }



    }




    // 画不动坐标轴和中间黄色线
    private void drawLines_unmove(Canvas canvas) {
        Paint line = new Paint();
        line.setColor(Color.BLACK);

        Paint graduation = new Paint();
        graduation.setColor(Color.YELLOW);
        graduation.setStrokeWidth(5);

        canvas.save();
        canvas.scale(ratiox,ratioy);

        // 横轴
        canvas.drawLine(0, 2, rRect.width(), 2, line);
        canvas.drawLine(0, 130, rRect.width(), 130, line);
        // Yellow centre line at x 360 marks the selected reading; it is drawn after the ticks so
        // it stays on top.
        canvas.drawLine(rRect.width()/2, 2, rRect.width()/2, 130, graduation);
        canvas.restore();
    }

    // 画移动的标尺刻度线
    private void drawLines_move(Canvas canvas) {
        Paint line = new Paint();
        line.setColor(Color.BLACK);


        Paint simplevule = new Paint();
        simplevule.setColor(getContext().getResources().getColor(R.color.add_glucose_showvalue));
        simplevule.setAntiAlias(true);
        simplevule.setTextSize(40);

        Paint highvule = new Paint();
        highvule.setAntiAlias(true);
        highvule.setColor(Color.RED);
        highvule.setTextSize(40);

        canvas.save();
        canvas.scale(ratiox,ratioy);

        // 移动刻度线
        for (int i = 0; i < totalLines; i++) {

            // Every tenth tick is the longest and carries its whole reading as a label, every
            // fifth is medium, and the rest are short.
            if(i%10==0){

                canvas.drawLine(coordinate[i], 2, coordinate[i], 50, line);
                // (i+40)/10 is integer division, so the labels run from 4 to 20; labels of 12 and
                // up are drawn in red with a larger left offset.
                if(((i+40)/10)<12){
                    canvas.drawText(""+(i+40)/10, coordinate[i]-10, 110, simplevule);
                }else{
                    canvas.drawText(""+(i+40)/10, coordinate[i]-20, 110,  highvule);
                }
            }
            else if((i%5==0)){

                canvas.drawLine(coordinate[i], 2, coordinate[i], 40, line);
            }
            else{
                canvas.drawLine(coordinate[i], 2, coordinate[i], 30, line);
            }
        }

        canvas.restore();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN records the start x. Each ACTION_MOVE turns the distance since the previous
        // event into move and makes the current x the new start, so the ruler follows the finger
        // step by step.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startx = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            endx = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            endx = event.getX();
            move = endx - startx;
            startx = endx;
            calculatedata();
            break;
        default:
            break;
        }
        invalidate();
        // Returning true consumes the gesture, so the later MOVE events keep coming to this view.
        return true;
    }




}
