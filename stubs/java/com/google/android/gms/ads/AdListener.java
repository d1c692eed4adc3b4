// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (see AdView): the
// callbacks the app overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
