/*
 * Holds the section JSON that drives the menu and section screens, in one process-wide instance
 * whose first creation needs a Context. The constructor reloads the last saved copy from
 * SharedPreferences. setSectionData replaces it in memory and on disk, so data survives restarts
 * until fresh data arrives. Menu, section and author lookups all read the "categorii" array
 * through getMenuData and scan it in order.
 */
package ro.norvatia.stiripesurse.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSectionDataProvider {

	/**
	 * Singleton variable
	 */
	private static NewsSectionDataProvider instance;

    /**
     * Null until a cached copy parses or setSectionData succeeds.
     */
    private JSONObject sectionData;
    /**
     * Application context, not the caller's, kept for SharedPreferences access.
     */
    private Context appContext;

	public void setSectionData(JSONObject sectionData) {
		// Null data is ignored, so the previous data stays in memory and in the cache.
		if(sectionData != null && appContext != null) {
			this.sectionData = sectionData;
			// save section data
			SharedPreferences sharedPrefs = appContext.getSharedPreferences("NewsSectionDataProvider", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("section_data", sectionData.toString());
			// commit writes synchronously, so the cache holds the new JSON before the method
			// returns.
			editor.commit();
		}

	}

	/**
	 * Returns null, with an error log, if getInstance(Context) has not run yet, so callers must
	 * create the instance first.
	 */
	public static NewsSectionDataProvider getInstance() {
		if(instance == null) {
			Log.e("BIG PROBLEM","BIG PROBLEM"+NewsSectionDataProvider.class.getName());
		}

		return instance;
	}


	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static NewsSectionDataProvider getInstance(Context appContext) {
		if(instance==null) {
			instance = new NewsSectionDataProvider(appContext);
		}
		return instance;
	}

	private NewsSectionDataProvider(Context appContext) {
        this.appContext = appContext.getApplicationContext();
		restoreSectionData();
    }
	
	/**
	 * When no section data is loaded, the exception from the null field is caught and an empty
	 * array is returned; otherwise the result is whatever "categorii" holds.
	 */
	public JSONArray getMenuData() {
		try {
			Log.d("test", "sectiondata:"+sectionData);
			return sectionData.optJSONArray("categorii");
		} catch (Exception e) {
			e.printStackTrace();

			return new JSONArray();
		}
	}
	
	public ArrayList<MenuEntity> getMenuListData() {
		JSONArray categoryList = this.getMenuData();
		ArrayList<MenuEntity> menuEntityArrayList = new ArrayList<MenuEntity>();
		for(int loop = 0; loop < categoryList.length(); loop++) {
			// Missing keys become an empty string or 0 through the opt getters, so each category
			// still yields one entry.
			String categoryName = categoryList.optJSONObject(loop).optString("nume_categorie");
			String categoryColor = categoryList.optJSONObject(loop).optString("culoare");
			int categoryId = categoryList.optJSONObject(loop).optInt("id_categorie");
			MenuEntity menuEntity = new MenuEntity(categoryName, categoryColor, categoryId);
			menuEntityArrayList.add(menuEntity);
		}
		return menuEntityArrayList;
	}

	public JSONObject getFirstNewsSectionData() {
		// The "ultima_stire" object gets its "nume_categorie" set to the fixed "Stirea principala"
		// label so it can be shown like a category.
		JSONObject latestNews = sectionData.optJSONObject("ultima_stire");
		try {
			latestNews.put("nume_categorie", "Stirea principala");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latestNews;
	}
	
	public JSONObject getSectionDataForId(int categoryId) {
    	JSONArray returnData = this.getMenuData();
    	for(int loop = 0; loop < returnData.length(); loop++) {
    		JSONObject categoryObject = returnData.optJSONObject(loop);
    		// Returns the first match. A category without "id_categorie" reads as 0, so a lookup
    		// for 0 can match it.
    		if (categoryObject.optInt("id_categorie") == categoryId) {
    			return categoryObject;
    		}

    	}
    	return null;
    }

    /**
     * Same scan as getSectionDataForId, but matched on "id_author" within the category array;
     * returns null when nothing matches.
     */
    public JSONObject getAuthorDataForId(int authorId) {
        JSONArray returnData = this.getMenuData();
        for(int loop = 0; loop < returnData.length(); loop++) {
            JSONObject categoryObject = returnData.optJSONObject(loop);
            if (categoryObject.optInt("id_author") == authorId) {
                return categoryObject;
            }

        }
        return null;
    }

    /**
     * Restore cached section data from SharedPrefs
     */
    private void restoreSectionData() {
        SharedPreferences prefs = appContext.getSharedPreferences("NewsSectionDataProvider", Context.MODE_PRIVATE);
        String cachedSectionData = prefs.getString("section_data", null);

        // An empty or absent cache leaves sectionData null; a parse failure is logged and leaves
        // it null too.
        if (cachedSectionData != null && cachedSectionData.length() > 0) {
            try {
                sectionData = new JSONObject(cachedSectionData);
            } catch (Exception ex) {
                Log.e("NewsSectionDataProvider","Received error while decode cached section data: "+ex.getMessage());
                ex.printStackTrace();
            }
        }

    }

}
