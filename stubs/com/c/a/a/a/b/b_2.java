/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * com.nostra13.universalimageloader.core.assist.FailReason: wraps the real reason.
 */
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {
    final FailReason reason;

    b_2(FailReason reason) {
        this.reason = reason;
    }
}
