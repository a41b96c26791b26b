/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort.CGEFrameRecorder): the camera view's frame renderer. It renders nothing here; it
 * keeps the two values it is given.
 */
package org.wysaid.nativePort;

public class CGEFrameRecorder {
    private float first;
    private float second;

    public void a(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
