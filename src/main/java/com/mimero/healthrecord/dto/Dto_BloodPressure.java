/*
 * Pairs a list of BloodPressure entries, held as bloodpressureList, with a lastSentTime value
 * through getters and setters. The setters keep the references unchanged, and toString prints both
 * fields, showing null for either when unset.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.BloodPressure;

import java.util.List;

public class Dto_BloodPressure {
	private Long lastSentTime;
	private List<BloodPressure> bloodpressureList;
	public String toString(){
		return "Dto_BloodPressure{bloodpressureList="+bloodpressureList+", lastSentTime="+lastSentTime+"}";
	}
	public List<BloodPressure> getBloodpressureList() {
		return bloodpressureList;
	}
	public void setBloodpressureList(List<BloodPressure> bloodpressureList) {
		this.bloodpressureList = bloodpressureList;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	

}
