// Stand-in for org.insta's IFAmaroFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFAmaroFilter extends InstaFilter {
    public IFAmaroFilter(Context context) {
    }
}
