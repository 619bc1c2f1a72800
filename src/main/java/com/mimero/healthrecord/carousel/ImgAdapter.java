/*
 * Feeds the carousel: every adapter position maps onto the health-club list, and each view is an
 * ImageView whose picture xUtils loads from a photo URL built from the club's media_id. The list
 * is held, not copied, so changes to it show up on the next getView.
 */
package com.mimero.healthrecord.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mimero.healthrecord.model.HealthClub;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * 轮播图适配器：循环显示健康俱乐部图片，位置对图片数取余得到图片序号
 */
public class ImgAdapter extends BaseAdapter {
	private Context context;
	private List<HealthClub> healthClubList;
	private ImageOptions imageOptions;

	public ImgAdapter(Context context, List<HealthClub> healthClubList) {
		this.context = context;
		this.healthClubList = healthClubList;
		//图片加载设置
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.build();
	}

	@Override
	public int getCount() {
		// 有图片时近似无限，可一直循环滑动
		return healthClubList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Only reached when getCount is above zero, so the list is not empty here. With 3 clubs,
		// position 7 gives 7 % 3 = 1, the second club.
		return healthClubList.get(position % healthClubList.size());
	}

	@Override
	public long getItemId(int position) {
		// The raw position is the id, so positions that show the same club still get different
		// ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled ImageView is reused as it is. A new one gets center crop and fills the
		// gallery cell.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		HealthClub healthClub = healthClubList.get(position % healthClubList.size());
		// The picture URL is the photo base address with media_id appended, loaded with the crop
		// options built in the constructor.
		x.image().bind(imageView, HttpUrl.getInstance().getHttpUrl_getHealthClubPhoto() + healthClub.getMedia_id(),
				imageOptions);
		return imageView;
	}
}
