/*
 * Holds at most one MsgObserver and forwards the two camera requests to it. attach clears the
 * vector before adding, so the most recently attached observer is the only one notified by
 * notifyObserverTakePhoto or notifyObserverTakePic. With none attached, notifying does nothing.
 */
package com.mimero.healthrecord.observer.camera;

import android.content.Intent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 具体主题.在观察者模式中，此对象也可以称为"观察对象/被观察对象"
 */
public class TakeSubject implements MsgSubject
      {
	// 使用vector对象
	private Vector observersVector;

	public TakeSubject()
	{
		observersVector = new Vector();
	}

	/**
	 * Iterates a shallow copy of the vector, so an observer that attaches or detaches during a
	 * callback does not disturb the loop in progress.
	 */
	public Enumeration observers()
	{
		/**
		 * 返回对象的复制
		 */
		return ((Vector) observersVector.clone()).elements();
	}

	@Override
	public void attach(MsgObserver obs)
	{
		// 只保留最新的一个观察者
		observersVector.clear();
		observersVector.add(obs);
	}

	@Override
	public void detach(MsgObserver obs)
	{
		observersVector.remove(obs);
	}

	@Override
	public void notifyObserverTakePhoto(Intent intent, int requestCode)
	{
		Enumeration myEnumeration = observers();

		while (myEnumeration.hasMoreElements())
		{
			// 得到一个观察者 update
			((MsgObserver) myEnumeration.nextElement()).msgTakePhoto(intent,
					requestCode);
		}
	}

	@Override
	public void notifyObserverTakePic(Intent intent, int requestCode)
	{
		Enumeration myEnumeration = observers();
		while(myEnumeration.hasMoreElements())
		{
			((MsgObserver) myEnumeration.nextElement()).msgTakePic(intent,requestCode);
		}
		
	}
}
