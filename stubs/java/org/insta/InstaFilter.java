// Stand-in for org.insta's InstaFilter (GPUImage add-on, no artifact known): the base of the
// Instagram-style GL filters, which Robolectric cannot run; the picture comes back unfiltered.
package org.insta;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaFilter extends GPUImageFilter {
}
