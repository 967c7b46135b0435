// Stand-in for org.insta's IFHudsonFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFHudsonFilter extends InstaFilter {
    public IFHudsonFilter(Context context) {
    }
}
