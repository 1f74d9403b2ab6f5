/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener: an ad service that is not
 * rebuilt here. MobileAds.initialize calls it.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
