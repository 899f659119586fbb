/*
 * Finishes a metric event once the device identifier arrives. The callback copies the event, adds
 * the device id, user ids, advertising and vendor ids, locale and app version fields, and passes
 * the rebuilt event to the consumer.
 */
package ru.pelraro.mrgservice.metrics;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.identifier.DeviceIds;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUserStorage;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class EventDeviceCallback implements MRGSDevice.CallbackOpenUDID {
    public final MetricEvent event;
    public final Consumer consumer;

    public EventDeviceCallback(MetricEvent event, Consumer consumer) {
        this.event = event;
        this.consumer = consumer;
    }

    @Override
    public final void result(String id) {
        // Copying through the Builder keeps every original field, and build() then stamps a fresh
        // eventTime.
        MetricEvent.Builder builder = new MetricEvent.Builder(event);
        // Builder.put skips null values, so an identifier that is unavailable is left out of the
        // event, not stored as null.
        builder.put("deviceId", id);
        builder.put("userId", MRGSUsers.getInstance().getCurrentUserId());
        builder.put("mygamesUserId", MyGamesUserStorage.loadUserId());
        builder.put("idfa", DeviceIds.advertisingId());
        builder.put("idfv", DeviceIds.vendorId());
        builder.put("country", MRGSDevice.getInstance().getCountry());
        builder.put("language", MRGSDevice.getInstance().getLanguage());
        builder.put("appVersion", MRGSConfig.getInstance().getAppVersion());
        builder.put("appBuild", MRGSConfig.getInstance().getAppBuild());
        consumer.accept(builder.build());
    }
}
