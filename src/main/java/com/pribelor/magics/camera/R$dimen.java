package com.pribelor.magics.camera;

/*
    Dimension Resource Files	
*/
public final class R$dimen {
    /**
     * This is a resource id, not a pixel size; resolve it through Resources.
     */
    public static final int activity_horizontal_margin = 0x7f070000;
    public static final int activity_vertical_margin = 0x7f070001;
}
