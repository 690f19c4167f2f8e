// Stand-in for the ads SDK's AdSize (an ad service is not rebuilt here): a width and a height.
package com.google.android.gms.ads;

public class AdSize {

    /** The banner size the screens ask for: full width, height chosen by the SDK. */
    public static final AdSize d = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
