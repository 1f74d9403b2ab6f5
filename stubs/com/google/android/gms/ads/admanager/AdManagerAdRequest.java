/*
 * Stand-in for Google Mobile Ads' AdManagerAdRequest: an ad service that is not rebuilt here.
 * The request carries nothing.
 */
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

    public static class Builder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
