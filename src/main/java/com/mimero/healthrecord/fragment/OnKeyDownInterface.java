/*
 * Declares one no-argument OnKeyDown callback that returns a boolean.
 */
package com.mimero.healthrecord.fragment;

public interface OnKeyDownInterface {
	public boolean OnKeyDown();

}
