// Stand-in for org.insta's IFXproIIFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFXproIIFilter extends InstaFilter {
    public IFXproIIFilter(Context context) {
    }
}
