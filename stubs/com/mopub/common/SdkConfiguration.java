// Stand-in for com.mopub.common.SdkConfiguration (the MoPub ad SDK, not served here).
package com.mopub.common;

/**
 * Only the ad unit id is kept, unlike the library's builder.
 */
public class SdkConfiguration {

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }

    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
