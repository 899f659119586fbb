// Stand-in for Google Play services' App Set id client: answers as a device without Play services.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AppSetIdClient {

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
        source.setException(new Exception("Google Play services not available"));
        return source.getTask();
    }
}
