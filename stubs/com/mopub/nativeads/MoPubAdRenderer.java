// Stand-in for com.mopub.nativeads.MoPubAdRenderer (the MoPub ad SDK, not served here): the common type
// of the native ad renderers that MoPubRecyclerAdapter.registerAdRenderer takes.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
