/*
 * Carries a list of BloodLipid entries, held as bloodfatList, with a lastSentTime value. The
 * setters store the references unchanged, and toString prints both fields, showing null for either
 * when unset.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.BloodLipid;

import java.util.List;

public class Dto_BloodLipid {
	private Long lastSentTime;
	private List<BloodLipid> bloodfatList;
	public String toString(){
		return "Dto_BloodLipid{bloodfatList="+bloodfatList+", lastSentTime="+lastSentTime+"}";
	}
	public List<BloodLipid> getBloodfatList() {
		return bloodfatList;
	}
	public void setBloodfatList(List<BloodLipid> bloodfatList) {
		this.bloodfatList = bloodfatList;
	}
	
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
}
