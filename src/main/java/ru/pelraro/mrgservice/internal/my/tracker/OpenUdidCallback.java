/*
 * When the device id arrives, stores it as the mrgs id in the library params, then fires the
 * tracker's flushed authorizeUser event unless MRGSMyTracker.skipAuthorizeUserTracking is set or
 * no custom user id exists yet.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMyTracker;

public final class OpenUdidCallback implements MRGSDevice.CallbackOpenUDID {
    public final MyTrackerImpl tracker;

    public OpenUdidCallback(MyTrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override // ru.pelraro.mrgservice.MRGSDevice.CallbackOpenUDID
    public void result(String openUdid) {
        MyTrackerParams trackerParams = MyTracker.getTrackerParams();
        trackerParams.setMrgsId(openUdid);
        if (MRGSMyTracker.skipAuthorizeUserTracking || trackerParams.getCustomUserId() == null) {
            return;
        }
        this.tracker.trackAuthorizeUser();
    }
}
