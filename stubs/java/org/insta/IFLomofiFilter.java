// Stand-in for org.insta's IFLomofiFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFLomofiFilter extends InstaFilter {
    public IFLomofiFilter(Context context) {
    }
}
