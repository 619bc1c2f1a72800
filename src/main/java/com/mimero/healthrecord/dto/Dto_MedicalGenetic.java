/*
 * Pairs a list of MedicalGenetic items with a boxed lastSentTime, which stays null until set. The
 * setters store the references unchanged, and toString prints both fields.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.MedicalGenetic;

import java.util.List;

public class Dto_MedicalGenetic {
	private Long lastSentTime;
	
	private List<MedicalGenetic> items;

	@Override
	public String toString(){
		return "Dto_MedicalGenetic{items="+items+", lastSentTime="+lastSentTime+"}";
	}
	
	public Long getLastSentTime() {
		return lastSentTime;
	}

	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	public List<MedicalGenetic> getItems() {
		return items;
	}

	public void setItems(List<MedicalGenetic> items) {
		this.items = items;
	}

}
