// Stand-in for the ads SDK's InterstitialAd (an ad service is not rebuilt here): it never loads,
// so b() (loaded) and c() (loading) answer false, d() (show) does nothing and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** setAdUnitId, as SettingActivity calls it. */
    public void a(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
