package com.pribelor.magics.view;

/**
 * Told when a StandardDialog has finished hiding.
 */
public interface CompletionListener {

	void onComplete();

}
