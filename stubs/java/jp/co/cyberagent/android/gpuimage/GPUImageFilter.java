// Stand-in for GPUImage's GPUImageFilter (the served 1.3.0 needs OpenGL ES, which Robolectric does
// not run): the base of every filter; stand-in filters leave the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
