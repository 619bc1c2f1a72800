/*
 * Carries a list of BloodGlucose entries, held as bloodsugarList, with a lastSentTime value
 * through plain getters and setters. toString prints both fields, and the setter keeps the
 * caller's list reference as given.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.BloodGlucose;

import java.util.List;

public class Dto_BloodGlucose {
	private Long lastSentTime;
	private List<BloodGlucose> bloodsugarList;
	public String toString(){
		return "Dto_BloodGlucose{bloodsugarList="+bloodsugarList+", lastSentTime="+lastSentTime+"}";
	}
	public List<BloodGlucose> getBloodsugarList() {
		return bloodsugarList;
	}
	public void setBloodsugarList(List<BloodGlucose> bloodsugarList) {
		this.bloodsugarList = bloodsugarList;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
}
