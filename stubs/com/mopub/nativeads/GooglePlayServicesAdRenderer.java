// Stand-in for com.mopub.nativeads.GooglePlayServicesAdRenderer (MoPub's AdMob adapter, not served here).
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    final MediaViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
