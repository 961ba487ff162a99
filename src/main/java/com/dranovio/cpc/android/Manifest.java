/*
 * Holds the package-scoped C2D_MESSAGE permission string as a compile-time constant.
 */
package com.dranovio.cpc.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dranovio.cpc.android.permission.C2D_MESSAGE";
    }
}
