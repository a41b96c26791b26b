package com.pribelor.magics.camera;

/*
    Drawable Resources
 */
public final class R$drawable {
    public static final int bar_dn = 0x7f020033;
    public static final int bar_up = 0x7f020034;
    public static final int bg_bar = 0x7f020035;
    public static final int camera_onboarding_tooltip_triangle_purple = 0x7f020043;
    public static final int focus_crosshair = 0x7f020081;
    /**
     * This has a different value from R$mipmap.ic_launcher. The class used decides which resource
     * loads.
     */
    public static final int ic_launcher = 0x7f0200d6;
    public static final int thumb_bar = 0x7f020230;
}
