/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort.FaceFeatures): four face points and two values, as CGEFaceFunctions reads them.
 */
package org.wysaid.nativePort;

import android.graphics.PointF;

public class FaceFeatures {
    public PointF firstPoint;
    public PointF secondPoint;
    public PointF thirdPoint;
    public PointF fourthPoint;
    public float firstValue;
    public float secondValue;
}
