/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * com.nostra13.universalimageloader.core.DisplayImageOptions: wraps the real options.
 */
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {
    final DisplayImageOptions options;

    d_2(DisplayImageOptions options) {
        this.options = options;
    }
}
