// Stand-in for the Calligraphy library (not served): fonts are not replaced, the context is used as it is.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;

public class CalligraphyContextWrapper {

    public static Context wrap(Context base) {
        return base;
    }
}
