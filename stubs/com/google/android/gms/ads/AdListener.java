// Stand-in for the ads SDK's AdListener (an ad service is not rebuilt here): the ad stand-ins never
// call it, since no ad ever loads, opens or closes.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
