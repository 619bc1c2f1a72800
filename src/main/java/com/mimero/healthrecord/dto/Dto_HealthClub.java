/*
 * Holds an array of HealthClub items. getItems returns the array itself, and toString prints each
 * item through Arrays.toString.
 */
package com.mimero.healthrecord.dto;

import com.mimero.healthrecord.model.HealthClub;

import java.util.Arrays;

/**
 * Carries one page of health-club articles.
 */
public class Dto_HealthClub {
	private HealthClub[] items;
	public String toString(){
		return "Dto_HealthClub{items="+Arrays.toString(items)+"}";
	}
	public HealthClub[] getItems() {
		return items;
	}
}
