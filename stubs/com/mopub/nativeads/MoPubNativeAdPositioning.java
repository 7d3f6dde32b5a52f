// Stand-in for com.mopub.nativeads.MoPubNativeAdPositioning (the MoPub ad SDK, not served here): the
// client positioning builder holds the positions it is given.
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public final class MoPubNativeAdPositioning {

    public static class MoPubClientPositioning {
        final List<Integer> fixedPositions = new ArrayList<>();
        int repeatInterval;

        MoPubClientPositioning() {
        }

        public MoPubClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public MoPubClientPositioning enableRepeatingPositions(int interval) {
            repeatInterval = interval;
            return this;
        }
    }

    private MoPubNativeAdPositioning() {
    }

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }
}
