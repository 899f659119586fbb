/*
 * Completes a tracker event once a device identifier arrives through the CallbackOpenUDID result,
 * then passes it to the stored consumer. Each call adds device, session, user and account ids,
 * advertising and vendor ids, locale, app version and build, the current time in seconds and the
 * SDK version string.
 */
package ru.pelraro.mrgservice.tracker;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.MRGSConfigImpl;
import ru.pelraro.mrgservice.internal.identifier.DeviceIds;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUserStorage;
import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class EventEnricher implements MRGSDevice.CallbackOpenUDID {
    public final Consumer consumer;
    public final MRGSTrackerEvent event;

    public EventEnricher(MRGSTrackerEvent event, Consumer consumer) {
        this.event = event;
        this.consumer = consumer;
    }

    @Override
    public final void result(String deviceId) {
        event.putParam("deviceId", deviceId);
        event.putParam("sessionId", ((MRGSConfigImpl) MRGSConfig.getInstance()).sessionId);
        event.putParam("userId", MRGSUsers.getInstance().getCurrentUserId());
        event.putParam("mygamesUserId", MyGamesUserStorage.loadUserId());
        event.putParam("idfa", DeviceIds.advertisingId());
        event.putParam("idfv", DeviceIds.vendorId());
        event.putParam("country", MRGSDevice.getInstance().getCountry());
        event.putParam("language", MRGSDevice.getInstance().getLanguage());
        event.putParam("appVersion", MRGSConfig.getInstance().getAppVersion());
        event.putParam("appBuild", MRGSConfig.getInstance().getAppBuild());
        // The event time is taken when the device id arrives, not when the event object was built.
        event.putParam("eventTime", MRGSUtils.currentTimeSeconds());
        event.putParam("systemVersion", MRGSDevice.getInstance().getSystemVersion());
        event.putParam("mrgsSDKVersion", "5.1.0:11350");
        // The consumer runs only after every parameter has been added, so it always sees the
        // complete event.
        consumer.accept(event);
    }
}
