/*
 * Screen for recording one blood glucose reading: the user picks a measurement phase from a grid,
 * sets the value with a ruler view or a digit-wheel dialog, chooses a test time and a sample type,
 * then saves. The ruler pushes value changes back through the sugar-message observer, and the
 * wheel dialog pushes new values into the ruler, so both stay in step with the value text view. On
 * save, the fields are packed into a BloodGlucose model, serialized with Gson and handed to the
 * HTTP singleton. That singleton reports the result through the HttpInterface callbacks. MyHandler
 * is given this activity's context at creation and receives empty messages around the upload.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.observer.suger.BloodSugerMsgObserver;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.adapter.GridviewAdapter;
import com.mimero.healthrecord.view.bloodglucoseadd.Ruler;
import com.mimero.healthrecord.widget.ArrayWheelAdapter;
import com.mimero.healthrecord.widget.JudgeDate;
import com.mimero.healthrecord.widget.OnWheelChangedListener;
import com.mimero.healthrecord.widget.ScreenInfo;
import com.mimero.healthrecord.widget.WheelMain;
import com.mimero.healthrecord.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;

/**
 * Acts as its own click listener, ruler observer and HTTP callback, so it receives all three kinds
 * of event.
 */
public class Add_Glucose extends Activity implements View.OnClickListener, BloodSugerMsgObserver, HttpInterface {
    private TextView tv_Presuger, tv_testime;
    private ImageView img_allblood, img_plasma;
    private GridView gridview;
    private GridviewAdapter gridviewAdapter;
    private ArrayList<HashMap<String, Object>> meumList;
    /**
     * Position in meumList of the selected phase, starting at the first entry; it is sent as-is as
     * the check phase.
     */
    private int enveryment = 0;
    private Ruler ruler_view;
    /**
     * Starting value shown on the ruler and in tv_Presuger, and updated when the wheel dialog is
     * confirmed.
     */
    private float presuger = 8.0f;
    /**
     * Pattern must match the one tested by JudgeDate in onClick, or the current test time would
     * fail to parse.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private WheelMain wheelMain;
    /**
     * When true the time picker also shows hour and minute wheels.
     */
    private boolean hasTime = true;
    /**
     * Digit wheels for the glucose dialog: shi holds tens digits 0 to 2, ge and xiao hold 0 to 9,
     * and ling holds only 0, used when tens is 2.
     */
    private String shi[] = new String[]{"0", "1", "2"};
    private final String ge[] = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private final String xiao[] = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private final String ling[] = new String[]{"0"};
    /**
     * Ones digits allowed when tens is 0, so the dialog cannot enter values below 4.0.
     */
    private final String ge_1[] = new String[]{"4", "5", "6", "7", "8", "9"};
    /**
     * False means the allblood image is selected and "wb" is saved; true means plasma and "p".
     */
    private boolean type = false;

    /**
     * The order matters: initData fills meumList before initGridView builds the adapter, and
     * initView finds the ruler and text view before initRuler uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_glucose);
        MyHandler.getInstance().initContext(this);
        initView();
        initData();
        initGridView();
        initRuler();
    }

    private void initView() {
        gridview = (GridView) findViewById(R.id.GridView);
        tv_Presuger = (TextView) findViewById(R.id.presuger);
        tv_Presuger.setOnClickListener(this);
        ruler_view = (Ruler) findViewById(R.id.add_glucose_ruler);
        // Registers this activity with the ruler's subject so ruler drags arrive in msgPreSuger.
        ruler_view.sugerSubject.attach(this);
        findViewById(R.id.add_bloodpressure_testime).setOnClickListener(this);
        tv_testime = (TextView) findViewById(R.id.add_bloodpressure_testime_tv);
        // Test time defaults to now, formatted by DateFormate; the picker and save both read this
        // text back.
        tv_testime.setText(DateFormate.getInstance().TS2String(System.currentTimeMillis()));
        tv_testime.setOnClickListener(this);
        img_allblood = (ImageView) findViewById(R.id.add_bloodglucose_allblood);
        img_allblood.setOnClickListener(this);
        img_plasma = (ImageView) findViewById(R.id.add_bloodglucose_plasma);
        img_plasma.setOnClickListener(this);
        findViewById(R.id.add_bloodglucose_save).setOnClickListener(this);
        findViewById(R.id.add_bloodpressure_return).setOnClickListener(this);
    }

    /**
     * Builds one map per phase label under the key "enverment"; list position equals the phase
     * index saved later.
     */
    private void initData() {
        meumList = new ArrayList<>();
        String[] enverment = new String[]{"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前",
                "晚餐后", "饭前", "饭后", "非禁食", "禁食", "睡前", "忽略"};
        for (int i = 0; i < enverment.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("enverment", enverment[i]);
            meumList.add(map);
        }
    }

    private void initRuler() {
        ruler_view.initdata(presuger);
        tv_Presuger.setText("" + presuger);
    }

