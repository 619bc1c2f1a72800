/*
 * Callbacks a camera subject uses to pass an Intent and request code to its observer.
 */
package com.mimero.healthrecord.observer.camera;

import android.content.Intent;

/**
 * 通知观察者myActivity中相关信息做出相应的变化
 * 
 */
public interface MsgObserver {
	public abstract void msgTakePhoto(Intent intent, int requestCode);

	public abstract void msgTakePic(Intent intent, int requestCode);

}
