/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort) under a renamed (obfuscated) name: four face feature points (eyes, mouth, chin).
 */
package org.wysaid.nativePort;

import android.graphics.PointF;

public class c {
    public PointF a;
    public PointF b;
    public PointF c;
    public PointF d;
}
