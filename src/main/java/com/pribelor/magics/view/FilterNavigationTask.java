/*
 * On a pool thread, generates the PreviewFilterView filter results for the up, current and next
 * indices, in that order; the constructor's parameters go to PoolTask, and execute does not read
 * its own.
 */
package com.pribelor.magics.view;

import com.dratatec.basic.util.PoolTask;

class FilterNavigationTask extends PoolTask{

	final PreviewFilterView filterView;

	FilterNavigationTask(PreviewFilterView filterView, Object... paramters){
		super(paramters);
		this.filterView = filterView;
	}


	@Override
	public void execute(Object... paramters)
	{
		//放在子线程操作
		int upIndex = filterView.getUpIndex();
		int curIndex = filterView.currentIndex;
		int toNextIndex = filterView.getNextIndex();
		filterView.generateFilter( upIndex);
		filterView.generateFilter(curIndex);
		filterView.generateFilter( toNextIndex);
	}
}
