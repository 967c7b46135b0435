// Stand-in for org.insta's IFValenciaFilter (a GL filter Robolectric cannot run, no artifact known):
// the picture comes back unfiltered.
package org.insta;

import android.content.Context;

public class IFValenciaFilter extends InstaFilter {
    public IFValenciaFilter(Context context) {
    }
}
