package com.learn.english.daily.phrase.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers notifications by int id to the observers registered for that id, always on the main
 * thread. Observers may add or remove themselves or others while a notification is delivered.
 */
public class NotificationCenter {

    public static final int didPhrasesStatusChange = 1;
    public static final int didPayrollClientConfigure = 2;
    public static final int didUserCancelSubscription = 3;
    public static final int didSuccessSubscription = 4;
    public static final int didAlreadyOwned = 5;
    public static final int didMoPubConfigure = 6;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static volatile NotificationCenter instance;

    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Adding the same observer twice for one id has no effect.
     */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * On the main thread the observers are called before this returns; from any other thread the
     * delivery is posted to the main thread.
     */
    public void postNotificationName(final int id, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(id, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(id, args);
                }
            });
        }
    }

    private void dispatch(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        // A copy is walked, so observers can change the list; one removed meanwhile is skipped.
        for (NotificationCenterDelegate observer : new ArrayList<>(list)) {
            if (list.contains(observer)) {
                observer.didReceivedNotification(id, args);
            }
        }
    }
}
