/*
 * Pairs a list of MedicalRecord items with a boxed lastSentTime through getters and setters.
 * toString prints both fields under the label Dto_MethordandUse, and the setters keep the
 * references as given.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.MedicalRecord;

import java.util.List;

public class Dto_MedicalRecord {
	private Long lastSentTime;

	private List<MedicalRecord> items;

	@Override
	public String toString(){
		return "Dto_MethordandUse{items="+items+", lastSentTime="+lastSentTime+"}";
	}
	
	public List<MedicalRecord> getItems() {
		return items;
	}
	public void setItems(List<MedicalRecord> items) {
		this.items = items;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	
}
