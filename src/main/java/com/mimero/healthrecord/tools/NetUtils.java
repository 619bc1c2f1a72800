package com.mimero.healthrecord.tools;

import android.os.Environment;

/**
 * Network file helpers. FILE_PATH is the folder where photos are written before upload and
 * where downloaded photos are kept, as FILE_PATH + id + ".png".
 */
public class NetUtils {

	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/HealthRecordImage/";
}
