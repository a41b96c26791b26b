/*
 * Blends facial features of one bitmap into another through native code loaded by the static
 * initializer. blendFaceFeatures makes a GL context current (the caller's or a new one) and
 * uploads both bitmaps as textures. It passes them with their packed feature arrays to the native
 * call, then deletes the textures and releases only a context it created.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.wysaid.common.BitmapTexture;
import org.wysaid.common.EngineContext;

/**
 * Face blending functions.
 */
public class CGEFaceFunctions {

    static {
        FaceLibLoader.load();
    }

    public static Bitmap blendFaceFeatures(Bitmap src, FaceFeatures srcFeature,
                                           Bitmap dst, FaceFeatures dstFeature, EngineContext engineContext) {

        EngineContext context = engineContext;
        if (context == null)
            context = EngineContext.create();

        // Must come before the texture uploads and the deletion, which act on the current GL
        // context.
        context.makeCurrent();

        final int texA = BitmapTexture.loadTexture(src);
        final int texB = BitmapTexture.loadTexture(dst);

        Bitmap result = null;

        // Zero means an upload gave no texture; the native call is then skipped and null is
        // returned.
        if (texA != 0 && texB != 0) {
            // Ten floats: x and y of the four points in order, then firstValue and secondValue;
            // featureB uses the same layout.
            final float featureA[] = new float[]{
                    srcFeature.firstPoint.x, srcFeature.firstPoint.y,
                    srcFeature.secondPoint.x, srcFeature.secondPoint.y,
                    srcFeature.thirdPoint.x, srcFeature.thirdPoint.y,
                    srcFeature.fourthPoint.x, srcFeature.fourthPoint.y,
                    srcFeature.firstValue, srcFeature.secondValue
            };

            float featureB[] = new float[]{
                    dstFeature.firstPoint.x, dstFeature.firstPoint.y,
                    dstFeature.secondPoint.x, dstFeature.secondPoint.y,
                    dstFeature.thirdPoint.x, dstFeature.thirdPoint.y,
                    dstFeature.fourthPoint.x, dstFeature.fourthPoint.y,
                    dstFeature.firstValue, dstFeature.secondValue
            };

            result = nativeBlendFaceWithFeatures(texA, featureA,
                    texB, featureB);
        }

        GLES20.glDeleteTextures(2, new int[]{texA, texB}, 0);

        // Only release a context that was created here
        if (engineContext == null) {
            context.release();
        }

        return result;
    }

    private static native Bitmap nativeBlendFaceWithFeatures(int a, float[] featureA, int b, float[] featuresB);
}
