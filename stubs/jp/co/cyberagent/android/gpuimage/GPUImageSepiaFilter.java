/*
 * Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter): keeps its settings; applying
 * it gives back the input picture (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private float intensity = 1.0f;

    public GPUImageSepiaFilter() {
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
