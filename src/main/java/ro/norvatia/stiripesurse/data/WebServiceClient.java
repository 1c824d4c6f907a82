/*
 * Offers two separate ways to talk HTTP: getClient builds a reusable client, and makeRequest
 * performs one GET and turns the body into a JSONObject. makeRequest builds its own pooled client
 * on every call and never uses getClient. Every failure in makeRequest, including a non-200
 * status, is caught and reported as a null result, so callers must check for null.
 */
package ro.norvatia.stiripesurse.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class WebServiceClient {
	   /**
	    * Sets 30-second connect and read timeouts, HTTP/1.1 and an ISO-8859-1 content charset. It
	    * then registers https on port 443 with browser-compatible hostname checking and http on
	    * port 80. The client is rebuilt on a thread-safe connection manager so it can be shared
	    * across threads. Any exception during setup yields null instead.
	    */
	   public static HttpClient getClient() {
	    	HttpParams params;
	    	HttpClient client = new DefaultHttpClient();
	        try {
	        	 params = client.getParams();
	        	    HttpConnectionParams.setConnectionTimeout(params, 30000);
	        	    HttpConnectionParams.setSoTimeout(params, 30000);
	        	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        	    HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
	        	    
	        	    SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        	    SchemeRegistry registry = new SchemeRegistry();
	        	    registry.register(
	        	            new Scheme("https", sf, 443));
	        	    registry.register(
	        	            new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	        	    ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
					// The first client served only as a source of default params and is replaced
					// here.
					client = new DefaultHttpClient(ccm, params);
	        } catch (Exception e) {
				e.printStackTrace();
	        	client = null;
	        }
	        return client;
	    }
	
    /**
     * Make a web service call to the given URL
     * @param url url to call
     * @return JSONObject response from the web service call
     */
	public static JSONObject makeRequest(String url) 
	{
	 		// Stays null unless a 200 response with a non-empty body parses. Null therefore covers
	 		// transport errors, a bad status, an empty body and bad JSON alike.
	 		JSONObject message = null;
	 		try
        {
            Log.d("test","WebServiceClient url:"+url );
		    StringBuilder builder = new StringBuilder();
            HttpGet httpGet = new HttpGet(url);
            SSLConnectionSocketFactory sslsf = null;
            try {
                // Uses the platform's default SSLContext; the same factory is registered for https
                // and also set on the builder.
                sslsf = new SSLConnectionSocketFactory(
                        SSLContext.getDefault(),
                        SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            }catch (NoSuchAlgorithmException e) {
                // Also caught by the outer handler below, so a missing algorithm ends in a null
                // result too.
                throw new RuntimeException(e);
            }

            Registry<ConnectionSocketFactory> socketFactoryRegistry =
                    RegistryBuilder.<ConnectionSocketFactory>create().register("http", new PlainConnectionSocketFactory()).register("https", sslsf).build();

            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

            // The pool belongs only to this call's client, since a new one is built per request.
            cm.setMaxTotal(100);

            HttpClient client = HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(cm).build();

            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            Log.d("test","WebServiceClient response:"+response );
            Log.d("test", "WebServiceClient status :"+statusLine.getStatusCode()+" 4 url :"+url);
                if(statusLine.getStatusCode()==HttpStatus.SC_OK){

                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    // readLine drops the line breaks, so the lines are joined directly; JSON
                    // parsing does not need them.
                    while((line = reader.readLine())!=null){
                        builder.append(line);

                    }
                    Log.d("test","WebServiceClient builder:"+builder );
                    // A 200 with an empty body returns null rather than an empty object.
                    if(builder.length()>0){ message = new JSONObject(builder.toString());
                    }

                }else {
                    // The body is closed before throwing so the connection is released. The
                    // IOException carries the reason phrase, e.g. "Not Found" for a 404, and is
                    // caught below.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }



            }catch(Exception ex){

                ex.printStackTrace();
            }



        return message;
	 	}
}
