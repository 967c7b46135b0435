// Stand-in for org.insta's IFRiseFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFRiseFilter extends InstaFilter {
    public IFRiseFilter(Context context) {
    }
}
