/*
 * Keeps a list of registered schedulers and gives each one a message's key-value map. It asks the
 * scheduler whether to act and, if so, posts its execute call to the main thread of the given
 * context. A scheduler must be added before call or run will touch it: call on an unregistered one
 * returns false without setting its data. The map is stored on the scheduler itself, so a posted
 * execute reads whatever map was set last, which may come from a later call.
 */
package com.learn.english.daily.phrase.core.messaging;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class DefaultCloudMessageScheduler extends CloudMessageTask {

    /**
     * The synchronized wrapper makes each single add, remove, contains and size call atomic.
     * Duplicates are allowed, so a scheduler added twice is called twice by run.
     */
    private final List<CloudMessageScheduler> cloudMessageSchedulers = Collections.synchronizedList(new ArrayList<CloudMessageScheduler>());

    @Override
    public CloudMessageTask add(final CloudMessageScheduler executor) {
        throwIfExecutorNull(executor);

        cloudMessageSchedulers.add(executor);

        return this;
    }

    @Override
    public CloudMessageTask remove(final CloudMessageScheduler executor) {
        throwIfExecutorNull(executor);

        // List.remove drops only the first equal entry, so a scheduler added twice stays
        // registered once after one remove.
        if (cloudMessageSchedulers.contains(executor)) {
            cloudMessageSchedulers.remove(executor);
        }

        return this;
    }

    @Override
    public CloudMessageTask run(final Context context, final Map<String, String> data) {
        throwIfContextNull(context);

        // The data map is not checked here. When a scheduler is registered and the map is null,
        // setData in call throws a NullPointerException.
        // The loop walks a copy (taken under the list's lock), so add and remove may run meanwhile.
        for (CloudMessageScheduler executor : new ArrayList<>(cloudMessageSchedulers)) {
            call(context, executor, data);
        }

        return this;
    }

    @Override
    public boolean call(final Context context, final CloudMessageScheduler cloudMessageScheduler, Map<String, String> data) {
        throwIfExecutorNull(cloudMessageScheduler);
        throwIfContextNull(context);

        if (cloudMessageSchedulers.contains(cloudMessageScheduler)) {
            // The data is set before isSuccessIndex so the condition can read the new map. A null
            // map makes setData throw here.
            cloudMessageScheduler.setData(data);
            if (cloudMessageScheduler.isSuccessIndex()) {
                // Only execute is posted; setData and isSuccessIndex run on the calling thread. A
                // true result means the task was queued, not that it has already run.
                new Handler(context.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        cloudMessageScheduler.execute(context);
                    }
                });

                return true;
            }
        }

        return false;
    }

    @Override
    public int size() {
        return cloudMessageSchedulers.size();
    }

    private void throwIfExecutorNull(CloudMessageScheduler executor) {
        if (executor == null) {
            throw new NullPointerException("Push Executor must not be null !");
        }
    }

    private void throwIfContextNull(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null !");
        }
    }

}
