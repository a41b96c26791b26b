/*
 * Plain holder for a camera's parameters, orientation, zoom and exposure ranges, facing, flash
 * modes, and preview view size and top margin.
 */
package com.pribelor.magics.camera;

import android.hardware.Camera;

class CamParam {
	public Camera.Parameters params;
	
	public int rotation;
	public int orientation;
	
	public float zoom;
	public float maxZoom;
	public float expo;
	public float maxExpo;
	public float minExpo;

	public int facing;
	
	public String[] flashModes;
	public String flashMode;
	
	public int viewWidth;
	public int viewHeight;
	public int viewTopMargin;
}
