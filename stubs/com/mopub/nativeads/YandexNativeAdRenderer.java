// Stand-in for com.mopub.nativeads.YandexNativeAdRenderer (MoPub's Yandex adapter, not served here).
package com.mopub.nativeads;

public class YandexNativeAdRenderer implements MoPubAdRenderer {

    final ViewBinder viewBinder;

    public YandexNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
