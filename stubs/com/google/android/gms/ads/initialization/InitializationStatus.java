/*
 * Stand-in for Google Mobile Ads' InitializationStatus: an ad service that is not rebuilt here.
 * It carries nothing; the app does not read it.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
