package com.pribelor.magics.camera;

/*
    View ID Resources	
*/
public final class R$id {
	/**
	 * findViewById returns null when the current layout lacks the id. BasePanel.bindClick skips
	 * such views silently, so a wrong id produces no error.
	 */
	public static final int SecondaryProgress = 0x7f0a0257;
	public static final int background = 0x7f0a0256;
	public static final int progress = 0x7f0a0166;
	public static final int seekBar = 0x7f0a0072;
	public static final int btnTakeagain = 0x7f0a008f;

	public static final int glviewFrameLayout = 0x7f0a0087;
	public static final int myGLSurfaceView = 0x7f0a0088;
	public static final int picok = 0x7f0a0089;

	public static final int arCtrlPanel = 0x7f0a0090;

	public static final int btnArDel = 0x7f0a0091;

	public static final int btnArRot = 0x7f0a0092;
	public static final int btnclose = 0x7f0a008b;
	public static final int btnGenimi = 0x7f0a008c;
	public static final int btnFlash = 0x7f0a008d;
	public static final int switchCameraBtn = 0x7f0a008e;
	public static final int takeShotBtn = 0x7f0a008a;
}
