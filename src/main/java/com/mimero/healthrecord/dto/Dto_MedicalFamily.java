/*
 * Pairs a list of MedicalFamily items with a lastSentTime value through getters and setters.
 * toString prints both fields, printing null for either when it has not been set.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.MedicalFamily;

import java.util.List;

public class Dto_MedicalFamily {
	private Long lastSentTime;
	private List<MedicalFamily> items;
	public String toString(){
		return "Dto_MedicalFamily{items="+items+", lastSentTime="+lastSentTime+"}";
	}
	public List<MedicalFamily> getItems() {
		return items;
	}
	public void setItems(List<MedicalFamily> items) {
		this.items = items;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
}
