/*
 * Keeps a list of BloodSugerMsgObserver instances and broadcasts each presuger or aftersuger value
 * to all of them in attach order. Unlike the camera subject, attach appends without clearing, and
 * notification walks a cloned copy of the list.
 */
package com.mimero.healthrecord.observer.suger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 具体主题.在观察者模式中，此对象也可以称为"观察对象/被观察对象"
 */
public class BloodSugerSubjectBloodSuger implements BloodSugerMsgSubject {
	// 使用vector对象
	private Vector observersVector;

	public BloodSugerSubjectBloodSuger() {
		observersVector = new Vector();
	}

	public Enumeration observers() {
		/**
		 * 返回对象的复制
		 */
		return ((Vector) observersVector.clone()).elements();
	}

	@Override
	public void attach(BloodSugerMsgObserver obs) {
		// There is no duplicate check: attaching one observer twice makes it receive each value
		// twice, and a single detach then removes only one occurrence.
		observersVector.add(obs);
	}

	@Override
	public void detach(BloodSugerMsgObserver obs) {
		observersVector.remove(obs);
	}

	@Override
	public void notifyObserverPreSuger(double presuger) {
		Enumeration myEnumeration = observers();

		while (myEnumeration.hasMoreElements()) {
			// 得到一个观察者 update
			((BloodSugerMsgObserver) myEnumeration.nextElement())
					.msgPreSuger(presuger);
		}
	}

	@Override
	public void notifyObserverAfterSuger(double aftersuger) {
		Enumeration myEnumeration = observers();
		while (myEnumeration.hasMoreElements()) {
			((BloodSugerMsgObserver) myEnumeration.nextElement())
					.msgAfterSuger(aftersuger);
		}

	}
}
