/*
 * Runnable that CircleHistoryView.setIntent posts one second later; it reloads history from the
 * database and redisplays it.
 */
package com.pribelor.magics.activity;

class CircleListLoader implements Runnable {
	final CircleHistoryView circleView;

	CircleListLoader(CircleHistoryView circleView) {
		super();
		this.circleView = circleView;
	}

	@Override
	public void run() {
		this.circleView.showCircleList(this.circleView.loadCircleHistory());
	}
}
