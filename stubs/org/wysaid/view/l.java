/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.view) under a renamed (obfuscated) name: told when the camera view o has released its resources.
 */
package org.wysaid.view;

public interface l {
    void releaseOK();
}
