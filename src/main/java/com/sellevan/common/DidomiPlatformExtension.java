/*
 * Connects the Didomi consent SDK to the game through string commands handled by process, and
 * reports consent back through PlatformExtension.nativeResponse. onActivityCreated stores the
 * activity, then the "tcf_setup" command registers onError and onReady callbacks and starts SDK
 * initialization. onReady marks setup complete, attaches the event listener and shows the notice,
 * and the flags m_setup_completed and m_has_errors gate every later query and UI call. Consent
 * changes, dismissed notice or preferences screens, and the no-collection case all end in
 * onReceiveConsentStatus, which pushes Firebase consent to the activity and sends a JSON status to
 * the native side.
 */
package com.sellevan.common;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.DRATATIA.Log;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Regulation;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import org.json.JSONObject;

public class DidomiPlatformExtension extends PlatformExtension {

	/**
	 * The API key and the notice id are only used when setup passes them to
	 * DidomiInitializeParameters.
	 */
	private final String m_api_key;
	private final String m_notice_id;

	public DidomiPlatformExtension(String api_key, String notice_id)
	{
		m_api_key = api_key;
		m_notice_id = notice_id;
	}

	private static final String TAG = "didomi";
	/**
	 * Set by onActivityCreated; setup, showNotice and showPreferences do nothing while it is null,
	 * and updateFirebaseConsent casts it to GPActivity.
	 */
	private FragmentActivity m_activity =  null;
	/**
	 * Becomes true only in onReady; it makes setup run at most until completion and gates the
	 * consent queries, the notice and the preferences.
	 */
	private boolean m_setup_completed = false;
	private boolean m_firebase_consent_enabled = true;
	/**
	 * Set by onError and never cleared here; once true, process returns null for every key and
	 * setup returns immediately.
	 */
	private boolean m_has_errors = false;

	/**
	 * Each of the three events calls onReceiveConsentStatus, so the game gets a fresh snapshot
	 * after any consent change or dismissed screen.
	 */
	public void addListeners(){
		Log.i(TAG, "addListeners");

		Didomi.getInstance().addEventListener(new EventListener() {
			@Override
			public void consentChanged(@NonNull ConsentChangedEvent event) {
				Log.i(TAG, "consentChanged");
				onReceiveConsentStatus();
			}

			@Override
			public void hideNotice(@NonNull HideNoticeEvent event) {
				Log.i(TAG, "hideNotice");
				onReceiveConsentStatus();
			}

			@Override
			public void hidePreferences(@NonNull HidePreferencesEvent event) {
				Log.i(TAG, "hidePreferences");
				onReceiveConsentStatus();
			}
		});

	}

