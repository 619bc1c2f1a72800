/*
 * Shows the health club home screen: three switchable tabs, each with its own list, above an image
 * carousel with a row of dot indicators. Data loads as a fixed chain of four requests through the
 * http HealthClub object, with this activity as its callback. onSuccess reads the author field to
 * learn which request finished, stores the parsed list, and starts the next request, in the order
 * baike, chengjiu, tiyan, pic. After the last reply, a message to the local handler builds the
 * carousel and gives every list to its adapter. Tab clicks only change colours and which list is
 * visible; they never reload data.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.carousel.ImgAdapter;
import com.mimero.healthrecord.carousel.MyGallery;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.model.HealthClub;
import com.mimero.healthrecord.servicelayer.database.HealthClub_Data;
import com.mimero.healthrecord.view.MyHandler;
import com.mimero.healthrecord.view.usercenter.History_HealthClub;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 功能描述：健康俱乐部首页
 */
public class HealthClubIndex extends Activity implements View.OnClickListener, HttpInterface {
    /** 轮播图控件 */
    private MyGallery gallery;
    /** 已选择图片位置 */
    private int preSelImgIndex = 0;

    /** 图片容器 */
    private ArrayList<ImageView> portImg;

    /**
     * Receives one dot ImageView per carousel item from InitFocusIndicatorContainer, added in list
     * order, so child i of this container is also portImg index i.
     */
    private LinearLayout ll_focus_indicator_container = null;

    // 知识库
    private RelativeLayout rel_usercenter_healthclub_knowladge;
    // 历史战绩
    private RelativeLayout rel_usercenter_healthclub_honer;
    // 在线体验
    private RelativeLayout rel_usercenter_healthclub_test;

    // 知识库
    private TextView tv_usercenter_healthclub_knowladge;
    // 历史战绩
    private TextView tv_usercenter_healthclub_honer;
    // 在线体验
    private TextView tv_usercenter_healthclub_test;

    // 知识库
    private ListView usercenter_healthclub_knowladge_list;
    // 历史战绩
    private ListView usercenter_healthclub_honer_list;
    // 在线体验
    private ListView usercenter_healthclub_test_list;

    /**
     * One list per category, filled in onSuccess. Each is replaced by a new list object from
     * HealthClub_Data rather than filled in place, so an adapter sees the new data only after the
     * handler gives the list to it again.
     */
    private List<HealthClub> healthClubList_baike;
    private List<HealthClub> healthClubList_chengjiu;
    private List<HealthClub> healthClubList_tiyan;
    private List<HealthClub> healthClubList_pic;

    /**
     * Adapters for the knowledge, honer and test tabs, plus one for the carousel list; initData
     * binds only the first three to ListViews.
     */
    private History_HealthClub historyHealthClub_knowladge;
    private History_HealthClub historyHealthClub_honer;
    private History_HealthClub historyHealthClub_test;
    private History_HealthClub historyHealthClub_pic;

