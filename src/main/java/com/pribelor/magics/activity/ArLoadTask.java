/*
 * Runs ArLoadTool.loadArGroupToCatch as BaseTask background work and always returns 0, whatever
 * the load does.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.ar.ArLoadTool;
import com.dratatec.basic.BaseTask;

class ArLoadTask extends BaseTask {
	final MainActivity activity;

	ArLoadTask(MainActivity mainactivity, Object... aobj) {
		super(aobj);
		activity = mainactivity;
	}

	@Override
	public int asynchronous(Context context) {
		ArLoadTool.loadArGroupToCatch();
		return 0;
	}
}
