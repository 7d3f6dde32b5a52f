// Stand-in for com.mopub.mobileads.MoPubErrorCode (the MoPub ad SDK, not served here).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    INTERNAL_ERROR
}
