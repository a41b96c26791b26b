package com.pribelor.magics.view;

public interface OffsetListener {

	void onOffsetChanged(int value);

}
