/*
 * Stand-in for the support library's MultiDex (not served by Maven Central). The classes of this
 * build load from one class path, so there are no secondary dex files to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
