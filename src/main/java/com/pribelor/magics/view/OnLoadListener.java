package com.pribelor.magics.view;

public interface OnLoadListener {

	void onLoad();

}
