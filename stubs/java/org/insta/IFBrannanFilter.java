// Stand-in for org.insta's IFBrannanFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFBrannanFilter extends InstaFilter {
    public IFBrannanFilter(Context context) {
    }
}
