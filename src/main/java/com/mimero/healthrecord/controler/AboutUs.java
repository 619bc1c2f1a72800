/*
 * Shows the static about screen, and its single return button closes the activity.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mimero.healthrecord.R;

/**
 * 关于我们
 */
public class AboutUs extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_aboutus);
		// Only the return button is registered, so onClick does not need to check which view was
		// tapped.
		findViewById(R.id.aboutus_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