	public boolean hasAcceptedAdvertising() {
		Log.i(TAG, "hasAcceptedAdvertising");
		// Before the SDK is ready this answers false without calling it; any exception, such as a
		// missing "cookies" purpose, is logged and also gives false.
		if (m_setup_completed)
		try {

			return Didomi.getInstance()
					.getCurrentUserStatus()
					.getPurposes()
					.get("cookies")
					.getEnabled();

		} catch (Exception e) {
			Log.e(TAG, "Error while hasAcceptedAdvertising. "+e);
		}
		return false;
	}
	public boolean hasAcceptedPersonalizedAdvertising() {
		Log.i(TAG, "hasAcceptedPersonalizedAdvertising");
		if (m_setup_completed)
			try {
				// Both purposes must be enabled: create_ads_profile on with
				// select_personalized_ads off gives false, and a missing purpose throws into the
				// catch, which returns false.
				CurrentUserStatus _status = Didomi.getInstance().getCurrentUserStatus();

				return _status.getPurposes().get("create_ads_profile").getEnabled()
						&& _status.getPurposes().get("select_personalized_ads").getEnabled();
			} catch (Exception e) {
				Log.e(TAG, "Error while hasAcceptedAdvertising. "+e);
			}
		return false;
	}
	public boolean isUserUnderRegulation()  {
		try {
			// Unlike the other queries this is not gated on m_setup_completed, and the not-ready
			// exception is rethrown unchecked to the caller.
			return Didomi.getInstance().getCurrentUserStatus().getRegulation() != Regulation.NONE;
		} catch (DidomiNotReadyException e) {
			throw new RuntimeException(e);
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		m_activity = activity;
	}

	public void onError(){
		Log.e(TAG, "Error while initializing the Didomi SDK.");
		m_has_errors = true;
	}
	public void onReady(){
		Log.i(TAG, "Didomi SDK initialized.");
		m_setup_completed = true;
		addListeners();
		showNotice();
	}
	/**
	 * Example payload:
	 * {"under_regulation":true,"accepted_ads":false,"accepted_personalized_ads":false}; if the
	 * Firebase update or the regulation check throws, nothing is sent and the error is only
	 * logged.
	 */
	public void onReceiveConsentStatus(){
		try {
			updateFirebaseConsent();

			JSONObject json_data = new JSONObject();
			json_data.put("under_regulation", 	isUserUnderRegulation());
			json_data.put("accepted_ads", 		hasAcceptedAdvertising());
			json_data.put("accepted_personalized_ads", 	hasAcceptedPersonalizedAdvertising());

			PlatformExtension.nativeResponse("receive_consent_status", json_data.toString());
		} catch (Exception e) {
			Log.e(TAG, "onReceiveConsentStatus: "+e);
		}
	}

	/**
	 * Successful commands return "true"; the boolean queries return null rather than "false" when
	 * the answer is false or the action was skipped, and unknown keys also give null.
	 */
	public String process(Activity activity, String key, String data) throws DidomiNotReadyException {

		if (m_has_errors)
		{
			Log.i(TAG, "Didomi SDK has errors on initializing.");
			return null;
		}

		if (key.equals("tcf_setup"))
		{
			Log.i(TAG, "setup");
			setup();
			return "true";
		}
		else
		if (key.equals("tcf_show_notice"))
		{
			Log.i(TAG, "show_notice");
			if (showNotice())
				return "true";
		}
		else
		if (key.equals("tcf_show_preferences"))
		{
			Log.i(TAG, "show_preferences");
			if (showPreferences())
				return "true";
		}
		else
		if (key.equals("tcf_is_user_under_regulation"))
		{
			Log.i(TAG, "is_user_under_regulation");
			if (isUserUnderRegulation())
				return "true";
		}
		else
		if (key.equals("tcf_accepted_advertising"))
		{
			Log.i(TAG, "accepted_advertising");
			if (hasAcceptedAdvertising())
				return "true";
		}
		else
		if (key.equals("tcf_accepted_personalized_advertising"))
		{
			Log.i(TAG, "accepted_personalized_advertising");
			if (hasAcceptedPersonalizedAdvertising())
				return "true";
		}
		else
		if (key.equals("tcf_enable_firebase_consent"))
		{
			// Only the exact string "true" enables it; null, "TRUE" or "1" all disable Firebase
			// consent updates.
			m_firebase_consent_enabled = (data!=null) && data.equals("true");

			Log.i(TAG, "enable firebase consent "+m_firebase_consent_enabled);

			return "true";
		}
		else
		if (key.equals("tcf_inited"))
		{
			// Unlike the other queries, this one returns the string "false" instead of null.
			boolean result_value = m_setup_completed && !m_has_errors;
			return result_value ? "true" : "false";
		}
		else
		if (key.equals("tcf_reset"))
		{
			// Resets the SDK's stored consent; m_setup_completed and the other local flags keep
			// their values.
			resetConsent();
			return "true";
		}
		return null;
	}
	public void resetConsent()
			throws DidomiNotReadyException {
		Log.i(TAG, "resetConsent");
		Didomi.getInstance().reset();
	}
	public void setup(){
		// Each guard returns silently, so a "tcf_setup" caller still receives "true" when nothing
		// was started.
		if (m_setup_completed) return;
		if (m_activity==null) return;

		if (m_has_errors) return;

		Log.d(TAG, "setup");
		try {
			Didomi.getInstance().setLogLevel(android.util.Log.INFO);
			// The callbacks are registered before initialize so they are in place when
			// initialization reports its outcome.
			Didomi.getInstance().onError(() -> onError());
			Didomi.getInstance().onReady(() -> onReady());

			// The Application comes from the stored activity; an exception here is logged but does
			// not set m_has_errors.
			Didomi.getInstance().initialize(
					(Application) m_activity.getApplicationContext(),
					new DidomiInitializeParameters(
							m_api_key,             // Your organization API key
							null,
							null,
							null,
							false,
							null,
							m_notice_id
					)
			);
		} catch (Exception e) {
			Log.e(TAG, "Error while initializing the Didomi SDK. "+e);
		}
	}

	public boolean showPreferences(){
		Log.i(TAG, "showPreferences");

		if ((m_activity != null) && m_setup_completed)
		{
			// The SDK call is posted to the UI thread, so a true result means the screen was
			// scheduled, not that it was shown.
			m_activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Didomi.getInstance().showPreferences(m_activity);
					} catch (DidomiNotReadyException e) {
						Log.e(TAG, "Error while showPreferences from the Didomi SDK. "+e.toString());
					}
				}
			});
			return true;
		}

		return false;
	}
	public void updateFirebaseConsent() {
		Log.i(TAG, "updateFirebaseConsent: "+m_firebase_consent_enabled);

		try {
			// A missing vendor counts as disabled; the "google" vendor becomes the ads argument
			// and the other vendor the analytics argument.
			if (m_firebase_consent_enabled && m_setup_completed) {
				CurrentUserStatus _status = Didomi.getInstance().getCurrentUserStatus();

				//==== FIREBASE ====
				CurrentUserStatus.VendorStatus _vendor_fb = _status.getVendors().get("googleana-4TXnJigR");
				CurrentUserStatus.VendorStatus _vendor_google = _status.getVendors().get("google");

				((GPActivity) m_activity).updateFirebaseConsentByGoogle(
						_vendor_google != null && _vendor_google.getEnabled(),
						_vendor_fb != null && _vendor_fb.getEnabled());

			}
		} catch (DidomiNotReadyException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean showNotice(){
		Log.i(TAG, "showNotice");

		if ((m_activity != null) && m_setup_completed)
		try {
				// When no collection is needed no notice appears and no hide event follows, so the
				// status is reported at once; otherwise setupUI must precede showNotice on the UI
				// thread.
				if (Didomi.getInstance().shouldUserStatusBeCollected()) {
					m_activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								Didomi.getInstance().setupUI(m_activity);
								Didomi.getInstance().showNotice(m_activity);
							} catch (DidomiNotReadyException e) {
								Log.e(TAG, "Error while showNotice from the Didomi SDK. "+e.toString());
							}
						}
					});
				} else {
					onReceiveConsentStatus();
				}
				return true;
		} catch (DidomiNotReadyException e) {
			throw new RuntimeException(e);
		}
		return false;
	}
}
