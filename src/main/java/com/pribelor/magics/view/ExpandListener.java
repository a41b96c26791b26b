/*
 * Interface with one callback for expanding and one for collapsing.
 */
package com.pribelor.magics.view;

public interface ExpandListener {

	void onExpand();

	void onCollapse();

}
