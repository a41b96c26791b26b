/*
 * Single-method callback: onSelect receives an int count from its caller.
 */
package com.pribelor.magics.view;

public interface SelectListener {

	void onSelect(int count);

}
