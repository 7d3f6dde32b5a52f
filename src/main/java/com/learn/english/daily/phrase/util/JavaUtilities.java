package com.learn.english.daily.phrase.util;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

public class JavaUtilities {

    /*
     * Reads the name of the running process through reflection on the application's loaded APK and activity thread.
     * Returns null if it can't be determined.
     * */
    @Nullable
    public static String getProcessName(Application application) {
        String processName = null;
        try {
            // Every step relies on framework-internal member names. Any missing member or denied
            // access throws and leaves processName null.
            Field loadedApkField = application.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method method = activityThread.getClass().getDeclaredMethod("getProcessName");
            // An exception thrown inside getProcessName arrives wrapped and lands in the same
            // catch, so callers see null.
            processName = (String) method.invoke(activityThread);
        } catch (final Exception e) {
            //Typically we aren't able to handle this; just ignore
        }
        return processName;
    }

}
