// Stand-in for com.mopub.common.SdkInitializationListener (the MoPub ad SDK, not served here).
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
