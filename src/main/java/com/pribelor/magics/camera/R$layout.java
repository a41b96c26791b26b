package com.pribelor.magics.camera;

/*
    Layout Resources	
*/
public final class R$layout {
    /**
     * The panel ids looked up after inflating this layout must exist in it.
     */
    public static final int activity_camera_demo = 0x7f040009;
    public static final int activity_main = 0x7f040022;

}
