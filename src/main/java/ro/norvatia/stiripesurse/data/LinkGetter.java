package ro.norvatia.stiripesurse.data;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the targets of the anchors in a piece of HTML.
 */
public class LinkGetter {
	/**
	 * Quoted href values of <a> tags, in any case; an unquoted href is not matched, and a value
	 * ends at its first quote.
	 */
	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	public ArrayList<String> grabHTMLLinks(String html) {
		ArrayList<String> links = new ArrayList<String>();
		Matcher matcher = HREF.matcher(html);
		while (matcher.find()) {
			links.add(matcher.group(1));
		}
		return links;
	}
}
