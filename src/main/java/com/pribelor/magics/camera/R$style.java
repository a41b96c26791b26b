package com.pribelor.magics.camera;

/*
    Style Resources	
*/
public final class R$style {
    /**
     * A compile-time constant, copied into callers, so changing it needs a rebuild.
     */
    public static final int AppTheme = 0x7f0c0004;
}