    private  ArrayList<Drawable> imgList;
    /**
     * Category of the request in flight. getHealthData sets it just before sending, and onSuccess
     * compares it to choose which list the reply fills and which request comes next.
     */
    private String author = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_healthclub_index);
        // Registers this activity with the shared MyHandler before initData sends it message 0.
        MyHandler.getInstance().initContext(this);
        initView();
        // Must run after initView because it styles the views found there; it makes the knowledge
        // tab the one shown first.
        changeLeft();
        initData();
    }

    private void initView() {
        gallery = (MyGallery) findViewById(R.id.gallery);
        ll_focus_indicator_container = (LinearLayout) this.findViewById(R.id.ll_focus_indicator_container);

        rel_usercenter_healthclub_knowladge = (RelativeLayout) findViewById(R.id.usercenter_healthclub_knowladge);
        rel_usercenter_healthclub_knowladge.setOnClickListener(this);
        rel_usercenter_healthclub_honer = (RelativeLayout) findViewById(R.id.usercenter_healthclub_honer);
        rel_usercenter_healthclub_honer.setOnClickListener(this);
        rel_usercenter_healthclub_test = (RelativeLayout) findViewById(R.id.usercenter_healthclub_test);
        rel_usercenter_healthclub_test.setOnClickListener(this);

        tv_usercenter_healthclub_knowladge = (TextView) findViewById(R.id.tv_usercenter_healthclub_knowladge);
        tv_usercenter_healthclub_honer = (TextView) findViewById(R.id.tv_usercenter_healthclub_honer);
        tv_usercenter_healthclub_test = (TextView) findViewById(R.id.tv_usercenter_healthclub_test);

        usercenter_healthclub_knowladge_list = (ListView) findViewById(R.id.usercenter_healthclub_knowladge_list);
        usercenter_healthclub_honer_list = (ListView) findViewById(R.id.usercenter_healthclub_honer_list);
        usercenter_healthclub_test_list = (ListView) findViewById(R.id.usercenter_healthclub_test_list);

        findViewById(R.id.healthclub_return).setOnClickListener(this);
    }

    /**
     * Binds each tab adapter to a new empty list so the ListViews can draw before any data
     * arrives, then starts the loading chain.
     */
    private void initData() {

        healthClubList_baike = new ArrayList<>();
        healthClubList_chengjiu = new ArrayList<>();
        healthClubList_tiyan = new ArrayList<>();

        historyHealthClub_knowladge = new History_HealthClub(this);
        historyHealthClub_knowladge.setHealthClubList(healthClubList_baike);

        historyHealthClub_honer = new History_HealthClub(this);
        historyHealthClub_honer.setHealthClubList(healthClubList_chengjiu);

        historyHealthClub_test = new History_HealthClub(this);
        historyHealthClub_test.setHealthClubList(healthClubList_tiyan);

        historyHealthClub_pic = new History_HealthClub(this);

        usercenter_healthclub_knowladge_list.setAdapter(historyHealthClub_knowladge);
        usercenter_healthclub_honer_list.setAdapter(historyHealthClub_honer);
        usercenter_healthclub_test_list.setAdapter(historyHealthClub_test);

        // Message 0 to the shared MyHandler comes before the first request and message 1 after the
        // last list is shown or after a request fails; the two are sent as a pair around the
        // loading chain.
        MyHandler.getInstance().sendEmptyMessage(0);
        // Only the first category is requested here; onSuccess starts each later one when the
        // previous reply comes in.
        getHealthData("baike");
    }

    /** 初始化轮播图容器 */
    private void InitFocusIndicatorContainer() {
        // 根据轮播图数量添加ImageView控件
        portImg = new ArrayList<>();
        // Reads healthClubList_pic, so this must run only after the pic reply. With three pictures
        // it adds dots with ids 0, 1 and 2, each 24 by 24 pixels with 5 pixels of padding, all
        // showing the unselected image.
        for (int i = 0; i < healthClubList_pic.size(); i++) {
            ImageView indicator = new ImageView(this);
            indicator.setId(i);

            indicator.setScaleType(ImageView.ScaleType.FIT_XY);

            indicator.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
            indicator.setPadding(5, 5, 5, 5);

            indicator.setImageResource(R.drawable.ic_focus);

            portImg.add(indicator);
            ll_focus_indicator_container.addView(indicator);

        }
    }

    /** 获取轮播图信息 */
    private void getPic() {
        // The dots are built before the adapter is set, so portImg is already filled when a
        // selection callback reads it.
        InitFocusIndicatorContainer();
        // 设置轮播图控件的数据处理器
        gallery.setAdapter(new ImgAdapter(this, healthClubList_pic));
        // 设置可接受焦点
        gallery.setFocusable(true);
        // 当选中位置改变后
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * @param selIndex 被选中位置(此处不是图片标记，图片标记可用 % 计算得出，从0开始)
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
                LogUtil.e("selIndex=" + selIndex);
                LogUtil.e("id=" + id);

                // Maps the gallery position to a dot: with 3 pictures, position 7 gives 7 % 3 = 1,
                // the second dot.
                int i = selIndex % healthClubList_pic.size();

                // Clears the previously highlighted dot before highlighting the new one.
                // preSelImgIndex starts at 0, so the first call resets dot 0.
                portImg.get(preSelImgIndex).setImageResource(R.drawable.ic_focus);
                portImg.get(i).setImageResource(R.drawable.ic_focus_select);

                preSelImgIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Registers the callback and sets author before sending, because onSuccess depends on both.
     * Each call also sends message 0 to MyHandler.
     */
    private void getHealthData(String author_temp) {
        MyHandler.getInstance().sendEmptyMessage(0);
        com.mimero.healthrecord.servicelayer.http.HealthClub.getInstance().setHttpInterface(this);
        this.author = author_temp;
        com.mimero.healthrecord.servicelayer.http.HealthClub.getInstance().getHealthClubAllData(this.author);
    }

    /**
     * Marks the knowledge tab selected and the other two unselected, and shows only the knowledge
     * list. changeMiddle and changeRight do the same for the other tabs, so after any of the three
     * calls exactly one tab is highlighted and one list is visible.
     */
    private void changeLeft() {
        // 设置背景颜色
        rel_usercenter_healthclub_knowladge.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_select));

        // 设置字体颜色
        tv_usercenter_healthclub_knowladge.setTextColor(getResources().getColor(R.color.usercenter_healthclub_select));

        // 设置背景颜色
        rel_usercenter_healthclub_honer.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_honer.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        // 设置背景颜色
        rel_usercenter_healthclub_test.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_test.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        usercenter_healthclub_knowladge_list.setVisibility(View.VISIBLE);
        usercenter_healthclub_honer_list.setVisibility(View.GONE);
        usercenter_healthclub_test_list.setVisibility(View.GONE);
    }

    /**
     * Same pattern, with the honer tab selected and only its list shown.
     */
    private void changeMiddle() {
        // 设置背景颜色
        rel_usercenter_healthclub_knowladge.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_knowladge.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        // 设置背景颜色
        rel_usercenter_healthclub_honer.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_select));

        // 设置字体颜色
        tv_usercenter_healthclub_honer.setTextColor(getResources().getColor(R.color.usercenter_healthclub_select));

        // 设置背景颜色
        rel_usercenter_healthclub_test.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_test.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        usercenter_healthclub_knowladge_list.setVisibility(View.GONE);
        usercenter_healthclub_honer_list.setVisibility(View.VISIBLE);
        usercenter_healthclub_test_list.setVisibility(View.GONE);
    }

    /**
     * Same pattern, with the test tab selected and only its list shown.
     */
    private void changeRight() {
        // 设置背景颜色
        rel_usercenter_healthclub_knowladge.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_knowladge.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        // 设置背景颜色
        rel_usercenter_healthclub_honer.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_unselect));

        // 设置字体颜色
        tv_usercenter_healthclub_honer.setTextColor(getResources().getColor(R.color.usercenter_healthclub_unselect));

        // 设置背景颜色
        rel_usercenter_healthclub_test.setBackground(getResources().getDrawable(R.drawable.usercenter_healthclub_select));

        // 设置字体颜色
        tv_usercenter_healthclub_test.setTextColor(getResources().getColor(R.color.usercenter_healthclub_select));

        usercenter_healthclub_knowladge_list.setVisibility(View.GONE);
        usercenter_healthclub_honer_list.setVisibility(View.GONE);
        usercenter_healthclub_test_list.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String result, int type) {
        LogUtil.e("健康俱乐部RESULT=" + result);

        // Each branch stores the reply in the list for the category just fetched and requests the
        // next one. For example, a reply while author is "chengjiu" fills healthClubList_chengjiu
        // and then requests "tiyan". The type argument is not read.
        if (this.author.equals("baike")) {
            healthClubList_baike = HealthClub_Data.getInstance().getHealthClub(result);
            getHealthData("chengjiu");
        } else if (this.author.equals("chengjiu")) {
            healthClubList_chengjiu = HealthClub_Data.getInstance().getHealthClub(result);
            getHealthData("tiyan");
        } else if (this.author.equals("tiyan")) {
            healthClubList_tiyan = HealthClub_Data.getInstance().getHealthClub(result);
            getHealthData("pic");
        } else {
            healthClubList_pic = HealthClub_Data.getInstance().getHealthClub(result);
            MyHandler.getInstance().sendEmptyMessage(1);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * On failure the chain stops at the failed category and no further request is sent. The
     * handler is never asked to refresh, so the adapters keep the empty lists from initData.
     */
    @Override
    public void onError(Throwable ex) {
        MyHandler.getInstance().sendEmptyMessage(1);
    }

    /**
     * A cancelled request sends no message and starts no further request.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * The three tab clicks switch only styling and visibility; the return button closes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.usercenter_healthclub_knowladge:
            changeLeft();
            break;
        case R.id.usercenter_healthclub_honer:
            changeMiddle();
            break;
        case R.id.usercenter_healthclub_test:
            changeRight();
            break;
        case R.id.healthclub_return:
            this.finish();
            break;
        default:
            break;

        }
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built the activity; only what 0 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 0:
                getPic();
                // setHealthClubList must come before notifyDataSetChanged: onSuccess replaced the
                // list objects, and until this call each adapter still holds its empty list from
                // initData.
                historyHealthClub_knowladge.setHealthClubList(healthClubList_baike);
                historyHealthClub_knowladge.notifyDataSetChanged();
                historyHealthClub_honer.setHealthClubList(healthClubList_chengjiu);
                historyHealthClub_honer.notifyDataSetChanged();
                historyHealthClub_test.setHealthClubList(healthClubList_tiyan);
                historyHealthClub_test.notifyDataSetChanged();

                historyHealthClub_pic.setHealthClubList(healthClubList_pic);

                // Sends MyHandler message 1 once the carousel and adapters have been set up.
                MyHandler.getInstance().sendEmptyMessage(1);
                break;

            default:
                break;

            }

        }

    };
}
