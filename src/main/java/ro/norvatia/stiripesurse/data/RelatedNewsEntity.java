/*
 * Immutable holder for one related article's title, set once in the constructor.
 */
package ro.norvatia.stiripesurse.data;

public class RelatedNewsEntity {

	private String newsTitle;

	public RelatedNewsEntity(String newsTitle) {
		this.newsTitle=newsTitle;
	}
	
	
	public String getNewsTitle() {
		return newsTitle;
	}
	
	
}
