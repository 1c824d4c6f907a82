/*
 * Holds app-wide constants: the GCM sender ID, an analytics ID and the listing target kinds.
 */
package ro.norvatia.stiripesurse.data;

public class AppConfig {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String analitics_id = "YOUR_ANALYTICS_ID";

	public enum TargetsTypes {
		HOME,
		CATEGORY,
		SEARCH
	}

}
