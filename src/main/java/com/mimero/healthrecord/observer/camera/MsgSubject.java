/*
 * Contract for a subject that keeps MsgObserver instances and relays photo and picture requests,
 * each an Intent plus a request code, to them.
 */
package com.mimero.healthrecord.observer.camera;

import android.content.Intent;

/**
 * 逻辑对象,负责具体业务逻辑处理工作
 * 
 */
public interface MsgSubject {
	/**
	 * 添加一个观察者
	 * 
	 * @param obs
	 */
	public abstract void attach(MsgObserver obs);

	/**
	 * 给定一个观察者，负责删除
	 * 
	 * @param obs
	 */
	public abstract void detach(MsgObserver obs);

	/**
	 * 通知观察者更新消息
	 */
	public abstract void notifyObserverTakePhoto(Intent intent, int requestCode);

	public void notifyObserverTakePic(Intent intent, int requestCode);
}
