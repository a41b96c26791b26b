package com.pribelor.magics.utils;

/**
 * 进度回调
 */
public interface ProgressListener {

	/**
	 * 进度回调
	 * 
	 * @param progress
	 *            当前进度
	 */
	public void onProgress(int progress);
	
	
	public void onFinish();

	/**
	 * A slide to another item has begun.
	 */
	default void onSlideStart() {
	}

}
