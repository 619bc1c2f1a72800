/*
 * Shows a column of five health sections and lets a tap open one section and a second tap fold it
 * back. onClick passes the tapped row to slideview, which slides it up by a multiple of the row
 * height. When that animation ends, slideview hides or restores the other rows, recolours the
 * title bar, and adds or removes a detail view below the row. The isUp flag, shared by these
 * steps, records whether a section is open and is flipped once per finished animation. Only the
 * blood pressure and blood glucose sections get a detail view.
 */
package com.mimero.healthrecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mimero.healthrecord.list.BloodGlucose_View;
import com.mimero.healthrecord.list.BloodPressure_View;

public class Index extends Activity implements View.OnClickListener {
    /**
     * False while all five rows are showing, true while one row stands alone. slideview reads it
     * to pick the direction, and it is only flipped in onAnimationEnd, so a tap during a running
     * animation still sees the old value.
     */
    private boolean isUp = false;
    private RelativeLayout rel_BloodPressure, rel_BloodGlucose,rel_BloodLipid, rel_Weight, rel_MedicalRecord;
    private RelativeLayout rel_title, rel_outline;
    /**
     * The detail view most recently attached to rel_outline, or null when the opened section has
     * none; removeView detaches this same object.
     */
    private View add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_index);

        rel_title = (RelativeLayout) findViewById(R.id.title);
        rel_outline = (RelativeLayout) findViewById(R.id.outline);

        rel_BloodPressure = (RelativeLayout) findViewById(R.id.BloodPressure);
        rel_BloodGlucose = (RelativeLayout) findViewById(R.id.BloodGlucose);
        rel_BloodLipid = (RelativeLayout) findViewById(R.id.BloodLipid);
        rel_Weight = (RelativeLayout) findViewById(R.id.Weight);
        rel_MedicalRecord = (RelativeLayout) findViewById(R.id.MedicalRecord);

        // All five rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        rel_BloodPressure.setOnClickListener(this);
        rel_BloodGlucose.setOnClickListener(this);
        rel_BloodLipid.setOnClickListener(this);
        rel_Weight.setOnClickListener(this);
        rel_MedicalRecord.setOnClickListener(this);

    }

    /**
     * Builds a vertical slide for the given row and starts it, and the row's place in the column
     * decides how far and how long it moves. The distance is the row index times the row height,
     * so with a height of 200 the Weight row (index 3) moves by -600 when opening and +600 when
     * closing, over 3000 ms after a 500 ms delay.
     */
    public void slideview(final RelativeLayout view) {
        TranslateAnimation animation = null;
        // Read from the layout parameters, not the measured size, and every offset below is a
        // multiple of this one row's height.
        int height = view.getLayoutParams().height;
        switch (view.getId()) {
            // The first row already sits at the top, so it gets a zero-distance, zero-length
            // animation that only serves to reach onAnimationEnd and run the same show and hide
            // steps.
            case R.id.BloodPressure:
                if (!isUp) {
                    animation = new TranslateAnimation(0, 0, 0, 0);
                } else {
                    animation = new TranslateAnimation(0, 0, 0, 0);
                }
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(0);
                animation.setStartOffset(0);
                break;
            case R.id.BloodGlucose:
                if (!isUp) {
                    // A negative y delta moves the row up when opening; the positive one in the
                    // else branch moves it back down when closing.
                    animation = new TranslateAnimation(0, 0, 0, -height);
                } else {
                    animation = new TranslateAnimation(0, 0, 0, height);
                }
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(1000);
                animation.setStartOffset(500);
                break;
            case R.id.BloodLipid:
                if (!isUp) {
                    animation = new TranslateAnimation(0, 0, 0, -(2 * height));
                } else {
                    animation = new TranslateAnimation(0, 0, 0, 2 * height);
                }
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(2000);
                animation.setStartOffset(500);
                break;

            case R.id.Weight:
                if (!isUp) {
                    animation = new TranslateAnimation(0, 0, 0, -(3 * height));
                } else {
                    animation = new TranslateAnimation(0, 0, 0, 3 * height);
                }
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(3000);
                animation.setStartOffset(500);
                break;
            case R.id.MedicalRecord:
                if (!isUp) {
                    animation = new TranslateAnimation(0, 0, 0, -(4 * height));
                } else {
                    animation = new TranslateAnimation(0, 0, 0, 4 * height);
                }
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(4000);
                animation.setStartOffset(500);
                break;

            default:
                break;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new frame keeps the row's left edge, width and height, but puts its top at 0
                // in the parent in both directions.
                int left = view.getLeft();
                int top = 0;
                int width = view.getWidth();
                int height = view.getHeight();
                // Clearing the animation first drops the translation, so only the layout call
                // below decides where the row is drawn.
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
                // The branch uses isUp before it is flipped. When it is false, the other four rows
                // become GONE and the title takes the section's colour. When it is true, they
                // become VISIBLE again and the title returns to the blood pressure colour,
                // whichever section was open.
                switch (view.getId()) {
                    case R.id.BloodPressure:
                        if (!isUp) {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodGlucose.setVisibility(View.GONE);
                            rel_BloodLipid.setVisibility(View.GONE);
                            rel_Weight.setVisibility(View.GONE);
                            rel_MedicalRecord.setVisibility(View.GONE);
                        } else {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodGlucose.setVisibility(View.VISIBLE);
                            rel_BloodLipid.setVisibility(View.VISIBLE);
                            rel_Weight.setVisibility(View.VISIBLE);
                            rel_MedicalRecord.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.BloodGlucose:
                        if (!isUp) {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodGlucose));
                            rel_BloodPressure.setVisibility(View.GONE);
                            rel_BloodLipid.setVisibility(View.GONE);
                            rel_Weight.setVisibility(View.GONE);
                            rel_MedicalRecord.setVisibility(View.GONE);
                        } else {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodPressure.setVisibility(View.VISIBLE);
                            rel_BloodLipid.setVisibility(View.VISIBLE);
                            rel_Weight.setVisibility(View.VISIBLE);
                            rel_MedicalRecord.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.BloodLipid:
                        if (!isUp) {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodLipid));
                            rel_BloodPressure.setVisibility(View.GONE);
                            rel_BloodGlucose.setVisibility(View.GONE);
                            rel_Weight.setVisibility(View.GONE);
                            rel_MedicalRecord.setVisibility(View.GONE);
                        } else {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodPressure.setVisibility(View.VISIBLE);
                            rel_BloodGlucose.setVisibility(View.VISIBLE);
                            rel_Weight.setVisibility(View.VISIBLE);
                            rel_MedicalRecord.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.Weight:
                        if (!isUp) {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.Weight));
                            rel_BloodPressure.setVisibility(View.GONE);
                            rel_BloodGlucose.setVisibility(View.GONE);
                            rel_BloodLipid.setVisibility(View.GONE);
                            rel_MedicalRecord.setVisibility(View.GONE);
                        } else {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodPressure.setVisibility(View.VISIBLE);
                            rel_BloodGlucose.setVisibility(View.VISIBLE);
                            rel_BloodLipid.setVisibility(View.VISIBLE);
                            rel_MedicalRecord.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.MedicalRecord:
                        if (!isUp) {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.MedicalRecord));
                            rel_BloodPressure.setVisibility(View.GONE);
                            rel_BloodGlucose.setVisibility(View.GONE);
                            rel_BloodLipid.setVisibility(View.GONE);
                            rel_Weight.setVisibility(View.GONE);
                        } else {
                            rel_title.setBackgroundColor(getResources().getColor(R.color.BloodPressure));
                            rel_BloodPressure.setVisibility(View.VISIBLE);
                            rel_BloodGlucose.setVisibility(View.VISIBLE);
                            rel_BloodLipid.setVisibility(View.VISIBLE);
                            rel_Weight.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Flipping here, after the visibility changes, makes the next tap slide the
                // opposite way. Closing detaches the current detail view, and opening builds a new
                // one for this row.
                if (isUp) {
                    removeView();
                    isUp = false;
                } else {
                    addView(view);
                    isUp = true;
                }
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Each row's tap is sent to slideview with that same row, and any other id does nothing.
        switch (v.getId()) {
            case R.id.BloodPressure:
                slideview(rel_BloodPressure);
                break;
            case R.id.BloodGlucose:
                slideview(rel_BloodGlucose);
                break;
            case R.id.BloodLipid:
                slideview(rel_BloodLipid);
                break;
            case R.id.Weight:
                slideview(rel_Weight);
                break;
            case R.id.MedicalRecord:
                slideview(rel_MedicalRecord);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new detail view for the row being opened and attaches it to rel_outline, full
     * width and as tall as its content. For example, opening BloodGlucose adds a BloodGlucose_View
     * under rel_BloodGlucose.
     */
    private void addView(RelativeLayout view) {
        switch (view.getId()) {
            case R.id.BloodPressure:
                add = new BloodPressure_View(this);
                break;
            case R.id.BloodGlucose:
                add = new BloodGlucose_View(this);
                break;
            default:
                // no detail view for the other sections
                add = null;
                break;
        }
        // Sections without a detail view stop here with add set to null, so removeView later has
        // nothing to detach.
        if (add == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW anchors the detail view under the opened row by the row's id.
        params.addRule(RelativeLayout.BELOW, view.getId());
        rel_outline.addView(add, params);
    }

    /**
     * Detaches the last detail view that was added, if there is one.
     */
    private void removeView() {
        if (add != null) {
            rel_outline.removeView(add);
        }
    }
}
