// Stand-in for the ads SDK's AdListener, which no registry here serves: no ad service runs, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
