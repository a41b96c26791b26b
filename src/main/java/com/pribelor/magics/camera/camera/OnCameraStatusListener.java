package com.pribelor.magics.camera.camera;

/**
 * 
 * 功能描述：相机状态回调监听器
 * 
 */
public interface OnCameraStatusListener {

	/** 相机停止工作 */
	public void onCameraStopped(byte[] bytes);

	/**
	 * 自动对焦
	 */
	public void onAutoFocus(boolean success);

}
