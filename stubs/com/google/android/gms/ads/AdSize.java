// Stand-in for the ads SDK's AdSize (an ad service is not rebuilt here): a width and a height.
package com.google.android.gms.ads;

public class AdSize {

    /** A width that asks for the full width of the screen. */
    public static final int FULL_WIDTH = -1;

    /** The banner size the screens ask for: full width, height chosen by the SDK. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, -2);

    /**
     * Both values are dropped, while the SDK's AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
