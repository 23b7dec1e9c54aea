// Stand-in for the Google Mobile Ads service, which is not served here: an ad request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
