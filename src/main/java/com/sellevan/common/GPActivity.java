/*
 * Abstract activity base that adds Firebase Analytics, Flurry, advertising-id lookup and the Play
 * in-app review on top of GPBaseActivity. onCreate prepares the native library, Flurry and
 * Firebase before the base class runs; startWithGDPRAccepted then enables analytics collection,
 * starts Flurry and launches two background tasks that fill the advertising id and Firebase
 * instance id, which read "pending" until they finish. Consent arrives through
 * updateFirebaseConsentByGoogle, which expands two flags into four Firebase consent types. Review
 * failures are reported back to native code on the game thread.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.DRATATIA.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.Activity;
import com.jalsatix.FirebasePNPlatformExtension;
import com.jalsatix.GPSPlatformExtension;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class GPActivity extends GPBaseActivity {
	public abstract String get_Flurry_appKey();

	//============================================================

	private String firebase_app_instance_id = "pending";
	/**
	 * Created in onCreate; setFirebaseConsent returns early while it is null, and
	 * registerFirebaseUser and sendFirebaseEvent catch the resulting exception.
	 */
	private FirebaseAnalytics m_FirebaseAnalytics;

	public void setFirebaseConsent(Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consents) {

		if (m_FirebaseAnalytics == null)
			return;

		Log.i("Firebase", "consent updated");

		Bundle bundle = new Bundle();

		// Each of the four consent types is handled alike: an absent entry leaves its key out of
		// the bundle, and GRANTED or DENIED becomes a lowercase string under the matching key.
		FirebaseAnalytics.ConsentStatus _ad_storage = consents.get(FirebaseAnalytics.ConsentType.AD_STORAGE);
		if (_ad_storage != null) {
			switch (_ad_storage) {
				case GRANTED: bundle.putString("ad_storage", "granted"); break;
				case DENIED: bundle.putString("ad_storage", "denied"); break;
			}
		}

		FirebaseAnalytics.ConsentStatus _analytics_storage = consents.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE);
		if (_analytics_storage != null) {
			switch (_analytics_storage) {
				case GRANTED: bundle.putString("analytics_storage", "granted"); break;
				case DENIED: bundle.putString("analytics_storage", "denied"); break;
			}
		}

		FirebaseAnalytics.ConsentStatus _ad_user_data = consents.get(FirebaseAnalytics.ConsentType.AD_USER_DATA);
		if (_ad_user_data != null) {
			switch (_ad_user_data) {
				case GRANTED: bundle.putString("ad_user_data", "granted"); break;
				case DENIED: bundle.putString("ad_user_data", "denied"); break;
			}
		}

		FirebaseAnalytics.ConsentStatus _ad_personalization = consents.get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION);
		if (_ad_personalization != null) {
			switch (_ad_personalization) {
				case GRANTED: bundle.putString("ad_personalization", "granted"); break;
				case DENIED: bundle.putString("ad_personalization", "denied"); break;
			}
		}

		m_FirebaseAnalytics.a.zzr(bundle);
	}

	public void updateFirebaseConsentByGoogle(boolean _ads, boolean _analytics){
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consents = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

		// The ads flag drives three consent types and the analytics flag one: (true, false) gives
		// ANALYTICS_STORAGE denied and AD_STORAGE, AD_USER_DATA and AD_PERSONALIZATION granted.
		FirebaseAnalytics.ConsentStatus _analytics_status = _analytics ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
		FirebaseAnalytics.ConsentStatus _ads_status = _ads ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;

		consents.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, _analytics_status);

		consents.put(FirebaseAnalytics.ConsentType.AD_STORAGE, _ads_status);
		consents.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, _ads_status);
		consents.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, _ads_status);

		setFirebaseConsent(consents);
	}


	static {
		// Runs once when the class is loaded, before any instance exists.
		Activity.registerPlatformExtension(new FirebasePNPlatformExtension());
		Activity.registerPlatformExtension(new GPSPlatformExtension());
		Activity.registerPlatformExtension(new IAPPlatformExtension());
		Activity.registerPlatformExtension(new FacebookPlatformExtension());
	}

	//============== FLURRY ==============
	FlurryApi m_flurry_api;
	/**
	 * onCreate already assigns m_flurry_api, so after creation this returns that same instance.
	 */
	public FlurryApi create_FlurryApi() {
		if (m_flurry_api == null)
			m_flurry_api = new FlurryApi(get_Flurry_appKey());
		return m_flurry_api;
	}
	//====================================

	public class GetFirebaseIdTask extends AsyncTask<String, Integer, String> {

		private GetFirebaseIdTask() {}

		@Override
		public String doInBackground(String... params) {
			try {
				// Polls every five seconds instead of blocking; a null m_FirebaseAnalytics or an
				// interrupted sleep lands in the catch and yields "".
				Task<String> task = m_FirebaseAnalytics.getAppInstanceId();
				while (true) {
					if (task.isCanceled()) {
						Log.w("GetFirebaseIdTask", "was cancelled");
						return "";
					} else if (task.isComplete()) {
						if (task.isSuccessful()) {
							String _result = task.getResult();
							return _result != null ? _result : "";
						} else {
							Log.w("GetFirebaseIdTask", "Was failed");
							return "";
						}
					} else {
						Thread.sleep(5000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("GetFirebaseIdTask", "Was finished unsuccessfully");
			}
			return "";
		}

		@Override
		public void onPostExecute(String _result) {
			Log.i("GetFirebaseIdTask: ", "Returned: " + _result);
			// Replaces "pending" with the id, or with "" after failure or cancellation.
			firebase_app_instance_id = _result;
		}
	}

	private String adv_id = "pending";

	public class GetGAIDTask extends AsyncTask<String, Integer, String> {

		private GetGAIDTask() {}

		@Override
		public String doInBackground(String... params) {

			AdvertisingIdClient.Info adInfo;
			String id = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				if (adInfo!=null){
					Log.i("Ad","info id="+adInfo.getId()+", isLimitAdTrackingEnabled="+adInfo.isLimitAdTrackingEnabled());
					final String gaid = adInfo.getId();
					// The id is kept only when it is non-empty, differs from the fixed id string
					// compared here, and limit-ad-tracking is off; otherwise null is returned.
					if (!TextUtils.isEmpty(gaid) && !gaid.equals("00000000-0000-0000-0000-000000000000") && !adInfo.isLimitAdTrackingEnabled()) {
						id = gaid;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("Ad",(id!=null ? "AdId: " + id : "AdId: null" ));
			return id;
		}

		@Override
		public void onPostExecute(String input) {
			// A failed lookup stores null, so getAdId gives "pending" before the task finishes and
			// the id or null afterwards.
			adv_id = input;
			Log.d("Ad","result " + (adv_id!=null ? "AdId: " + adv_id : "AdId: null" ));
		}
	}

	public String getAdId() {
		return adv_id;
	}

	public String getFirebaseAppInstanceId() {
		return firebase_app_instance_id;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The native library, Flurry and Firebase are all set up before super.onCreate, so they
		// exist while the base class creates itself.
		ensureLoadLibrary();

		m_flurry_api = new FlurryApi(get_Flurry_appKey());

		m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {super.onPause();}

	@Override
	public void onResume() {super.onResume();}

	@Override
	public void onStart() { super.onStart();}

	@Override
	public void onStop() {super.onStop();}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {super.onWindowFocusChanged(hasFocus);}

	public void registerFirebaseUser(String param) {

		try {
			m_FirebaseAnalytics.setUserId(param);
		} catch (Exception e) {
			Log.e("fb", e.toString());
		}
	}
	public void sendFirebaseEvent(String eventName, String params) {

		try {
			// Only string, int, long, boolean and double values are copied; nested objects, arrays
			// and nulls are dropped, so {"level":3,"tags":[1]} logs the event with just level=3,
			// and invalid JSON logs an error and sends nothing.
			JSONObject req = new JSONObject(params);

			Bundle bundle = new Bundle();
			Iterator<String> jsonKeys = req.keys();
			while (jsonKeys.hasNext()) {
				String key = jsonKeys.next();
				Object value = req.get(key);
				if (value instanceof String) {
					bundle.putString(key, (String) value);
				} else if (value instanceof Integer) {
					bundle.putInt(key, (int) value);
				} else if (value instanceof Long) {
					bundle.putLong(key, (long) value);
				} else if (value instanceof Boolean) {
					bundle.putBoolean(key, (boolean) value);
				} else if (value instanceof Double) {
					bundle.putDouble(key, (double) value);
				}

			}
			m_FirebaseAnalytics.logEvent(eventName, bundle);

		} catch (Exception e) {
			Log.e("fb", e.toString());
		}
	}

	/**
	 * Native callback, passed the caller's delegate, that is run on the game thread whenever the
	 * review cannot be requested or launched.
	 */
	private native static void onShowAppReviewFailed(long delegate);
	@Override
	public boolean showAppReview(long delegate){
		Log.i("review", "showAppRewiew");

		try {

			Context _context = getApplicationContext();
			// Falls back to the activity itself when no application context is available.
			if (_context == null)
				_context = this;

			ReviewManager manager = ReviewManagerFactory.create(_context);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			// The request is asynchronous, so true means it was started; later failures reach
			// native code only through onShowAppReviewFailed.
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						Log.i("review", "requestReviewFlow success");
						// We can get the ReviewInfo object
						final ReviewInfo reviewInfo = task.getResult();
						// The review flow is launched on the UI thread with this activity as host.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Task<Void> flow = manager.launchReviewFlow(GPActivity.this, reviewInfo);
								Log.i("review", "reviewInfo: " + reviewInfo.toString());

								flow.addOnCompleteListener(new OnCompleteListener<Void>() {
									@Override
									public void onComplete(Task<Void> task) {
										if (task.isSuccessful()) {
											Log.i("review", "launchReviewFlow complete success" );
										} else {
											Log.i("review", "launchReviewFlow complete failed" );

											runOnGameThread(new Runnable() {
												public void run() {
													onShowAppReviewFailed(delegate);
												}
											});
										}
									}
								});
							}
						});
					} else {
						Log.i("review", "requestReviewFlow failed: "+task.getException().toString() );
						runOnGameThread(new Runnable() {
							public void run() {
								onShowAppReviewFailed(delegate);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			Log.e("review", "showAppRewiew failed: "+e);
			return false;
		}
		return true;
	}

	@Override
	public void startWithGDPRAccepted(boolean system_accepted)
	{
		Log.i("activity", "GP startWithGDPRAccepted");

		super.startWithGDPRAccepted(system_accepted);
		// Analytics collection is switched on only here, after the base class has handled the GDPR
		// start.
		m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);

		create_FlurryApi().onActivityCreate(this);

		// Each call builds new task instances because an AsyncTask instance can be executed only
		// once.
		new GetGAIDTask().execute();
		new GetFirebaseIdTask().execute();

	}
}
