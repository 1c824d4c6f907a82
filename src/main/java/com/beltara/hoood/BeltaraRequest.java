/*
 * Builds every network call of the SDK and queues it on a shared thread pool through send(). Each
 * method picks an endpoint from the current config via getUrl. It pairs that endpoint with a JSON
 * body from BeltaraRequestObject, or with a query URL from buildUrl, and wraps both in a request
 * from BeltaraCreateRequest whose callback logs the result and updates preferences. Some paths
 * chain. postInstall replays the stored tracker map through patchUserExtraTrack, and getAdexAd
 * fires CPM trackers through getAdTrackers before telling its listener. Parse failures and
 * body-building failures are reported through postCrash.
 */
package com.beltara.hoood;

import android.content.Context;
import android.webkit.URLUtil;

import com.beltara.hoood.adex.AdRequestListener;
import com.beltara.hoood.adex.BeltaraAdex;
import com.beltara.hoood.adex.BeltaraAdexAdObject;
import com.beltara.hoood.adex.BeltaraAdexParser;
import com.beltara.hoood.push.BeltaraNotificationParser;
import com.beltara.hoood.transport.BeltaraCreateRequest;
import com.beltara.hoood.transport.BeltaraResponseCallback;
import com.beltara.hoood.transport.BeltaraThreadPool;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Api class. Builds the SDK requests and hands them to the thread pool.
 */
public class BeltaraRequest {
	private static final String TAG = BeltaraRequest.class.getSimpleName();
	/**
	 * Created lazily by getInstance on the first call and reused afterwards; the constructor only
	 * captures the pool singleton.
	 */
	private static BeltaraRequest INSTANCE;

	private final BeltaraThreadPool mBeltaraThreadPool;

	protected BeltaraRequest() {
		mBeltaraThreadPool = BeltaraThreadPool.getInstance();
	}

	public static BeltaraRequest getInstance() {
		if (INSTANCE == null)
			INSTANCE = new BeltaraRequest();
		return INSTANCE;
	}

	/**
	 * Drops the request without error when the runnable is null or no pool was obtained. Otherwise
	 * the pool decides when it runs, so callers see results only through their callbacks.
	 */
	private void send(Runnable runnable) {
		if (mBeltaraThreadPool != null && runnable != null)
			mBeltaraThreadPool.add(runnable);
	}

	/**
	 * The URL is the config URL followed by the API key and ".json"; for key "k1" it ends in
	 * "k1.json". The stored last fetch time goes through BeltaraUtils and is passed as the second
	 * argument.
	 */
	protected void loadRemoteConfig(final String apiKey, final BeltaraResponseCallback callback) {
		BeltaraLogUtils.d(TAG, "loadRemoteConfig() called with: apiKey = [" + apiKey + "]");
		String remoteUrl = getUrl(BeltaraConfig.Type.CONFIG_URL);
		send(BeltaraCreateRequest.getInstance()
				.get(remoteUrl + apiKey + ".json",
						BeltaraUtils.getRemoteConfigModifiedFetchTime(BeltaraPrefManager.getRemoteConfigFetchTime()),
						true, callback));
	}

