/*
 * Contract for a subject that keeps BloodSugerMsgObserver instances and broadcasts presuger and
 * aftersuger values to each of them.
 */
package com.mimero.healthrecord.observer.suger;

/**
 * 逻辑对象,负责具体业务逻辑处理工作
 * 
 */
public interface BloodSugerMsgSubject {
	/**
	 * 添加一个观察者
	 * 
	 */
	public abstract void attach(BloodSugerMsgObserver obs);

	/**
	 * 给定一个观察者，负责删除
	 */
	public abstract void detach(BloodSugerMsgObserver obs);

	/**
	 * 通知观察者更新消息
	 */
	public abstract void notifyObserverPreSuger(double presuger);

	public void notifyObserverAfterSuger(double aftersuger);
}
