// Stand-in for the ad service's AdListener (the real ads library is not served here).
package com.google.android.gms.ads;

/** Callbacks of an ad load; both do nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
