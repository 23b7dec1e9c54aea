// Stand-in for the Google Mobile Ads service, which is not served here: a banner's size, which the
// blank banner does not use.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Width and height are dropped here.
     */
    public AdSize(int width, int height) {
    }
}
