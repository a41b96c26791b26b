/*
 * Captures the generic type List<PraiseListBean> so that Gson can parse a JSON array into that
 * list; the task reference is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PraiseListBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PraiseListTypeToken extends TypeToken<List<PraiseListBean>> {
	final CirclePraiseUpdateTask task;
	
	PraiseListTypeToken(CirclePraiseUpdateTask paramCirclePraiseUpdateTask){
		this.task = paramCirclePraiseUpdateTask;
	}
}
