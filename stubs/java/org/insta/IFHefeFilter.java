// Stand-in for org.insta's IFHefeFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFHefeFilter extends InstaFilter {
    public IFHefeFilter(Context context) {
    }
}
