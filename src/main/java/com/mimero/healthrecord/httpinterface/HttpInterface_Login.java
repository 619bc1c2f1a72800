package com.mimero.healthrecord.httpinterface;

/**
 * Results of the four syncs that run after login.
 */
public interface HttpInterface_Login {

	void OnSuccess_Pressure(String result);

	void OnSuccess_Glucose(String result);

	void OnSuccess_Lipid(String result);

	void OnSuccess_Weight(String result);
}
