package com.learn.english.daily.phrase.core.messaging;

import android.content.Context;

import java.util.Map;

/**
 * One handler for cloud message data. It is driven in a fixed order: setData with the received
 * map, then isSuccessIndex, then execute.
 */
public abstract class CloudMessageScheduler {

    private Map<String, String> data;

    /**
     * Get data of message.
     *
     * @return data of message.
     */

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Execute task when condition was true.
     */

    public abstract void execute(Context context);

    /**
     * Check condition before execute.
     *
     * @return true if execute this task.
     */

    public abstract boolean isSuccessIndex();

    /**
     * Set data for message.
     */

    void setData(Map<String, String> data) {
        // Rejecting null means getData returns a non-null map after any setData call. Before the
        // first call it still returns null.
        if (data == null) {
            throw new NullPointerException("Map in push strategy must not be null !");
        }
        this.data = data;
    }
}
