// Stand-in for Google Play services' App Set id client: answers as a device without Play services.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public class AppSetIdClient {

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return new Task<AppSetIdInfo>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public AppSetIdInfo getResult() {
                throw new IllegalStateException("Task failed", getException());
            }

            @Override
            public Exception getException() {
                return new Exception("Google Play services not available");
            }
        };
    }
}
