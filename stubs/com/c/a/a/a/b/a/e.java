/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * com.nostra13.universalimageloader.core.assist.ImageScaleType; each constant hands on to the
 * real one of the same name.
 */
package com.c.a.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum e {
    NONE(ImageScaleType.NONE),
    NONE_SAFE(ImageScaleType.NONE_SAFE),
    IN_SAMPLE_POWER_OF_2(ImageScaleType.IN_SAMPLE_POWER_OF_2),
    IN_SAMPLE_INT(ImageScaleType.IN_SAMPLE_INT),
    EXACTLY(ImageScaleType.EXACTLY),
    EXACTLY_STRETCHED(ImageScaleType.EXACTLY_STRETCHED);

    final ImageScaleType real;

    e(ImageScaleType real) {
        this.real = real;
    }

    public ImageScaleType toReal() {
        return real;
    }
}
