/*
 * Stand-in for a GPUImage 1.x filter under a renamed (obfuscated) name, made with one float
 * setting: keeps it; applying it gives back the input picture (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

public class p extends GPUImageFilter {
    private final float value;

    public p(float value) {
        this.value = value;
    }
}
