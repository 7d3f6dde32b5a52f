// Stand-in for com.mopub.common.MoPub (the MoPub ad SDK, not served here): initialisation only.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

    /** Reports onInitializationFinished on the main thread. */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        Log.i("MoPub", "initializeSdk " + sdkConfiguration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(sdkInitializationListener::onInitializationFinished);
    }
}
