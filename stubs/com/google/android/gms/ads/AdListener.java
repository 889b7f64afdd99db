// Stand-in for the Google Mobile Ads SDK, which no registry here serves: ad events to override.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad has been closed. */
    public void onAdClosed() {
    }
}
