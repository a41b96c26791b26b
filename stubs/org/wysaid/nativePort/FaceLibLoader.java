/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort.FaceLibLoader): would load the native face library, which is not part of this
 * build, so there is nothing to load.
 */
package org.wysaid.nativePort;

public class FaceLibLoader {
    private FaceLibLoader() {
    }

    public static void load() {
    }
}
