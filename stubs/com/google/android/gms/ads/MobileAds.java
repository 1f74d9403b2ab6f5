/*
 * Stand-in for Google Mobile Ads' MobileAds: an ad service that is not rebuilt here. initialize
 * contacts no server; it tells the listener at once that initialisation is complete.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
