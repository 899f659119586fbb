/*
 * Builds agreement statistics events and sends them over the network or keeps them in persistent
 * storage. sendUserAcceptedAgreement and sendOpenAgreement fill an event's query, post and header
 * maps. The accepted event goes through queueOrSend, which stores it while the service is not
 * initialized and otherwise adds the device identifier before sending. sendEventAsync runs an
 * EventSender in the background. Its main-thread callback then drops stored events with the same
 * action on success, or replaces them with this event on failure, so storage holds at most one
 * entry per action.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.internal.AgreementVersionHandler;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.AcceptedAgreementEvent;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.Event;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.OpenAgreementEvent;
import ru.pelraro.mrgservice.internal.MRGSHashProvider;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class EventManager {

    /**
     * Supplies the agreement version stamped on every event built here.
     */
    public final AgreementVersionHandler agreement;
    /**
     * Built from the context that MRGService.getAppContext() returns at the moment this manager is
     * constructed.
     */
    public final EventStorage storage =
            new EventStorage(MRGService.getAppContext());

    public EventManager(AgreementVersionHandler agreement) {
        this.agreement = agreement;
    }

    public final void sendUserAcceptedAgreement(final String namespace,
                                                final String countryCode,
                                                boolean receiveNotifications) {
        // The header falls back to a fixed label when the configured app name is null or empty,
        // while the appName query parameter below keeps the raw value.
        final String userAgent;
        String appName = MRGSConfig.getInstance().getAppName();
        if (TextUtils.isEmpty(appName)) {
            userAgent = "Unknown MRGS Application";
        } else {
            userAgent = appName;
        }

        Event event = new AcceptedAgreementEvent();
        event.getParams.addObject("appId", namespace);
        event.getParams.addObject("appName", MRGSConfig.getInstance().getAppName());
        event.getParams.addObject("appVersion", MRGSConfig.getInstance().getAppVersion());
        event.getParams.addObject("agreementVersion", agreement.loadAgreementVersion());
        event.getParams.addObject("country", countryCode);
        event.getParams.addObject("dialog", 1);
        event.getParams.addObject("hash", (String) MRGSHashProvider.getInstance().getValue(MRGSHashProvider.defaultKey()));
        event.getParams.addObject("language", Locale.getDefault().getLanguage());
        // The boolean is sent as a number; for example, true becomes 1 and false becomes 0.
        event.getParams.addObject("sendEmail", receiveNotifications ? 1 : 0);
        event.getParams.addObject("time", MRGSUtils.currentTimeSeconds());
        event.headerParams.addObject("User-Agent", userAgent);
        queueOrSend(event);
    }

    /**
     * Either persists the event for later or sends it with device identifiers attached; the
     * service's initialized state is checked again on every call.
     */
    public final void queueOrSend(final Event event) {
        if (!MRGService.getInstance().isInitialized()) {
            Log.v("MRGSGDPR.EventManager", "sendUserAcceptedAgreement failed, cause MRGS is not" +
                    " initialized so we send the event later.");
            // Replaces any stored event that has the same action with this one, so repeated calls
            // before initialization leave one pending entry per action.
            List<Event> events = storage.loadEvents();
            storage.removeMatching(events, event);
            events.add(event);
            storage.saveEvents(events);
            return;
        }

        MRGSDevice.getInstance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public final void result(String openUDID) {
                // A copy is built so the post parameters are added without changing the caller's
                // event; the copy takes the event's getParams, including its action key when
                // present.
                Event finalEvent = new AcceptedAgreementEvent(event);
                // The same identifier is sent under both keys.
                finalEvent.postParams.addObject("idfa", openUDID);
                finalEvent.postParams.addObject("openUDID", openUDID);

                Log.v("MRGSGDPR.EventManager",
                        "sendUserAcceptedAgreement: " + event);

                sendEventAsync(finalEvent);
            }
        });
    }

    /**
     * The callback reaches the main thread through CallbackRunnable, so storage is read and
     * rewritten there after each attempt.
     */
    public final void sendEventAsync(final Event event) {
        AsyncExecutor.executeInBackground(
                new EventSender(event, new Consumer() {
                    @Override
                    public final void accept(Object result) {
                        // On success, every stored event with this action is dropped; on failure,
                        // they are replaced by this event. For example, a failed open event
                        // replaces a stored open event but leaves a stored accepted event
                        // untouched.
                        if ((boolean) result) {
                            List<Event> events = storage.loadEvents();
                            storage.removeMatching(events, event);
                            storage.saveEvents(events);
                        } else {
                            List<Event> events = storage.loadEvents();
                            storage.removeMatching(events, event);
                            events.add(event);
                            storage.saveEvents(events);
                        }
                    }
                }));
    }

    /**
     * Unlike the accepted event, this goes straight to sendEventAsync, with no initialized check
     * and no device identifier fields.
     */
    public final void sendOpenAgreement(String namespace) {
        Event openEvent = new OpenAgreementEvent();
        openEvent.getParams.addObject("appId", namespace);
        openEvent.getParams.addObject("agreementVersion", agreement.loadAgreementVersion());
        openEvent.getParams.addObject("hash", (String) MRGSHashProvider.getInstance().getValue(MRGSHashProvider.defaultKey()));
        Log.v("MRGSGDPR.EventManager", "sendOpenAgreement: " + openEvent);
        sendEventAsync(openEvent);
    }
}
