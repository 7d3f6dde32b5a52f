package com.learn.english.daily.phrase.core.messaging;

import android.content.Context;

import java.util.Map;

/**
 * CloudMessageTask takes {@link Map} (received from cloud) and assigns to {@link CloudMessageScheduler}
 * to execute. You will add custom {@link CloudMessageScheduler} using method
 * {@link #add(CloudMessageScheduler)}. There are two ways to use: run only data which belong to
 * your executor by {@link #call(Context, CloudMessageScheduler, Map)} or call all executors previously
 * added by {@link #run(Context, Map)}
 *
 */

public abstract class CloudMessageTask {

    /**
     * Create default instance of CloudMessageTask.
     *
     * @return default instance.
     */

    public static CloudMessageTask create() {
        // Each call returns a new instance with its own empty scheduler list, so schedulers added
        // to one instance are unknown to another. Keep the returned instance, because call only
        // runs schedulers that were added to that same instance. The list starts empty, so size is
        // zero and run does nothing until add is used.
        return new DefaultCloudMessageScheduler();
    }

    /**
     * Add {@link CloudMessageScheduler} to run.
     *
     * @param executor new {@link CloudMessageScheduler}.
     * @return default instance.
     */

    public abstract CloudMessageTask add(CloudMessageScheduler executor);

    /**
     * Remove {@link CloudMessageScheduler} from run.
     *
     * @param executor {@link CloudMessageScheduler} to remove.
     * @return default instance.
     */

    public abstract CloudMessageTask remove(CloudMessageScheduler executor);

    /**
     * Execute all {@link CloudMessageScheduler} that you add before calling this method with the same
     * instance of given data.
     *
     * @return default instance.
     */

    public abstract CloudMessageTask run(Context context, Map<String, String> data);

    /**
     * Use reference {@link CloudMessageScheduler} to check data and execute.
     *
     * @param executor  executor to run.
     * @param data data to filter.
     * @return true if the executor was scheduled to execute.
     */

    public abstract boolean call(Context context, CloudMessageScheduler executor, Map<String, String> data);

    /**
     * Get number of executors have added.
     *
     * @return number of executors have added.
     */

    public abstract int size();
}
