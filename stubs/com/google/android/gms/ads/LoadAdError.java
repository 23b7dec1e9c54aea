// Stand-in for the Google Mobile Ads service, which is not served here: a failed load's error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
