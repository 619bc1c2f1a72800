/*
 * Pairs a list of MedicalSymptoms items with a boxed lastSentTime, which stays null until set. The
 * setters store the references unchanged, and toString prints both fields.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.MedicalSymptoms;

import java.util.List;

public class Dto_MedicalSymptoms {
	private Long lastSentTime;
	private List<MedicalSymptoms> items;
	public String toString(){
		return "Dto_MedicalSymptoms{items="+items+", lastSentTime="+lastSentTime+"}";
	}
	
	public List<MedicalSymptoms> getItems() {
		return items;
	}
	public void setItems(List<MedicalSymptoms> items) {
		this.items = items;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
	
}
