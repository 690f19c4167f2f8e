// Stand-in for the ads SDK's AdRequest (an ad service is not rebuilt here): holds nothing, and no
// ad is ever requested with it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Stand-in for the SDK's builder option taking a flag; ignored. */
        public Builder b(boolean flag) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            // The device id is dropped, while the SDK's builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
