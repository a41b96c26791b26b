/*
 * Sub-interface of OnRefreshListener that redeclares the same onRefresh method.
 */
package com.pribelor.magics.view;

public interface OnRefreshCallback extends OnRefreshListener {
	
	void onRefresh();
	
}
