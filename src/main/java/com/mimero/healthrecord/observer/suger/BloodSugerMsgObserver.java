/*
 * Callbacks that receive presuger and aftersuger values as doubles from a blood sugar subject.
 */
package com.mimero.healthrecord.observer.suger;

/**
 * 通知观察者myActivity中相关信息做出相应的变化
 * 
 */
public interface BloodSugerMsgObserver {
	public abstract void msgPreSuger(double presuger);

	public abstract void msgAfterSuger(double aftersuger);

}
