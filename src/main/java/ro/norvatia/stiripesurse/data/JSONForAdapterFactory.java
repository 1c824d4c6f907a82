/*
 * Turns a listing response into the shape the news list uses: an object holding "newsList", the
 * flat list of news items, and "sectionList", a list of headers. Each header carries the
 * "position" in newsList where its section starts. Headers come from NewsSectionDataProvider or
 * are built from labels in DataMaster.
 */
package ro.norvatia.stiripesurse.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JSONForAdapterFactory {
	/**
	 * Set when a CATEGORY header is built and cleared by the next TAG header, which is then
	 * labelled as a category instead of a tag.
	 */
	static Boolean categoryShown = false;

	/**
	 * Returns the header for one section with its start position added. For FIRST_NEWS, AUTHOR and
	 * CATEGORY it can be null when the provider has no data, and then no position is set.
	 */
	private static JSONObject getSectionForPosition(SectionType type, int position, int id) {
		JSONObject section = null;
		NewsSectionDataProvider dataProv = NewsSectionDataProvider.getInstance();
		if (type == SectionType.FIRST_NEWS) {
			section = dataProv.getFirstNewsSectionData();
		}
		else if (type == SectionType.AUTHOR) {
			section = dataProv.getAuthorDataForId(id);
		}
		else if (type == SectionType.CATEGORY) {
			categoryShown = true;
			section = dataProv.getSectionDataForId(id);
		}
		else if (type == SectionType.TAG) {
			try {
				section = new JSONObject();
				if(categoryShown) {
					section.put("nume_categorie", "Categorie: " +  DataMaster.categoryName);
					categoryShown = false;
				} else {
					section.put("nume_categorie", "Tag: " +  DataMaster.tagName);
				}
			}
			catch (JSONException e) {
				Timber.tag("JSONForAdapterFactory").e("Problem adding tag section " + e.getMessage());
				e.printStackTrace();
			}
			try {
				section.put("position", position);
			}
			catch (Exception e) {
				Timber.tag("JSONForAdapterFactory").e("Problem setting the section position " + e.getMessage());
				e.printStackTrace();
			}
		}
		else if (type == SectionType.SEARCH) {
			try {
				section = new JSONObject();
				section.put("nume_categorie", "Rezultatele cautarii");
			}
			catch (JSONException e) {
				Timber.tag("JSONForAdapterFactory").e("Problem adding search section " + e.getMessage());
				e.printStackTrace();
			}
		}
		if (section != null) {
			try {
				section.put("position", position);
			}
			catch (Exception e) {
				Timber.tag("JSONForAdapterFactory").e("Problem setting the section position " + e.getMessage());
				e.printStackTrace();
			}
		}
		return section;
	}
	public static final JSONObject processJsonForAdapter(JSONObject toConvert) {
		JSONObject resultObj = new JSONObject();
		if (NewsSectionDataProvider.getInstance() == null) {
			Timber.tag("JSONForAdapterFactory").e("No active instance for NewsSectionDataProvider, abandoning");
			return null;
		}
		JSONArray newsList = new JSONArray(), sectionList = new JSONArray();
		int poz = 0;
		// When present, the latest item always opens the list at position 0; poz counts the items
		// added so far.
		if (toConvert.optJSONObject("ultima_stire") != null) {
			newsList.put(toConvert.optJSONObject("ultima_stire"));
			sectionList.put(getSectionForPosition(SectionType.FIRST_NEWS, 0, -1));
			poz++;
		}
		JSONArray category = toConvert.optJSONArray("categorii");
		JSONArray stiri = toConvert.optJSONArray("stiri");
		// optString never returns null; a missing key reads as "".
		String tags = toConvert.optString("id_tag");
		String categ = toConvert.optString("id_categorie");
		// Tag listing: its news are appended and the header list is replaced by one TAG header at
		// 0, which drops any first-news header.
		if (stiri != null && !tags.isEmpty() && category == null) {
			for (int i = 0; i < stiri.length(); i++) {
				newsList.put(stiri.optJSONObject(i));
				poz++;
			}
			Timber.tag("JSONForAdapterFactory").d("newslist: %s", newsList);
			sectionList = new JSONArray();
			sectionList.put(getSectionForPosition(SectionType.TAG, 0, 0));
		}
		// A response with neither categories nor search results is treated as one category, so a
		// plain listing still goes through the category block below.
		if (category == null && toConvert.optJSONArray("search_results") == null) {
			try {
				category = new JSONArray();
				category.put(toConvert);
			} catch (Exception e) {

			}
		}
		// An author listing was also wrapped as a category above, which the category block skips.
		if (stiri != null && !toConvert.optString("id_author").isEmpty()) {
			for (int i = 0; i < stiri.length(); i++) {
				newsList.put(stiri.optJSONObject(i));
				poz++;
			}
			Timber.tag("Author").d("newslist: " + newsList);
			sectionList = new JSONArray();
			sectionList.put(getSectionForPosition(SectionType.AUTHOR, 0, toConvert.optInt("id_author")));
		}
		// Example: a latest item plus category A with 3 news and category B with 2 gives headers
		// at 0, 1 and 4 and six news items.
		if (category != null && tags.isEmpty() && toConvert.optString("id_author").isEmpty()) {
			for (int i = 0; i < category.length(); i++) {
				JSONObject categ_json = category.optJSONObject(i);
				sectionList.put(getSectionForPosition(SectionType.CATEGORY, poz, categ_json.optInt("id_categorie")));
				JSONArray stiri_cat = categ_json.optJSONArray("stiri");
				if (stiri_cat != null) {
					for (int j = 0; j < stiri_cat.length(); j++) {
						newsList.put(stiri_cat.optJSONObject(j));
						poz++;
					}
				}
			}
		}
		// Search results replace the whole news list and get a single header at 0.
		if (category == null && toConvert.optJSONArray("search_results") != null) {
			newsList = toConvert.optJSONArray("search_results");
			sectionList = new JSONArray();
			sectionList.put(getSectionForPosition(SectionType.SEARCH, 0, 0));

		}
		try {
			resultObj.put("newsList", newsList);
			resultObj.put("sectionList", sectionList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObj;
	}

	enum SectionType {
		FIRST_NEWS,
		CATEGORY,
		AUTHOR,
		SEARCH,
		TAG
	}
}
