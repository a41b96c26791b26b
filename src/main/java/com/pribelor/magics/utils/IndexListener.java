package com.pribelor.magics.utils;

/**
 * 位置改变时的回调
 */
public interface IndexListener {

	/**
	 * 位置改变时的回调
	 */
    void onIndexChanged(int index);

}