	/**
	 * Sends the same kind of user body to two endpoints: the users URL, whose callback drives the
	 * push state, and the activity URL, whose result is only logged. getJsonUser is called once
	 * per request, and each call resets the session counter, so the second body is built after the
	 * first has read it.
	 */
	protected void postUser(final String token, final BeltaraResponseCallback beltaraResponseCallback) {

		BeltaraLogUtils.d(TAG, "postUser() called with: token = [" + token + "]");

		String usersUrl = getUrl(BeltaraConfig.Type.USERS_URL);
		send(BeltaraCreateRequest.getInstance().post(usersUrl,
				BeltaraRequestObject.getInstance().getJsonUser(token), new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						// Marked here as in onResponse, so the failure path ends in the same state
						// as a response.
						BeltaraHoood.getInstance().setUserSent();
						BeltaraLogUtils.e(TAG, "User onFailure(): " + ex);
						if (beltaraResponseCallback != null)
							beltaraResponseCallback.onFailure(ex);
						ex.printStackTrace();
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "User response code: " + code + ", response: " + response);
						// The request is done, so the gate opens again for a later token.
						BeltaraHoood.getInstance().setUserSent();
						// Only a 2xx code counts: 201 stores true, while 404 or 500 store false.
						BeltaraPrefManager.setPushInitialized(code >= 200 && code <300);
						if (beltaraResponseCallback != null) {
							beltaraResponseCallback.onResponse(code, response);
							// The push callback is cleared only when a caller callback was passed
							// and has been told.
							BeltaraHoood.getInstance().setPushCallback(null);
						}
					}
				}));

		String activityUrl = getUrl(BeltaraConfig.Type.ACTIVITY_URL);
		send(BeltaraCreateRequest.getInstance().post(activityUrl,
				BeltaraRequestObject.getInstance().getJsonUser(token), new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						BeltaraLogUtils.e(TAG, "User activity onFailure(): " + ex);
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "User activity response code: " + code + ", response: " + response);
					}
				}));
	}

	/**
	 * trackData must not be null, since its string form is compared first. An identical map whose
	 * last send succeeded is skipped. The map is stored before sending, so a failure sets the
	 * success flag to false and the same map goes out on the next call.
	 */
	protected void patchUserExtraTrack(final String token, final JSONObject trackData,
			final BeltaraResponseCallback beltaraResponseCallback) {

		BeltaraLogUtils.d(TAG, "patchUserExtraTrack() called with: token = [" + token + "], trackData = [" + trackData
				+ "]");
		if(trackData.toString().equals(BeltaraPrefManager.getTrackerMap()) && BeltaraPrefManager.getTrackerSuccess()) {
			return;
		}
		BeltaraPrefManager.setTrackerMap(trackData.toString());
		String usersUrl = getUrl(BeltaraConfig.Type.USERS_URL);
		send(BeltaraCreateRequest.getInstance().put(usersUrl, BeltaraRequestObject.getInstance()
				.getJsonUserExtraTrack(trackData), new BeltaraResponseCallback() {

			@Override
			public void onFailure(Exception ex) {
				BeltaraLogUtils.e(TAG, "Patch user extra track onFailure(): " + ex);
				BeltaraPrefManager.setTrackerSuccess(false);
				ex.printStackTrace();
				if (beltaraResponseCallback != null)
					beltaraResponseCallback.onFailure(ex);
			}

			@Override
			public void onResponse(int code, String response) {
				BeltaraLogUtils.i(TAG, "Patch user extra track response code: " + code + ", response: " + response);
				BeltaraPrefManager.setTrackerSuccess(true);
				if (beltaraResponseCallback != null)
					beltaraResponseCallback.onResponse(code, response);
			}
		}));
	}

	/**
	 * The install body goes to the activity URL. Any response, whatever its code, marks the first
	 * launch done and then replays the stored tracker map. patchUserExtraTrack skips that map if
	 * it was already sent with success.
	 */
	protected void postInstall() {

		BeltaraLogUtils.d(TAG, "postInstall()");

		String activityUrl = getUrl(BeltaraConfig.Type.ACTIVITY_URL);
		send(BeltaraCreateRequest.getInstance().post(activityUrl,
				BeltaraRequestObject.getInstance().getJsonCodeInstall(), new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						BeltaraLogUtils.e(TAG, "Activity onFailure(): " + ex);
						ex.printStackTrace();
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "Activity response code: " + code + ", response: " + response);
						BeltaraPrefManager.setAppFirstLaunch();
						JSONObject jsonObject = BeltaraUtils.createJsonObject(BeltaraPrefManager
								.getTrackerMap());
						// A null or empty object means there is no tracker data to replay.
						if (jsonObject != null && jsonObject.length() > 0)
							patchUserExtraTrack(BeltaraPrefManager.getToken(), jsonObject, null);
					}
				}));
	}

	/**
	 * Tracker request. This is Tracker request which Tracker url is used
	 * 
	 * @param url
	 *            Tracker url address
	 */

	public void getTracker(String url) {
		BeltaraLogUtils.d(TAG, "getTracker() called with: tracker = [" + url + "]");
		// Unlike the two-argument overload, the URL is sent without any check, and the result is
		// only logged.
		send(BeltaraCreateRequest.getInstance().get(url, "", false, new BeltaraResponseCallback() {

			@Override
			public void onFailure(Exception ex) {
				BeltaraLogUtils.e(TAG, "Tracker onFailure(): " + ex);
				ex.printStackTrace();
			}

			@Override
			public void onResponse(int code, String response) {
				BeltaraLogUtils.i(TAG, "Tracker response code: " + code + ", response: " + response);
			}
		}));
	}

	/**
	 * Tracker request. Sent only for a valid url; the result goes to the given callback
	 * 
	 */

	public void getTracker(final String url, final BeltaraResponseCallback callback) {
		BeltaraLogUtils.d(TAG, "getTracker() called with: tracker = [" + url + "]");

		try {
			// A null, empty or invalid URL sends nothing and never reaches the callback, so
			// callers cannot rely on it being called.
			if (url != null && url.length() > 0 && URLUtil.isValidUrl(url)) {
				BeltaraLogUtils.d(TAG, "getTracker(): Tracker is valid!");
				send(BeltaraCreateRequest.getInstance().get(url, "", false, callback));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getNotification(String notificationUrl, final boolean isRepeatOnClick) {
		if (notificationUrl == null)
			return;
		// The pair is appended with '&', so the URL is expected to carry a query already; one
		// ending in "?id=5" becomes "?id=5&ver=2.0.1". A null URL returns before this.
		final String url = notificationUrl.concat("&ver=2.0.1");
		BeltaraLogUtils.d(TAG, "getNotification() called with: url = [" + url + "]");
		send(BeltaraCreateRequest.getInstance().get(url, "", true, new BeltaraResponseCallback() {

			@Override
			public void onFailure(Exception ex) {
				BeltaraLogUtils.e(TAG, "Notification onFailure(): " + ex);
				ex.printStackTrace();
			}

			@Override
			public void onResponse(int code, String response) {
				// The referral is the full URL, version pair included, only when isRepeatOnClick
				// is set, and empty otherwise. It is handed to the parser together with the
				// message JSON.
				String referral = "";
				if (isRepeatOnClick)
					referral = url;
				try {
					// An empty body is not an error and ends here, without parsing or a crash
					// report.
					if (response.length() == 0)
						return;
					JSONObject jsonObject = new JSONObject(response);
					BeltaraNotificationParser beltaraNotificationParse = new BeltaraNotificationParser(
							BeltaraHoood.getInstance().getContext());
					beltaraNotificationParse.parseMultiMessage(jsonObject, referral);

				} catch (JSONException ex) {
					BeltaraLogUtils.e(TAG, "JSONException: " + ex.getMessage());
					ex.printStackTrace();
					// Parse errors go to postCrash with the exception text as topic and this
					// method's name as message.
					postCrash(ex.toString(), "getNotification()");

				} catch (Exception ex) {
					ex.printStackTrace();
					postCrash(ex.toString(), "getNotification()");
				}

			}
		}));
	}

	/**
	 * The crash body is built without session data, so sending a crash does not reset the session
	 * counter.
	 */
	public void postCrash(final String topic, final String message) {
		BeltaraLogUtils.d(TAG, "postCrash() called with: [" + message + ": " + topic + "]");
		String crashUrl = getUrl(BeltaraConfig.Type.CRASH_URL);
		send(BeltaraCreateRequest.getInstance().post(crashUrl,
				BeltaraRequestObject.getInstance().getJsonCrash(topic, message), new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						BeltaraLogUtils.e(TAG, "Crash onFailure(): " + ex);
						ex.printStackTrace();
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "Crash response code: " + code + ", response: " + response);
					}
				}));
	}

	/**
	 * Builds the ad URL from the display size and the requested slot, fetches it, and reports back
	 * on the listener. The listener must not be null, since every outcome calls it.
	 */
	public void getAdexAd(String adSpaceId, int width, int height, final AdRequestListener adRequestListener) {
		String adUrl = getAdUrl(BeltaraHoood.getInstance().getContext(), adSpaceId, width, height);
		send(BeltaraCreateRequest.getInstance().get(adUrl, "", true, new BeltaraResponseCallback() {

			@Override
			public void onFailure(Exception ex) {
				BeltaraLogUtils.e(TAG, "onFailure:\n", ex);
				adRequestListener.onRequestFail();
			}

			@Override
			public void onResponse(int code, String response) {
				// Only exactly 200 with a non-empty body counts; a 204, or a 200 with an empty
				// body, goes to onRequestFail.
				if (code == 200 && !response.isEmpty()) {
					BeltaraLogUtils.i(TAG, "Response: " + response);

					try {
						BeltaraAdex beltaraAdex = new BeltaraAdexParser().parseAdexResponse(response);
						// CPM trackers of the first ad are queued before the listener hears of
						// success.
						getAdTrackers(BeltaraAdexAdObject.TrackerType.CPM, beltaraAdex);
						adRequestListener.onRequestSuccess(beltaraAdex);
					} catch (JSONException e) {
						e.printStackTrace();
						adRequestListener.onRequestFail();
					}

				} else {
					adRequestListener.onRequestFail();
					BeltaraLogUtils.e(TAG, "Wrong response code or response is empty!");
				}
			}
		}));
	}

	/**
	 * For width 320 and height 50, both "awh" and "ad" get "320x50". "sr" and "sa" both get the
	 * display size from BeltaraUtils, and "rt" is the current time in milliseconds.
	 */
	private String getAdUrl(Context context, String adSpaceId, int width, int height) {
		String awh = width + "x" + height;
		String display = BeltaraUtils.getDisplayWidth(context) + "x" + BeltaraUtils.getDisplayHeight
				(context);
		Map<String, Object> queryParams = new HashMap<>();
		queryParams.put("sr", display);
		queryParams.put("sa", display);
		queryParams.put("rt", System.currentTimeMillis());
		queryParams.put("ar", "fpagc");
		queryParams.put("as", adSpaceId);
		queryParams.put("awh", awh);
		queryParams.put("ad", awh);
		queryParams.put("out", "json");

		return buildUrl(context, queryParams);
	}

	/**
	 * The result starts with the feed base and the stored zone track id. On any failure the partly
	 * built string is returned as it stands rather than null.
	 */
	private String buildUrl(Context context, Map<String, Object> queryParams) {

		StringBuilder builder = new StringBuilder();
		try {
			// The path segment and every key and value are URL-encoded as UTF-8; "page" is always
			// the first parameter, and the rest follow in HashMap order, which is unspecified.
			// The feed's base URL is the setting "beltara.adex_url", by default the public feed.
			builder.append(System.getProperty("beltara.adex_url", "https://feed.display.example/v1/display/"));
			builder.append(URLEncoder.encode(BeltaraPrefManager.getZoneTrackId(), "UTF-8"));
			builder.append("?");
			builder.append(URLEncoder.encode("page", "UTF-8"));
			builder.append("=");
			builder.append(URLEncoder.encode(BeltaraUtils.getAppPackageName(context), "UTF-8"));
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				builder.append("&");

				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			BeltaraLogUtils.e(TAG, "Error buildQueryParams.");
		}
		return builder.toString();
	}

	/**
	 * Sends all trackers of the given type from the first ad of the beltaraAdex object
	 * @param trackerType
	 * @param beltaraAdex
	 */
	public void getAdTrackers(BeltaraAdexAdObject.TrackerType trackerType, BeltaraAdex beltaraAdex) {
		// A null ad object only logs a warning. Each case reads only the first ad in the list, so
		// the list must hold at least one.
		if (beltaraAdex == null) {
			BeltaraLogUtils.w(TAG, "getAdTrackers() called with: trackerType = [" + trackerType + "], beltaraAdex object " +
 "is null!");
			return;
		}
		switch (trackerType) {
			case CPM:
				getAdTracker(beltaraAdex.getBeltaraAds().get(0).getBeltaraAdObject().getCpmTrackers());
				break;
			case CPC:
				getAdTracker(beltaraAdex.getBeltaraAds().get(0).getBeltaraAdObject().getCpcTrackers());
				break;
			case CPV:
				getAdTracker(beltaraAdex.getBeltaraAds().get(0).getBeltaraAdObject().getCpvTrackers());
				break;
		}
	}

	/***
	 * Sends a request to each tracker URL of the input list
	 * @param trackers
	 */
	private void getAdTracker(ArrayList<String> trackers) {
		// Each tracker URL becomes its own GET with no callback, so results are neither logged nor
		// retried; the list must not be null.
		for(String url : trackers) {
			send(BeltaraCreateRequest.getInstance().get(url, "", false, null));
		}
	}

	protected void postSessionEvent(String deepLink, String deeplinkReferrer) {

		// When analytics are disabled the event is dropped with only a warning, and nothing is
		// queued.
		if (BeltaraHoood.getInstance().isAnalyticDisabled()) {
			BeltaraLogUtils.w(TAG, "postSessionEvent() called with: event = [" + deepLink + ", " + deeplinkReferrer +
					"], but Beltara Hoood Analytic is disabled. Please, enable analytic to send session events.");
			return;
		}

		String activityUrl = getUrl(BeltaraConfig.Type.ACTIVITY_URL);
		send(BeltaraCreateRequest.getInstance().post(activityUrl,
				BeltaraRequestObject.getInstance().getJsonSession(deepLink, deeplinkReferrer),
				new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						BeltaraLogUtils.i(TAG, "Session onFailure(): " + ex);
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "session response code: " + code + ", response: " + response);

					}
				}));
	}

	/**
	 * Unlike postSessionEvent, this has no analytics check, and the result gets only log output.
	 */
	protected void postPushRequestPermission(String deepLink) {
		String activityUrl = getUrl(BeltaraConfig.Type.ACTIVITY_URL);

		send(BeltaraCreateRequest.getInstance().post(activityUrl,
				BeltaraRequestObject.getInstance().getJsonPushPrompt(deepLink),
				new BeltaraResponseCallback() {

					@Override
					public void onFailure(Exception ex) {
						BeltaraLogUtils.i(TAG, "postPushRequestPermission onFailure(): " + ex);
					}

					@Override
					public void onResponse(int code, String response) {
						BeltaraLogUtils.i(TAG, "postPushRequestPermission response code: " + code + ", response: " + response);

					}
				}));
	}

	/**
	 * Returns an empty string when no config is set, so callers then build their request URLs from
	 * "" plus any suffix.
	 */
	private static String getUrl(BeltaraConfig.Type type) {

		BeltaraConfig config = BeltaraHoood.getInstance().getConfig();
		if (config != null)
			return config.getUrl(type);

		return "";
	}
}
