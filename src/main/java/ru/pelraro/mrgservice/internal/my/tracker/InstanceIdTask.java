/*
 * Looks up the tracker instance id on whichever thread runs this task, a background one when
 * started from MyTrackerImpl.getInstanceId. It then posts a second Runnable so the consumer
 * receives the id on the main thread.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.content.Context;

import com.my.tracker.MyTracker;

import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class InstanceIdTask implements Runnable {
    public final Context context;
    public final Consumer<String> consumer;

    public InstanceIdTask(Context context, Consumer<String> consumer) {
        this.context = context;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        final String instanceId = MyTracker.getInstanceId(context);
        AsyncExecutor.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                InstanceIdTask.this.consumer.accept(instanceId);
            }
        });
    }
}
