// Stand-in for org.insta's IFSutroFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFSutroFilter extends InstaFilter {
    public IFSutroFilter(Context context) {
    }
}