    private void initGridView() {
        gridviewAdapter = new GridviewAdapter(meumList, this);
        gridview.setAdapter(gridviewAdapter);
        setListViewHeightBasedOnChildren(gridview);
        // Highlights the default phase before any tap.
        gridviewAdapter.setSeclection(enveryment);
        gridviewAdapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position so upLoadBloodGlucoseData sends the current
                // selection.
                enveryment = position;
                gridviewAdapter.setSeclection(position);
                gridviewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sizes the grid to show all rows without scrolling, measuring item 0 as the row height for
     * every row.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        if (listView == null)
            return;
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        View listItem = listAdapter.getView(0, null, listView);
        int coulmeHeight;
        // Measuring with zero specs lets the item report its natural height before it is attached.
        listItem.measure(0, 0); // measure child view
        coulmeHeight = listItem.getMeasuredHeight(); // get child view height

        // Assumes four columns: the row count is the item count divided by 4, rounded up.
        int count_temp = listAdapter.getCount() % 4;
        int count;
        if (count_temp == 0) {
            count = listAdapter.getCount() / 4;
        } else {
            count = listAdapter.getCount() / 4 + 1;
        }

        int totalHeight = count * coulmeHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds spacing only between rows; with 12 items that gives 3 rows, so the height is 3 row
        // heights plus 2 spacings.
        params.height = totalHeight + listView.getVerticalSpacing() * (count - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bloodpressure_return:
                finish();
                break;
            case R.id.presuger:
                initWidget(tv_Presuger);
                break;
            case R.id.add_bloodpressure_testime_tv:
            case R.id.add_bloodpressure_testime:
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,
                        null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, hasTime);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = tv_testime.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // Starts the picker at the shown time when it parses, otherwise the Calendar keeps
                // the current time.
                if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are 0-based and are passed to WheelMain unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                if (hasTime) {
                    wheelMain.initDateTimePicker(year, month, day, hour, min);
                } else {
                    wheelMain.initDateTimePicker(year, month, day);
                }
                new AlertDialog.Builder(this)
                        .setTitle("选择时间")
                        .setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button copies the picked time back; cancel
                                // leaves the text as it was.
                                tv_testime.setText(wheelMain.getTime());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
            case R.id.add_bloodglucose_allblood:
                // Each branch only acts if the type changes, so tapping the already selected image
                // does nothing.
                if (type) {
                    type = false;
                    img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_select));
                    img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_unselect));
                }
                break;
            case R.id.add_bloodglucose_plasma:
                if (!type) {
                    type = true;
                    img_allblood.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_allblood_unselect));
                    img_plasma.setBackground(getResources().getDrawable(R.drawable.add_bloodglucose_plasma_select));
                }
                break;
            case R.id.add_bloodglucose_save:
                upLoadBloodGlucoseData();
                break;
            default:
                break;
        }
    }


    /**
     * Opens a wheel dialog preset from the value in textview, with tens, ones, a fixed point and
     * tenths, and writes the confirmed value back.
     */
    private void initWidget(final TextView textview) {
        float suger = Float.parseFloat(textview.getText().toString());
        int shi_int = (int) suger / 10;
        int ge_int = (int) (suger % 10);
        // Splits the float into digits; for 8.0, shi_int is 0, ge_int is 8 and xiao_int is 0.
        int xiao_int = (int) (suger * 10 % 10);
        View dayview = LayoutInflater.from(this).inflate(R.layout.view_buydurg_orderoption_day,
                null);
        final WheelView wv_shi = (WheelView) dayview.findViewById(R.id.country);
        wv_shi.TEXT_SIZE = DensityUtil.dip2px(20);
        final WheelView wv_ge = (WheelView) dayview.findViewById(R.id.city);
        wv_ge.TEXT_SIZE = DensityUtil.dip2px(20);
        final WheelView wv_point = (WheelView) dayview.findViewById(R.id.point);
        wv_point.TEXT_SIZE = DensityUtil.dip2px(20);
        final WheelView wv_xiao = (WheelView) dayview.findViewById(R.id.dom);
        wv_xiao.TEXT_SIZE = DensityUtil.dip2px(20);
        wv_shi.setAdapter(new ArrayWheelAdapter<>(shi));
        wv_point.setAdapter(new ArrayWheelAdapter<>(new String[]{"."}));
        // Tens 0 uses ge_1, tens 1 allows any ones digit, and tens 2 forces 20.0 by giving both
        // lower wheels only "0".
        if (shi_int == 0) {
            wv_ge.setAdapter(new ArrayWheelAdapter<>(ge_1));
            wv_xiao.setAdapter(new ArrayWheelAdapter<>(xiao));
            wv_shi.setCurrentItem(0);
            // ge_1 starts at "4", so ones digit 8 is at index 4.
            wv_ge.setCurrentItem(ge_int - 4);
            wv_xiao.setCurrentItem(xiao_int);
        } else if (shi_int == 1) {
            wv_ge.setAdapter(new ArrayWheelAdapter<>(ge));
            wv_xiao.setAdapter(new ArrayWheelAdapter<>(xiao));
            wv_shi.setCurrentItem(1);
            wv_ge.setCurrentItem(ge_int);
            wv_xiao.setCurrentItem(xiao_int);
        } else {
            wv_ge.setAdapter(new ArrayWheelAdapter<>(ling));
            wv_xiao.setAdapter(new ArrayWheelAdapter<>(ling));
            wv_shi.setCurrentItem(2);
            wv_ge.setCurrentItem(ge_int);
            wv_xiao.setCurrentItem(xiao_int);
        }
        // Swapping the tens wheel rebuilds the lower wheels so they only offer digits valid for
        // the new tens.
        wv_shi.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (newValue == 2) {
                    wv_ge.setAdapter(new ArrayWheelAdapter<>(ling));
                    wv_ge.setCurrentItem(0);
                    wv_xiao.setAdapter(new ArrayWheelAdapter<>(ling));
                    wv_xiao.setCurrentItem(0);
                } else if (newValue == 0) {
                    wv_ge.setAdapter(new ArrayWheelAdapter<>(ge_1));
                    wv_ge.setCurrentItem(0);
                    wv_xiao.setAdapter(new ArrayWheelAdapter<>(xiao));
                    wv_xiao.setCurrentItem(0);
                } else {
                    wv_ge.setAdapter(new ArrayWheelAdapter<>(ge));
                    wv_xiao.setAdapter(new ArrayWheelAdapter<>(xiao));
                }
            }
        });
        new AlertDialog.Builder(this)
                .setTitle("输入血糖")
                .setView(dayview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String result;
                        // With tens 0 the ones index is shifted by 4 to undo the ge_1 offset and
                        // the leading zero is dropped, so indexes 0, 4 and 3 give "8.3"; otherwise
                        // tens 1 with 3 and 5 gives "13.5".
                        if (wv_shi.getCurrentItem() == 0) {
                            result = (wv_ge.getCurrentItem() + 4) + "."
                                    + wv_xiao.getCurrentItem();
                        } else {
                            result = wv_shi.getCurrentItem()
                                    + "" + wv_ge.getCurrentItem() + "."
                                    + wv_xiao.getCurrentItem();
                        }

                        // The dialog turns the value red from 10 upwards, while msgPreSuger uses
                        // 12 for ruler changes.
                        if (Float.parseFloat(result) >= 10) {
                            textview.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            textview.setTextColor(getResources().getColor(R.color.add_glucose_showvalue));
                        }
                        textview.setText(result);
                        // Only the value view also moves the ruler, keeping both displays on the
                        // same number.
                        if (textview.getId() == R.id.presuger) {
                            presuger = Float.parseFloat(result);
                            ruler_view.initdata(presuger);
                            ruler_view.invalidate();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    @Override
    public void msgAfterSuger(double aftersuger) {

    }

    /**
     * Called when the ruler moves; it shows the value and turns it red at 12.0 or above.
     */
    @Override
    public void msgPreSuger(double presuger) {
        tv_Presuger.setText("" + presuger);
        if (presuger >= 12.0) {
            tv_Presuger.setTextColor(Color.RED);
        } else {
            tv_Presuger.setTextColor(getResources().getColor(R.color.add_glucose_showvalue));
        }
    }

    /**
     * Reads every field from the screen at save time, so the saved data matches what is shown.
     */
    private void upLoadBloodGlucoseData() {
        // Empty message 0 is sent before the request and message 1 in onError and onSuccess.
        MyHandler.getInstance().sendEmptyMessage(0);
        BloodGlucose bloodGlucose = new BloodGlucose();
        bloodGlucose.setValue(tv_Presuger.getText().toString());
        // The phase goes out as a position in the label list, not as its text.
        bloodGlucose.setCheckPhase(enveryment);
        if (type) {
            bloodGlucose.setType("p");
        } else {
            bloodGlucose.setType("wb");
        }
        // The check time is converted from the displayed text by DateFormate, using the same text
        // the picker wrote.
        bloodGlucose.setCheckTime(DateFormate.getInstance().String2TS(tv_testime.getText().toString()));
        // Sets this activity as the HTTP singleton's callback before sending, so the reply reaches
        // onSuccess or onError here.
        com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().setHttpInterface(this);
        Gson gson = new Gson();
        com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().sendBloodGlucoseData(gson.toJson(bloodGlucose));
    }

    @Override
    public void onCancelled() {

    }

    /**
     * On failure the screen stays open with the entered values, so the user can save again.
     */
    @Override
    public void onError(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(String result, int type) {
        // The server reply is stored locally before the screen closes. A failed upload ends the
        // progress dialog and leaves the screen open.
        BloodGlucose_Data.getInstance().addBloodglucose(result);
        MyHandler.getInstance().sendEmptyMessage(1);
        finish();
    }
}
