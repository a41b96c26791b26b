/*
 * Holds one camera's id, handle, parameter sets and window size.
 */
package com.pribelor.magics.camera;

import android.hardware.Camera;

public class CamInfo {
	public CamParam[] params;
	
	public int cameraId;
	public Camera camera;
	
	public int winWidth;
	public int winHeight;
}
