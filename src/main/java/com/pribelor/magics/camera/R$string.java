package com.pribelor.magics.camera;

/*
    String Resources	
*/
public final class R$string {
    /**
     * These are ids, not text; resolve them with getString before showing them.
     */
    public static final int action_settings = 0x7f0b000a;
    public static final int app_name = 0x7f0b001e;
    public static final int camera_openfailed = 0x7f0b005b;
    public static final int camera_processingdata = 0x7f0b005c;
    public static final int camera_takemedia_outoftime = 0x7f0b005d;
    public static final int camera_takemediafailed = 0x7f0b005e;
    public static final int camera_takepicfailed = 0x7f0b005f;
    public static final int hello_world = 0x7f0b012b;
    public static final int title_activity_camera = 0x7f0b02df;
}
