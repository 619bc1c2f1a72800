/*
 * Carries a list of Weight entries, held as bodyfigureList, with a lastSentTime value through
 * getters and setters. toString prints both fields, and the setter keeps the caller's list
 * reference as given.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.Weight;

import java.util.List;

public class Dto_Weight {
	private Long lastSentTime;
	private List<Weight> bodyfigureList;
	public String toString(){
		return "Dto_Weight{bodyfigureList="+bodyfigureList+", lastSentTime="+lastSentTime+"}";
	}
	public List<Weight> getBodyfigureList() {
		return bodyfigureList;
	}
	public void setBodyfigureList(List<Weight> bodyfigureList) {
		this.bodyfigureList = bodyfigureList;
	}
	public Long getLastSentTime() {
		return lastSentTime;
	}
	public void setLastSentTime(Long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
	
}
