// Stand-in for com.crashlytics.android.Crashlytics (Fabric crash-reporting service). The real
// library and its backend can't be had here; this is an inert kit the app hands to Fabric.with.
package com.crashlytics.android;

/**
 * Crash-reporting kit that reports nothing.
 */
public class Crashlytics {
}
