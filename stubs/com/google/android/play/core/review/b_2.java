// Stand-in for Play In-App Review's ReviewManager implementation (its obfuscated name as the code
// calls it). The flow needs the Play Store: on a device without it, the request fails, as the real
// one does.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class b_2 implements ReviewManager {
    private final b3.c store;

    public b_2(b3.c store) {
        this.store = store;
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        if (store.isPlayStoreInstalled()) {
            source.setResult(new ReviewInfo());
        } else {
            source.setException(new IllegalStateException("Play Store not found on this device"));
        }
        return source.getTask();
    }

    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
