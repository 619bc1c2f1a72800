package com.mimero.healthrecord.servicelayer.http;

import com.mimero.healthrecord.servicelayer.HttpUrl;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 图片下载: keeps a copy of each server picture at NetUtils.FILE_PATH + id + ".png", where the
 * lists read it. Nobody waits for the result.
 */
public class PictureDownload {

	private static PictureDownload pictureDownload;

	private PictureDownload() {
	}

	public static PictureDownload getInstance() {
		if (pictureDownload == null) {
			pictureDownload = new PictureDownload();
		}
		return pictureDownload;
	}

	/**
	 * Records without a picture pass null or "", which are skipped.
	 */
	public void downPic(String picId) {
		if (picId == null || picId.equals("")) {
			return;
		}
		RequestParams params = new RequestParams(HttpUrl.getInstance().getHttpUrl_getPhoto() + picId);
		params.addHeader("Authorization",
				SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN));
		params.setSaveFilePath(NetUtils.FILE_PATH + picId + ".png");
		params.setAutoRename(false);
		x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e("图片下载失败 " + picId, ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

}
