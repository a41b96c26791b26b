package com.pribelor.magics.view;

public interface RotaryTableAngleListener {

	/**
	 * Single callback carrying the new angle as a float.
	 */
	public void onAngleChanged(float angle);

}
