package com.pribelor.magics.view;

public interface ItemScrollListener {

	void onItemScrolled(int scrollX, int total, int current);

}
