package com.pribelor.magics.camera;

public final class R$anim {
    /**
     * These static final ids are copied into callers, so changing one needs a full rebuild.
     */
    public static final int camera_finish_anim_in = 0x7f050002;
    public static final int camera_finish_anim_out = 0x7f050003;
}
