/*
 * Lets the user enter one blood-pressure reading and upload it: measurement time, pulse, systolic
 * and diastolic values. Each row opens a dialog. The time row uses a WheelMain date-time picker.
 * Each number row builds three digit wheels (hundreds, tens, ones) whose ranges are rebuilt after
 * every scroll to keep the combined number inside a band, and the number is clamped again on
 * confirm. Confirmed values are written back as text into the row's TextView, and saving parses
 * those same texts into a BloodPressure, serializes it with Gson and sends it through the http
 * BloodPressure singleton. This activity registers itself as that singleton's HttpInterface, so
 * onSuccess stores the server result locally and closes the screen, while onError only posts a
 * message to MyHandler.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.NumericWheelAdapter;
import com.mimero.healthrecord.widget.OnWheelScrollListener;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.common.util.DensityUtil;

/**
 * Acts both as the click listener for every row and button in its layout and as the upload
 * callback handed to the http singleton.
 */
public class Add_Pressure extends Activity implements View.OnClickListener, HttpInterface {

    /**
     * These TextViews double as the form's state: the pickers read their starting value from this
     * text and the save step parses it. Each must therefore hold a number, and tv_testime must
     * hold a time DateFormate can turn back into a timestamp.
     */
    private TextView tv_dia, tv_sys, tv_pluse, tv_testime;

