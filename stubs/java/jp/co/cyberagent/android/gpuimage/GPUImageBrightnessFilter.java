// Stand-in for GPUImage's GPUImageBrightnessFilter (a GL shader Robolectric cannot run): keeps the
// level it was made with; the picture comes back unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }
}
