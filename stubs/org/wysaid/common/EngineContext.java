/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.common.EngineContext): the OpenGL context the native filters run in. There is no GL here, so
 * the context holds nothing; textures cannot be loaded into it (BitmapTexture).
 */
package org.wysaid.common;

public class EngineContext {
    private EngineContext() {
    }

    public static EngineContext create() {
        return new EngineContext();
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
