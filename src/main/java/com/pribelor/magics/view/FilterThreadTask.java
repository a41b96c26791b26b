/*
 * Generates the PreviewFilterView filter for one index, taken from the first execute parameter,
 * and logs that index at error level first.
 */
package com.pribelor.magics.view;

import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.PoolTask;

class FilterThreadTask extends PoolTask{
	final PreviewFilterView filterView;

	FilterThreadTask(PreviewFilterView filterView, Object... paramters){
		super(paramters);
		this.filterView = filterView;
	}

	@Override
	public void execute(Object... paramters)
	{
		// The first parameter must be an Integer, or this cast throws.
		int index = (Integer)paramters[0];
		Logger.error(" taskThreadToMultiService = " + index);
		filterView.generateFilter(index);
	}
}
