package com.mimero.healthrecord.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mimero.healthrecord.R;

/**
 * 首页：血压、血糖、血脂、体重、用药五项，点击展开详情
 */
public class IndexFragment extends BaseFragment {

	@Override
	protected View initView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.view_index_new, null);
	}

	/**
	 * BaseFragment registers every click itself.
	 */
	@Override
	protected void setListener() {
	}

	/**
	 * BaseFragment reloads the latest readings on every resume.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
	}
}
