/*
 * Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImageHueFilter): keeps its settings; applying
 * it gives back the input picture (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private final float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }
}