    private WheelMain wheelMain;
    /**
     * When true, the time dialog shows hour and minute wheels as well as the date; nothing in this
     * class changes it.
     */
    private boolean hasTime = true;
    /**
     * Parses the current time text back into a Calendar before the picker opens; it uses the same
     * pattern JudgeDate checks first.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_pressure);
        // Gives the shared MyHandler this activity as its context before any upload posts messages
        // to it.
        MyHandler.getInstance().initContext(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.add_bloodpressure_testime).setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_pluse).setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_sys).setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_dia).setOnClickListener(this);

        tv_testime = (TextView) findViewById(R.id.add_bloodpressure_testime_tv);
        tv_pluse = (TextView) findViewById(R.id.add_bloodpressure_pluse_tv);
        tv_sys = (TextView) findViewById(R.id.add_bloodpressure_sys_tv);
        tv_dia = (TextView) findViewById(R.id.add_bloodpressure_dia_tv);
        // Starts the time row at the current moment; the time picker later reads this text as its
        // initial value.
        tv_testime.setText(DateFormate.getInstance().TS2String(System.currentTimeMillis()));

        findViewById(R.id.add_bloodpressure_save).setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bloodpressure_return:
                finish();
                break;
            case R.id.add_bloodpressure_testime:
                LayoutInflater inflater = LayoutInflater.from(Add_Pressure.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(Add_Pressure.this);
                wheelMain = new WheelMain(timepickerview, hasTime);
                wheelMain.screenheight = screenInfo.getHeight();
                // If the row text does not match "yyyy-MM-dd HH:mm", or parsing throws, the
                // Calendar keeps the current time, so the wheels open at now instead of failing.
                String time = tv_testime.getText().toString();
                Calendar calendar = Calendar.getInstance();
                if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (January is 0) and is passed to the picker
                // unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                // With hasTime true, the five-argument overload also seeds hour and minute;
                // otherwise only the date wheels are set.
                if (hasTime) {
                    wheelMain.initDateTimePicker(year, month, day, hour, min);
                } else {
                    wheelMain.initDateTimePicker(year, month, day);
                }
                // Only the positive button writes back, copying wheelMain.getTime() into the row;
                // the negative button does nothing, so the earlier text stays.
                new AlertDialog.Builder(Add_Pressure.this).setTitle("选择时间").setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tv_testime.setText(wheelMain.getTime());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                break;
            case R.id.add_bloodpressure_pluse:
                SetHeartBeatRateByWheel();
                break;
            case R.id.add_bloodpressure_sys:
                SetBloodPressureSYSByWheel();
                break;
            case R.id.add_bloodpressure_dia:
                SetBloodPressureDIAByWheel();
                break;
            // Saving reads whatever text the four rows currently show; nothing here requires a
            // picker to have been used first.
            case R.id.add_bloodpressure_save:
                upLoadBloodPressureData();
                break;
        }
    }

    /**
     * Pulse picker. The confirmed value is hundreds*100 + tens*10 + ones. The tens wheel's index
     * is not always its digit, so the real tens digit is tracked separately in shi_finalValue.
     */
    public void SetHeartBeatRateByWheel() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.wheelview_heartbeatrate, null);
        final WheelView wvHeartBeatRate_bai = (WheelView) view.findViewById(R.id.wvHeartBeatRate_bai);

        // The hundreds wheel offers only 0 and 1.
        wvHeartBeatRate_bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));

        wvHeartBeatRate_bai.TEXT_SIZE = DensityUtil.dip2px(20);
        final WheelView wvHeartBeatRate_shi = (WheelView) view.findViewById(R.id.wvHeartBeatRate_shi);
        wvHeartBeatRate_shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
        wvHeartBeatRate_shi.TEXT_SIZE = DensityUtil.dip2px(20);
        // Fallback tens digit, used if the row text is not an integer and the parse below throws.
        shi_finalValue = 6;
        final WheelView wvHeartBeatRate_ge = (WheelView) view.findViewById(R.id.wvHeartBeatRate_ge);
        wvHeartBeatRate_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
        wvHeartBeatRate_ge.TEXT_SIZE = DensityUtil.dip2px(20);
        try {
            String heartStr = tv_pluse.getText().toString();
            // Example for "72": hundreds index 0, tens 7, ones 2, and shi_finalValue becomes 7.
            wvHeartBeatRate_bai.setCurrentItem(Integer.parseInt(heartStr) / 100);
            wvHeartBeatRate_shi.setCurrentItem(((Integer.parseInt(heartStr) % 100) / 10));
            wvHeartBeatRate_ge.setCurrentItem((Integer.parseInt(heartStr) % 10));
            shi_finalValue = (Integer.parseInt(heartStr) % 100) / 10;

            // With hundreds 0 the tens wheel is narrowed to 4..9, so its index is the digit minus
            // 4; for "72" the tens wheel selects index 3, which shows 7.
            if ((Integer.parseInt(heartStr) / 100) == 0) {
                wvHeartBeatRate_shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
                wvHeartBeatRate_shi.setCurrentItem((((Integer.parseInt(heartStr) % 100) / 10)) - 4);
            }
            // With hundreds 1 the tens wheel runs 0..8 (index equals digit), and at tens 8 the
            // ones wheel allows only 0, so the wheels top out at 180.
            if ((Integer.parseInt(heartStr) / 100) == 1) {
                wvHeartBeatRate_shi.setAdapter(new NumericWheelAdapter(0, 8, "%01d"));

                if ((Integer.parseInt(heartStr) % 100) / 10 == 8) {
                    wvHeartBeatRate_ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // One listener serves all three wheels. Whenever any wheel stops, it rebuilds the tens and
        // ones ranges from the current hundreds digit and recomputes shi_finalValue, because a new
        // adapter changes what each index means.
        OnWheelScrollListener l = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                wvHeartBeatRate_bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
                if (wvHeartBeatRate_bai.getCurrentItem() == 0) {
                    wvHeartBeatRate_shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
                    wvHeartBeatRate_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                } else {
                    wvHeartBeatRate_shi.setAdapter(new NumericWheelAdapter(0, 8, "%01d"));
                    // At 18x the ones wheel collapses to a single 0 entry, and its index is reset
                    // to 0 unless it is already 0 or below.
                    if (wvHeartBeatRate_shi.getCurrentItem() == 8) {
                        wvHeartBeatRate_ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
                        wvHeartBeatRate_ge.setCurrentItem((wvHeartBeatRate_ge.getCurrentItem() <= 0 ?
                                wvHeartBeatRate_ge.getCurrentItem() : 0));
                    } else {
                        wvHeartBeatRate_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                    }
                }
                // Converts the tens index back to a digit: under hundreds 0 the 4..9 adapter is
                // offset by 4, so index 3 gives 7.
                if (wvHeartBeatRate_bai.getCurrentItem() == 0) {
                    shi_finalValue = wvHeartBeatRate_shi.getCurrentItem() + 4;
                } else {
                    shi_finalValue = wvHeartBeatRate_shi.getCurrentItem();
                }
            }
        };
        wvHeartBeatRate_bai.addScrollingListener(l);
        wvHeartBeatRate_shi.addScrollingListener(l);
        wvHeartBeatRate_ge.addScrollingListener(l);
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Combines the wheels, e.g. hundreds 1, tens digit 2, ones 5 gives 125; the
                    // checks below then clamp the result to 40..180 as a final bound.
                    int bpTemp = wvHeartBeatRate_bai.getCurrentItem() * 100 + shi_finalValue * 10
                            + wvHeartBeatRate_ge.getCurrentItem();
                    if (bpTemp > 180) {
                        bpTemp = 180;
                    }
                    if (bpTemp < 40) {
                        bpTemp = 40;
                    }
                    String bpstring = String.valueOf(bpTemp);
                    // heart_num keeps the clamped value, while saving reads the row text set just
                    // after.
                    heart_num = Integer.parseInt(bpstring);
                    tv_pluse.setText(bpstring);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Real tens digit, not the wheel index, for the systolic and diastolic pickers. Both write it
     * when they open and when their wheels stop, so it reflects whichever of the two was used
     * last.
     */
    private int bpShi_final;

    /**
     * Diastolic picker on the same three-wheel layout as systolic. Hundreds runs 0..1 and tens
     * 4..9 when hundreds is 0, and the confirmed value is clamped to 40..199.
     */
    public void SetBloodPressureDIAByWheel() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.wheelview_bpchooser, null);
        final WheelView wvBP_bai = (WheelView) view.findViewById(R.id.wvBP_bai);
        final WheelView wvBP_shi = (WheelView) view.findViewById(R.id.wvBP_shi);
        final WheelView wvBP_ge = (WheelView) view.findViewById(R.id.wvBP_ge);
        wvBP_bai.TEXT_SIZE = DensityUtil.dip2px(20);
        wvBP_shi.TEXT_SIZE = DensityUtil.dip2px(20);
        wvBP_ge.TEXT_SIZE = DensityUtil.dip2px(20);
        String value = tv_dia.getText().toString().trim();
        wvBP_bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
        wvBP_shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
        wvBP_shi.setLabel(" ");
        // Initial tens digit from the text: "85" gives 8.5, truncated to 8, and % 10 keeps 8.
        bpShi_final = ((int) ((Float.parseFloat(tv_dia.getText().toString())) / 10)) % 10;
        wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
        wvBP_bai.setCurrentItem(((int) Float.parseFloat(value)) / 100);
        wvBP_shi.setCurrentItem(((int) (Float.parseFloat(value) / 10)) % 10);
        wvBP_ge.setCurrentItem(((int) (Float.parseFloat(value))) % 10);
        // For a value under 100 the tens wheel shows 4..9, so for "85" index 8 - 4 = 4 is
        // selected.
        if ((((int) Float.parseFloat(value)) / 100) == 0) {

            wvBP_shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
            wvBP_shi.setCurrentItem((((int) (Float.parseFloat(value) / 10)) % 10) - 4);
        }
        // Whenever any wheel stops, this rebuilds the tens and ones ranges from the hundreds digit
        // and re-derives bpShi_final from the tens index.
        OnWheelScrollListener l = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                wvBP_shi.setLabel("");
                wvBP_bai.setAdapter(new NumericWheelAdapter(0, 1, "%01d"));
                wvBP_bai.setCurrentItem(wvBP_bai.getCurrentItem() < 2 ? wvBP_bai.getCurrentItem() : 2);
                switch (wvBP_bai.getCurrentItem()) {
                    case 0:
                        Log.i("", "滚轮走这里");
                        wvBP_shi.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
                        // The 4..9 adapter has six items (indices 0..5), so the index is capped at
                        // 5 (digit 9), and bpShi_final adds the offset of 4 back.
                        wvBP_shi.setCurrentItem(wvBP_shi.getCurrentItem() < 5 ? wvBP_shi.getCurrentItem() : 5);
                        bpShi_final = wvBP_shi.getCurrentItem() + 4;
                        wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                        break;
                    case 1:
                        wvBP_shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                        // With hundreds 1 every tens digit 0..9 is allowed, and the index equals
                        // the digit.
                        bpShi_final = wvBP_shi.getCurrentItem();
                        wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));


                        break;
                    case 2:
                        wvBP_shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));
                        wvBP_shi.setCurrentItem(wvBP_shi.getCurrentItem() < 6 ? wvBP_shi.getCurrentItem() : 6);
                        bpShi_final = wvBP_shi.getCurrentItem();
                        if (bpShi_final == 6) {
                            wvBP_ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
                            wvBP_ge.setCurrentItem(0);
                        } else {
                            wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        wvBP_bai.addScrollingListener(l);
        wvBP_shi.addScrollingListener(l);
        wvBP_ge.addScrollingListener(l);
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Example: hundreds 0, tens digit 8, ones 5 gives 85; the checks below keep the
                // result within 40..199.
                int bpTemp = wvBP_bai.getCurrentItem() * 100 + bpShi_final * 10 + wvBP_ge.getCurrentItem();
                if (bpTemp > 199) {
                    bpTemp = 199;
                }
                if (bpTemp < 40) {
                    bpTemp = 40;
                }
                String bpstring = String.valueOf(bpTemp);
                // Stores the clamped value; saving reads tv_dia's text instead.
                pre_dia = Integer.parseInt(bpstring);
                tv_dia.setText(bpstring);
            }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Systolic picker. Hundreds runs 0..2. Tens runs 6..9 when hundreds is 0, and 0..6 when
     * hundreds is 2, with ones fixed at 0 once tens reaches 6. The wheels thus span 60..260, a
     * range the confirm step also enforces by clamping.
     */
    public void SetBloodPressureSYSByWheel() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.wheelview_bpchooser, null);

        final WheelView wvBP_bai = (WheelView) view.findViewById(R.id.wvBP_bai);
        final WheelView wvBP_shi = (WheelView) view.findViewById(R.id.wvBP_shi);
        final WheelView wvBP_ge = (WheelView) view.findViewById(R.id.wvBP_ge);
        wvBP_bai.TEXT_SIZE = DensityUtil.dip2px(20);
        wvBP_shi.TEXT_SIZE = DensityUtil.dip2px(20);
        wvBP_ge.TEXT_SIZE = DensityUtil.dip2px(20);
        // Row text that does not parse as a number throws inside this block and is caught, before
        // any current item is set, so the wheels keep their default positions.
        try {
            String value = tv_sys.getText().toString().trim();
            wvBP_bai.setAdapter(new NumericWheelAdapter(0, 2, "%01d"));

            wvBP_shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
            wvBP_shi.setLabel(" ");
            bpShi_final = ((int) ((Float.parseFloat(tv_sys.getText().toString())) / 10)) % 10;

            wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
            wvBP_bai.setCurrentItem(((int) Float.parseFloat(value)) / 100);
            wvBP_shi.setCurrentItem(((int) (Float.parseFloat(value) / 10)) % 10);
            wvBP_ge.setCurrentItem(((int) (Float.parseFloat(value))) % 10);
            // Example "95": hundreds 0, so the tens wheel becomes 6..9 and digit 9 sits at index
            // 3.
            if ((((int) Float.parseFloat(value)) / 100) == 0) {

                wvBP_shi.setAdapter(new NumericWheelAdapter(6, 9, "%01d"));
                wvBP_shi.setCurrentItem((((int) (Float.parseFloat(value) / 10)) % 10) - 6);
            }
            // Example "260": hundreds 2, so the tens wheel runs 0..6, and at tens 6 the ones wheel
            // allows only 0.
            if ((((int) Float.parseFloat(value)) / 100) == 2) {
                wvBP_shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));

                if (((int) (Float.parseFloat(value) / 10)) % 10 == 6) {
                    wvBP_ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnWheelScrollListener l = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                wvBP_shi.setLabel("");
                wvBP_bai.setAdapter(new NumericWheelAdapter(0, 2, "%01d"));
                // The hundreds adapter has indices 0..2, and this cap keeps the index at most 2.
                wvBP_bai.setCurrentItem(wvBP_bai.getCurrentItem() < 2 ? wvBP_bai.getCurrentItem() : 2);
                switch (wvBP_bai.getCurrentItem()) {
                    case 0:
                        wvBP_shi.setAdapter(new NumericWheelAdapter(6, 9, "%01d"));
                        // The 6..9 adapter has indices 0..3, so the index is capped at 3 (digit
                        // 9), and bpShi_final adds the offset of 6 back.
                        wvBP_shi.setCurrentItem(wvBP_shi.getCurrentItem() < 3 ? wvBP_shi.getCurrentItem() : 3);
                        bpShi_final = wvBP_shi.getCurrentItem() + 6;
                        wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));


                        break;
                    case 1:
                        wvBP_shi.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                        bpShi_final = wvBP_shi.getCurrentItem();
                        wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));


                        break;
                    case 2:
                        wvBP_shi.setAdapter(new NumericWheelAdapter(0, 6, "%01d"));
                        // At hundreds 2 and tens 6 the ones wheel collapses to 0 and is reset, so
                        // the wheels cannot go past 260.
                        wvBP_shi.setCurrentItem(wvBP_shi.getCurrentItem() < 6 ? wvBP_shi.getCurrentItem() : 6);
                        bpShi_final = wvBP_shi.getCurrentItem();
                        if (bpShi_final == 6) {
                            wvBP_ge.setAdapter(new NumericWheelAdapter(0, 0, "%01d"));
                            wvBP_ge.setCurrentItem(0);
                        } else {
                            wvBP_ge.setAdapter(new NumericWheelAdapter(0, 9, "%01d"));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        wvBP_bai.addScrollingListener(l);
        wvBP_shi.addScrollingListener(l);
        wvBP_ge.addScrollingListener(l);
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Example: hundreds 1, tens digit 2, ones 0 gives 120; the checks below then clamp
                // the result to 60..260.
                int bpTemp = wvBP_bai.getCurrentItem() * 100 + bpShi_final * 10 + wvBP_ge.getCurrentItem();
                if (bpTemp > 260) {
                    bpTemp = 260;
                }
                if (bpTemp < 60) {
                    bpTemp = 60;
                }
                String bpstring = String.valueOf(bpTemp);
                // Stores the clamped value; saving reads tv_sys's text instead.
                pre_sys = Integer.parseInt(bpstring);
                tv_sys.setText(bpstring);
            }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Real tens digit for the pulse picker. It is set from the row text when the dialog opens and
     * from the wheels each time one stops.
     */
    private int shi_finalValue;
    private int heart_num;
    /**
     * Last systolic and diastolic values confirmed in their dialogs, after clamping.
     */
    private int pre_sys, pre_dia;

    /**
     * Part of HttpInterface; a cancelled upload triggers nothing here.
     */
    @Override
    public void onCancelled() {

    }

    /**
     * Posts message 0 to MyHandler, then builds the record straight from the row texts. Each parse
     * needs its row to hold a number, and the time must be text DateFormate.String2TS accepts.
     */
    private void upLoadBloodPressureData() {
        MyHandler.getInstance().sendEmptyMessage(0);
        BloodPressure bloodPressure = new BloodPressure();
        bloodPressure.setDiastolicPressure(Double.parseDouble(tv_dia.getText().toString()));
        bloodPressure.setSystolicPressure(Double.parseDouble(tv_sys.getText().toString()));
        bloodPressure.setHeartRate(Integer.parseInt(tv_pluse.getText().toString()));
        bloodPressure.setCheckTime(DateFormate.getInstance().String2TS(tv_testime.getText().toString()));
        Gson gson = new Gson();
        // Registers this activity as the callback before sending, so the response reaches this
        // activity's onSuccess or onError.
        com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(this);
        com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().sendBloodPressureData(gson.toJson(bloodPressure));
    }

    @Override
    public void onError(Throwable ex) {
        // Posts message 1, the same message sent on success, but leaves the screen open, so the
        // same entry can be saved again.
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(String result, int type) {
        // Hands the raw response string to the local BloodPressure_Data store before posting
        // message 1 and closing the screen.
        BloodPressure_Data.getInstance().addBloodPressure(result);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }
}
