/*
 * Stand-in for the ad service's ad request, with only the members that the app calls; it carries
 * nothing, since the stand-in InterstitialAd never loads an ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
