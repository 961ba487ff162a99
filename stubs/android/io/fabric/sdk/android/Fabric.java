// Stand-in for io.fabric.sdk.android.Fabric (Fabric crash-reporting service). The real SDK and its
// backend can't be had here; start-up code runs unchanged and a test can check that it did.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Reports nothing anywhere.
 */
public class Fabric {
    private static volatile Fabric singleton;

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric();
        return singleton;
    }

    /** True once {@link #with} has run in this process. */
    public static boolean isInitialized() {
        return singleton != null;
    }
}
