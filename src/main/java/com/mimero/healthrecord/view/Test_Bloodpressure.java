/*
 * Layout that inflates view_test_bloodpressure into itself. The context must be an Activity,
 * otherwise the cast throws ClassCastException.
 */
package com.mimero.healthrecord.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.mimero.healthrecord.R;

/**
 * 血压测试视图
 *
 */

public class Test_Bloodpressure extends RelativeLayout {

    public Test_Bloodpressure(Context context) {
        super(context);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_test_bloodpressure, this);
    }
}
