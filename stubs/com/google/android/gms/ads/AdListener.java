// Stand-in for the ads SDK's AdListener (an ad service is not rebuilt here): the ad stand-ins never
// call it, since no ad ever loads, opens or closes.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
