/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.view) under a renamed (obfuscated) name: told when FilterGLSurfaceView has released its resources.
 */
package org.wysaid.view;

public interface m {
    void releaseOK();
}
