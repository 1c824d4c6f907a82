/*
 * Assembles the JSON bodies for BeltaraRequest. Each builder starts a fresh object and fills it
 * through getBasicJson, or only the device and UTM parts for crashes, then adds its own fields.
 * When a step throws, the builder reports the exception through postCrash and still returns
 * whatever was filled. The shared steps read preferences and session state, and the session step
 * resets the stored session counter, so building a body has side effects.
 */
package com.beltara.hoood;

import android.content.Context;
import android.os.Build;

import com.beltara.hoood.util.BeltaraUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class BeltaraRequestObject {

	/**
	 * Taken from BeltaraHoood once, when the singleton is first built, and used for every package,
	 * version and display lookup afterwards.
	 */
	private Context mContext;
	public static final String SDK_VERSION = "3.0.0";
	private static BeltaraRequestObject INSTANCE;
	
	protected BeltaraRequestObject() {
		mContext = BeltaraHoood.getInstance().getContext();
	}

	protected static BeltaraRequestObject getInstance() {
		if (INSTANCE == null)
			INSTANCE = new BeltaraRequestObject();
		return INSTANCE;
	}

	/**
	 * The stored tracker map is added as "e" only when it holds entries, then the token. A failure
	 * leaves out every field after the failing step.
	 */
	protected JSONObject getJsonUser(String token) {
		JSONObject params = new JSONObject();
		try {
			getBasicJson(params, 201);
			JSONObject jsonExtra = BeltaraUtils.createJsonObject(BeltaraPrefManager
					.getTrackerMap());
			setJsonExtraData(params, jsonExtra);
			params.put("token", token);

		}  catch (Exception e) {
			e.printStackTrace();
			BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonUser()");

		}
		return params;
	}

	/**
	 * Like getJsonUser, but with the passed map as "e" and no token.
	 */
	protected JSONObject getJsonUserExtraTrack(JSONObject trackData) {
		JSONObject params = new JSONObject();
		try {
			getBasicJson(params, 215);
			setJsonExtraData(params, trackData);

		} catch (Exception e) {
			e.printStackTrace();
			BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonUserExtraTrack()");
		}
		return params;
	}

	protected JSONObject getJsonPushPrompt(String deepLink) {
		JSONObject params = new JSONObject();
		try {
			getBasicJson(params, 202);
			params.put("dl", deepLink);

		} catch (Exception e) {
			e.printStackTrace();
			BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonPushPrompt()");
		}
		return params;
	}

	/**
	 * Carries only the "ua" and "u" parts, not the session, partner or "vt" parts, so it never
	 * touches the session counter. "st" holds the topic and "msg" holds the message.
	 */
	protected JSONObject getJsonCrash(String topic, String message) {
		JSONObject params = new JSONObject();
		try {
			setJsonData(params);
			setJsonUtm(params);

			params.put("msg", message);
			params.put("st", topic);
			params.put("code", 690);


		} catch (Exception e) {
			e.printStackTrace();
			// A body that fails here would fail again for its own report, so that one is sent as
			// it stands.
			if (!"getJsonCrash()".equals(message)) {
				BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonCrash()");
			}
		}
		return params;
	}

	protected JSONObject getJsonCodeInstall() {
		JSONObject params = new JSONObject();
		try {
			getBasicJson(params, 200);

		} catch (Exception e) {
			e.printStackTrace();
			BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonCodeInstall()");

		}
		return params;
	}

	protected JSONObject getJsonSession(String deepLink, String deeplinkReferrer) {
		JSONObject params = new JSONObject();
		try {
			getBasicJson(params, 205);
			params.put("dl", deepLink);
			params.put("dr", deeplinkReferrer);

		} catch (Exception e) {
			e.printStackTrace();
			BeltaraRequest.getInstance().postCrash(e.toString(), "getJsonSession()");

		}
		return params;
	}

	/**
	 * All basic JSON for sending
	 * 
	 * @param json
	 *            JSON object
	 * @param code
	 *            Code number
	 * @throws JSONException
	 */
	private void getBasicJson(JSONObject json, int code) throws JSONException {
		setJsonData(json);
		setJsonUtm(json);
		setJsonSession(json);
		setJsonPartnerData(json);
		setJsonVT(json);
		json.put("rid", BeltaraPrefManager.getCustomerUserId());
		json.put("code", code);
	}

	/**
	 * JSON for Data package (UA)
	 */
	private void setJsonData(JSONObject params) throws JSONException {
		JSONObject jsonData = new JSONObject();
		jsonData.put("t", "mobile");
		jsonData.put("app", BeltaraUtils.getAppPackageName(mContext));
		jsonData.put("app_ver", BeltaraUtils.getAppVersion(mContext));
		jsonData.put("ver", SDK_VERSION);
		jsonData.put("os", "android");
		jsonData.put("mfg", Build.MANUFACTURER);
		jsonData.put("model", Build.MODEL);
		// Seconds, not milliseconds: 1700000000123 ms gives 1700000000.
		jsonData.put("ts_current", (System.currentTimeMillis()/ 1000));
		jsonData.put("lang", Locale.getDefault().getLanguage());
		// "vp" takes the display size and "sr" the real size, both from BeltaraUtils.
		jsonData.put("vp", BeltaraUtils.getDisplayWidth(mContext) + "x" + BeltaraUtils.getDisplayHeight(mContext));
		jsonData.put("sr", BeltaraUtils.getRealWidth(mContext) + "x" + BeltaraUtils.getRealHeight
				(mContext));

		jsonData.put("z", BeltaraUtils.getTimeZoneOffset());
		jsonData.put("tmz", TimeZone.getDefault().getDisplayName());
		params.put("ua", jsonData);
	}

	/**
	 * Adds the extra tracking data, if there is any
	 */
	private void setJsonExtraData(JSONObject params, JSONObject jsonExtra)
			throws JSONException {
		// A null or empty object adds nothing, so "e" is absent rather than {}.
		if (jsonExtra != null && jsonExtra.length() > 0)
			params.put("e", jsonExtra);
	}

	/**
	 * JSON for partner data
	 */
	private void setJsonPartnerData(JSONObject json) throws JSONException {

		// Creates object for partner data
		JSONObject oPartner = new JSONObject();
		oPartner.put("partner_key_id", BeltaraPrefManager.getPartnerKeyId());
		json.put("r", oPartner);
	}
	
	/**
	 * JSON for VT
	 */
	private void setJsonVT(JSONObject params) throws JSONException {
		// Takes the part before the first '.' of the client id, so "abc.123" gives "abc". An id
		// without '.' makes indexOf return -1, and substring then throws.
		String cid = BeltaraPrefManager.getSessionClientId();
		String vt = cid.substring(0, cid.indexOf("."));
		params.put("vt", vt);
	}

	/**
	 * JSON for UTM
	 */
	private void setJsonUtm(JSONObject json) throws JSONException {
		JSONObject oUtm;
		if (BeltaraPrefManager.getUtmObject().equals("")) {
			oUtm = new JSONObject();
		} else {
			// A stored UTM string that is not valid JSON throws here, so the caller reports the
			// failure and returns a partly filled body (a crash body's own failure is reported once).
			oUtm = new JSONObject(BeltaraPrefManager.getUtmObject());
		}
		// "utm_ht" is put last, so it replaces any key of the same name in the stored UTM JSON.
		oUtm.put("utm_ht", BeltaraPrefManager.getUtm());
		json.put("u", oUtm);
	}

	/**
	 * JSON for Session
	 */
	private void setJsonSession(JSONObject json) throws JSONException {
		// Runs before any counter is read, so when isCurrentDay returns false, the values below
		// already reflect what setSessionEvents changed.
		if (!BeltaraUtils.isCurrentDay()) {
			BeltaraHoood.getInstance().setSessionEvents();
		}

		JSONObject jsonSession = new JSONObject();
		// The counter is read and then reset, so each body carries the count gathered since the
		// last body that ran this step.
		jsonSession.put("ns", BeltaraPrefManager.getSessionCounter());
		BeltaraPrefManager.resetSessionCounter();
		jsonSession.put("sid",
				String.valueOf(BeltaraHoood.getInstance().getSessionCurrentId()));
		jsonSession.put("scn", BeltaraHoood.getInstance().getSessionEventCounter());
		jsonSession.put("cid", BeltaraPrefManager.getSessionClientId());
		json.put("cs", jsonSession);
	}

}
