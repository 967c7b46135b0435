// Stand-in for org.insta's IFSierraFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFSierraFilter extends InstaFilter {
    public IFSierraFilter(Context context) {
    }
}
