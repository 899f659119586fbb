/*
 * Entry points for tracker events and user profiles. trackEvent checks the event and hands it,
 * with a BufferingConsumer over the shared EventBuffer, to an EventEnricher that runs once the
 * device identifier arrives. trackUserProfile stamps the current user id and update time on the
 * profile and wraps its JSON in a profile-endpoint event. It then queues that event in the buffer
 * directly, with no device lookup.
 */
package ru.pelraro.mrgservice.tracker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGSUtils;

public final class MRGSTracker {

	public static void trackEvent(MRGSTrackerEvent event) {
		EventBuffer buffer = EventBuffer.getInstance();
		MRGSLog.vp("MRGSTracker trackEvent: " + event);

		if (event == null) {
			MRGSLog.vp("MRGSTracker trackEvent, failed: event cannot be null");
		} else if (TextUtils.isEmpty(event.endpoint)) {
			MRGSLog.vp("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
		} else {
			BufferingConsumer consumer = new BufferingConsumer(buffer);
			MRGSDevice.getInstance().getOpenUDID(new EventEnricher(event, consumer));
		}
	}

	public static void trackUserProfile(MRGSTrackerUserProfile profile) {
		EventBuffer buffer = EventBuffer.getInstance();

		MRGSLog.vp("MRGSTracker trackUserProfile: " + profile);
		if (profile == null) {
			MRGSLog.vp("MRGSTracker trackUserProfile, failed: profile cannot be null");
			return;
		}

		String currentUserId = MRGSUsers.getInstance().getCurrentUserId();
		if (TextUtils.isEmpty(currentUserId)) {
			MRGSLog.vp("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
			return;
		}
		// This changes the caller's profile object as well as the event built from it.
		profile.setUserId(currentUserId);
		profile.setUpdateTime(MRGSUtils.getCurrentTimeSeconds());

		try {
			JSONObject json = profile.toJson();
			String jsonString = json.toString();
			MRGSTrackerEvent profileEvent = new MRGSTrackerEvent("/event/custom/profile/", jsonString);
			// A profile event rejected by the size check is dropped without any log.
			if (buffer.isEventSizeValid(profileEvent)) {
				// Holding the map lock makes get-or-create of the endpoint list, the append and
				// the flush check one atomic step.
				synchronized (buffer.pendingEvents) {
					String endpoint = TrackerUtils.normalizeEndpoint(profileEvent.endpoint);
					List<MRGSTrackerEvent> pendingEvents = buffer.pendingEvents.get(endpoint);
					if (pendingEvents == null) {
						pendingEvents = new ArrayList<MRGSTrackerEvent>();
						buffer.pendingEvents.put(endpoint, pendingEvents);
					}
					pendingEvents.add(profileEvent);
					buffer.flushIfNeeded(pendingEvents);
				}
			}
		} catch (Exception e) {
			MRGSLog.vp("MRGSTracker trackUserProfile, failed: " + e);
		}

	}

	private MRGSTracker() {
	}
}
