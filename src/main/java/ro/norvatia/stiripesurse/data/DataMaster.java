/*
 * Shared entry point for server data. Each get method builds a URL from WebServiceConfig and
 * fetches it on a new thread through WebServiceClient, then stores the parsed JSON in the given
 * JsonRunnable and posts that runnable to the caller's Handler. News listings are reshaped by
 * JSONForAdapterFactory first, and menu data is also saved in NewsSectionDataProvider.
 */
package ro.norvatia.stiripesurse.data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

public class DataMaster {
	protected String lastUrl;
	public static DataMaster instance = null;
	/**
	 * Static so that JSONForAdapterFactory can read them when it labels tag and category sections.
	 */
	public static String categoryName, tagName;
	protected Context context;
	protected Handler callBackHandler;
	/**
	 * One instance is kept for the process, and each call replaces its context and callback
	 * handler, so results of requests still in flight are posted to the latest caller's handler.
	 */
	public static DataMaster getInstance (Context context, Handler callBackHandler) {
		if (DataMaster.instance == null) {
			DataMaster.instance = new DataMaster(context);
		} else {
			DataMaster.instance.context = context;
		}
		DataMaster.instance.callBackHandler = callBackHandler;
		return DataMaster.instance;
	}

	private DataMaster (Context context) {
		this.context = context;
	}
	public void getHomeListing(final JsonRunnable runnable) {
		lastUrl = WebServiceConfig.home_url;
		doTaskForNews(runnable, WebServiceConfig.home_url);
	}


	public void getMenuListing(final JsonRunnable runnable) {
		doTaskForMenu(runnable, WebServiceConfig.menu_url);
	}

	public void getListingForCategory(final JsonRunnable runnable, int categoryId, String categoryName, int offset) {
		setCategoryName(categoryName);
		lastUrl = WebServiceConfig.category_url + categoryId;
		// The offset is added only when positive, so 0 fetches the first page; for example, id 5
		// with offset 20 gives category_url + "5&offset=20".
		if (offset>0) {
			lastUrl = lastUrl + "&offset=" + offset;
		}
		doTaskForNews(runnable, lastUrl);
	}


    public void getListingForAuthor(final JsonRunnable runnable, int authorId, int offset) {
        lastUrl = WebServiceConfig.author_url + authorId;
        if (offset>0) {
            lastUrl = lastUrl + "&offset=" + offset;
        }
        doTaskForNews(runnable, lastUrl);
    }





    public void getSearchListing(final JsonRunnable runnable, String s, int offset) {
		// The search text is percent-encoded, so that spaces and symbols stay inside the query.
		lastUrl = WebServiceConfig.search_url + Uri.encode(s);
		if (offset>0) {
			lastUrl = lastUrl + "&offset=" + offset;
		}
		doTaskForNews(runnable, lastUrl);
	}

	public void getTagListing(final JsonRunnable runnable, int id, String tagName) {
		setTagName(tagName);
        lastUrl = WebServiceConfig.tag_url + id;
		doTaskForNews(runnable, lastUrl);
	}



	public void getDetailForNewsId(final int id, final JsonRunnable runnable) {
		lastUrl = WebServiceConfig.stire_url + id;
		doTaskForDetails(runnable, lastUrl);
	}

	private void doTaskForDetails(final JsonRunnable runnable, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = WebServiceClient.makeRequest(url);
				runnable.setResponse(result);
				// Posted even when the request failed, so the runnable must handle a null
				// response.
				callBackHandler.post(runnable);
			}
		}).start();
	}

	private void doTaskForNews(final JsonRunnable runnable, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("test", "doTaskForNews url:"+url);
				JSONObject result = WebServiceClient.makeRequest(url);
				// A failed request (null) is reported through the runnable's showError.
				if (result == null) {
					callBackHandler.post(new Runnable() {
						@Override
						public void run() {
							runnable.showError();
						}
					});
					return;
				}
				Log.d("test", "doTaskForNews response:"+result.toString());
				// Creates the provider if needed, because processJsonForAdapter returns null when
				// no provider instance exists.
				NewsSectionDataProvider.getInstance(context);
				JSONObject petru = JSONForAdapterFactory.processJsonForAdapter(result);
				Log.d("test", "doTaskForNews processJsonForAdapter:"+petru);
				runnable.setResponse(JSONForAdapterFactory.processJsonForAdapter(result));
				callBackHandler.post(runnable);
			}
		}).start();
	}

	private void doTaskForMenu(final JsonRunnable runnable, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = WebServiceClient.makeRequest(url);
				// Section data is stored before the runnable runs, so later news listings can look
				// up category headers by id.
				NewsSectionDataProvider.getInstance(context).setSectionData(result);
				runnable.setResponse(result);
				callBackHandler.post(runnable);
			}
		}).start();
	}

	public void getLastList(final JsonRunnable runnable) {
	}

	/**
	 * Also called from getListingForCategory; the value is read later when a TAG section is
	 * labelled.
	 */
	public void setCategoryName(String catName) {
		categoryName = catName;
	}

	public void setTagName(String name) {
		tagName = name;
	}
}
