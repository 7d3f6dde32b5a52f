// Stand-in for com.mopub.nativeads.MoPubStaticNativeAdRenderer (the MoPub ad SDK, not served here).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
