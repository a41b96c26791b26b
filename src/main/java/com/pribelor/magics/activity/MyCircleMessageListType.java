/*
 * Gives Gson the generic type List<MyCircleMessageItemBean>, which a plain class literal cannot
 * carry.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class MyCircleMessageListType extends TypeToken<List<MyCircleMessageItemBean>> {

	final MyCircleLoadTask outer;

	MyCircleMessageListType(MyCircleLoadTask outer) {
		this.outer = outer;
	}
}
