/*
 * Stand-in for the loader of the native GIF encoder library that org.selvebex.GifEncoder's native
 * methods (init, addFrame, close) live in. That library is native code and is not part of this
 * build, so there is nothing to load and those methods stay unbound (calling them throws
 * UnsatisfiedLinkError); helper.GifGenerator writes its GIFs in Java.
 */
package org.selvebex;

final class GifLibLoader {
    private GifLibLoader() {
    }

    static void load() {
    }
}
