/*
 * Application subclass that keeps a static reference to itself for getInstance. When the process
 * starts, it initializes Joda time-zone data, the Cloudinary media manager, and Crashlytics
 * through Fabric.
 */
package com.dranovio.cpc.android.components;

import android.app.Application;

import com.cloudinary.android.MediaManager;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

public class ApplicationLoader extends Application {
    private static ApplicationLoader sInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the libraries start. getInstance returns null until this runs.
        sInstance = this;

        JodaTimeAndroid.init(this);

        MediaManager.init(this);

        Fabric.with(this, new Crashlytics());
    }

    public static Application getInstance() {
        return sInstance;
    }
}
