/*
 * Turns the ad feed's JSON text into a BeltaraAdex that holds one BeltaraAdexAd per entry of
 * "ads", in order. Each ad carries a BeltaraAdexAdObject built from its "ad" object. The top-level
 * "ads", each entry's "ad" object and that object's "image" and "url" are required. If any of them
 * is missing, a JSONException leaves the method and no partial result is returned. The other
 * fields are optional and read as "" or 0 when absent.
 */
package com.beltara.hoood.adex;

import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad feed's answer: {"timestamp", "ads": [{"width", "height", "layout", "ad": {"image",
 * "url" (with "${l2}" where the "slug" goes), "slug", "cpv", "cpc", "cpm" (tracker urls), "title",
 * "rating", "likes", "downloads", "price", "sale_price", "phone", "address", "display_url",
 * "call_to_action"}}]}.
 */
public class BeltaraAdexParser {

    public BeltaraAdex parseAdexResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        BeltaraAdex beltaraAdex = new BeltaraAdex();
        // optString gives "" when the key is absent.
        beltaraAdex.setTimestamp(json.optString("timestamp"));
        ArrayList<BeltaraAdexAd> ads = new ArrayList<>();
        JSONArray items = json.getJSONArray("ads");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            BeltaraAdexAd ad = new BeltaraAdexAd();
            // A missing or non-numeric width or height reads as 0.
            ad.setWidth(item.optInt("width"));
            ad.setHeight(item.optInt("height"));
            ad.setLayout(item.optString("layout"));
            JSONObject creative = item.getJSONObject("ad");
            BeltaraAdexAdObject adObject = new BeltaraAdexAdObject();
            adObject.setImage(creative.getString("image"));
            // The slug is passed to setUrl together with the url; an absent slug is "".
            adObject.setUrl(creative.getString("url"), creative.optString("slug"));
            // Each tracker list is optional; when it is absent, optJSONArray gives null and that
            // null is passed to jsonStrings as it is.
            adObject.setCpvTrackers(BeltaraUtils.jsonStrings(creative.optJSONArray("cpv")));
            adObject.setCpcTrackers(BeltaraUtils.jsonStrings(creative.optJSONArray("cpc")));
            adObject.setCpmTrackers(BeltaraUtils.jsonStrings(creative.optJSONArray("cpm")));
            adObject.setTitle(creative.optString("title"));
            adObject.setRating(creative.optString("rating"));
            adObject.setLikes(creative.optString("likes"));
            adObject.setDownloads(creative.optString("downloads"));
            adObject.setPrice(creative.optString("price"));
            adObject.setSalePrice(creative.optString("sale_price"));
            adObject.setPhone(creative.optString("phone"));
            adObject.setAddress(creative.optString("address"));
            adObject.setDisplayUrl(creative.optString("display_url"));
            adObject.setCallToAction(creative.optString("call_to_action"));
            ad.setBeltaraAdObject(adObject);
            ads.add(ad);
        }
        beltaraAdex.setBeltaraAds(ads);
        return beltaraAdex;
    }
}
