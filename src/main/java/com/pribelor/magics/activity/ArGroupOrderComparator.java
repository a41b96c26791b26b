package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ArGroupBean;

import java.util.Comparator;

class ArGroupOrderComparator implements Comparator<ArGroupBean> {
	final ArGroupLoadTask task;

	ArGroupOrderComparator(ArGroupLoadTask task) {
		this.task = task;
	}

	@Override
	public int compare(ArGroupBean ig1, ArGroupBean ig2) {
		// Newest first. With ig2 at 3000 and ig1 at 1000 the result is positive, so ig1 sorts after
		// ig2.
		return Long.compare(ig2.getOrderTime(), ig1.getOrderTime());
	}
}
