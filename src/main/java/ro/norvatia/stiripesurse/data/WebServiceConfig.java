package ro.norvatia.stiripesurse.data;

/**
 * The endpoint URLs below are formed by appending a query string to base_url. Id-style constants
 * expect the value to be appended by the caller.
 */
public class WebServiceConfig {
	/**
	 * The service's host: the "stiripesurse.host_url" setting (a system property), else the public
	 * host.
	 */
	public static final String host_url = System.getProperty("stiripesurse.host_url", "https://news-portal.example");
	public static final String base_url = host_url+"/webservice/webservice_test.php";
	
	public static final String menu_url = base_url+"?menu";
	public static final String home_url = base_url+"?home";
	public static final String category_url = base_url+"?category=";
	public static final String author_url = base_url+"?author_id=";
	public static final String tag_url = base_url+"?tag=";
	public static final String stire_url = base_url+"?article_id=";
	public static final String search_url = base_url+"?search=";
	/**
	 * Built from host_url too, so changing host_url moves this endpoint with the others.
	 */
	public static final String push_register_url = host_url+"/webservice/endpoint.php?device_id=";
}
