/*
 * Application subclass that declares an enum of three tracker kinds and overrides no Application
 * lifecycle method.
 */
package com.app.impossibletosleep;

import android.app.Application;

import java.util.HashMap;

public class GoogleAnalyticsClass extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER, }


    public GoogleAnalyticsClass() {
        super();
        new HashMap<>();
    }

}
