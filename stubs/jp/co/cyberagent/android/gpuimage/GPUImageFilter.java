/*
 * Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImageFilter), whose filters run
 * as OpenGL ES shaders that cannot run here: a filter only keeps its settings, and applying it
 * (GPUImage) gives back the input picture.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
