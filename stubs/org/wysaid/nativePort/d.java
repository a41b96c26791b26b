/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort) under a renamed (obfuscated) name: five face landmark points.
 */
package org.wysaid.nativePort;

import android.graphics.PointF;

public class d {
    public PointF a;
    public PointF b;
    public PointF c;
    public PointF d;
    public PointF e;
}
