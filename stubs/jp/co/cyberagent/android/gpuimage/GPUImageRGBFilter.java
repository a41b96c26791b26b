/*
 * Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter): keeps its settings; applying
 * it gives back the input picture (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {
    private final float red;
    private final float green;
    private final float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
