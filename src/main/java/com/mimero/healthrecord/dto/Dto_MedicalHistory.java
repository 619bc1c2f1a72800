/*
 * Pairs a list of MedicalHistory items with a boxed lastSentTime, which stays null until set. The
 * setters store the references unchanged, and toString prints both fields.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.MedicalHistory;

import java.util.List;

public class Dto_MedicalHistory {
	private Long lastSentTime;
	private List<MedicalHistory> items;
	public String toString(){
		return "Dto_MedicalHistory{items="+items+", lastSentTime="+lastSentTime+"}";
	}

	public List<MedicalHistory> getItems() {
		return items;
	}

	public void setItems(List<MedicalHistory> items) {
		this.items = items;
	}

	public Long getLastSentTime() {
		return lastSentTime;
	}

	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
	
}
