package com.pribelor.magics.activity;

/**
 * The {"ok": true|false} answer of a request that only reports whether it was done.
 */
class Result {
	private boolean ok;

	boolean isOk() {
		return ok;
	}
}
