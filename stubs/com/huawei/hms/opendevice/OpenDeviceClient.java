// Stand-in for Huawei Mobile Services' ODID client: answers as a device without HMS.
package com.huawei.hms.opendevice;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public class OpenDeviceClient {

    public Task<OdidResult> getOdid() {
        // Always an already-completed, failed task, where HMS would return the device's ODID.
        return new Task<OdidResult>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public OdidResult getResult() {
                throw new IllegalStateException("Task failed", getException());
            }

            @Override
            public Exception getException() {
                return new Exception("Huawei Mobile Services not available");
            }
        };
    }
}
