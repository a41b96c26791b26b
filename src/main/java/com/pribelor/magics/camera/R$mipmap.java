package com.pribelor.magics.camera;

/*
    Mipmap Resources	
*/
public final class R$mipmap {
	public static final int aa_camera_flash_off_visual_button = 0x7f030000;

	public static final int aa_camera_flash_on_visual_button = 0x7f030001;
	public static final int aa_camera_switch_button = 0x7f030002;
	public static final int aa_gemini_off = 0x7f030003;
	public static final int aa_gemini_on = 0x7f030004;
	public static final int aa_picok = 0x7f030005;
	public static final int aa_picok_down = 0x7f030006;
	public static final int aa_snap_preview_x = 0x7f030007;
	public static final int aa_takeagain = 0x7f030008;
	public static final int aa_takeagain_down = 0x7f030009;

	public static final int ar_obj_del = 0x7f03000a;
	public static final int ar_obj_rot = 0x7f03000b;

	public static final int chat_circle = 0x7f03000c;
	/**
	 * This is a different resource from R$drawable.ic_launcher, because the values differ.
	 * Referencing the wrong class silently picks the other image.
	 */
	public static final int ic_launcher = 0x7f03000d;
	public static final int seekbar_normal = 0x7f03000e;
	public static final int seekbar_pressed = 0x7f03000f;
	public static final int seekbar_selected = 0x7f030010;
	public static final int thumb_dn = 0x7f030011;
	public static final int thumb_up = 0x7f030012;
}
