package com.dratatec.basic.adapter;

/**
 * An adapter whose rows come from a data list that can be emptied.
 */
public interface DataAdapter<T> {

	void clearData();

	void notifyDataSetChanged();
}
