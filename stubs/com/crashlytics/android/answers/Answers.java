// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers, not served here): writes each
// event to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Events only go to the Android log, tagged Answers, while the library sends them to its service.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "logPurchase " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "logContentView " + event);
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", "logLevelStart " + event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i("Answers", "logLevelEnd " + event);
    }
}
