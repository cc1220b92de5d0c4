/*
 * Static helpers for form POST and query-string GET over one lazily created, shared Apache
 * HttpClient. post sends a map as a URL-encoded form body and passes the reply through formatJson;
 * get builds the URL with buildUrl, refuses to run when isEnabled is false, and returns the body
 * as received. Both throw IOException for any status other than 200, after consuming the entity so
 * the pooled connection is released.
 */
package com.ixtevel.network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {
	/**
	 * All three are milliseconds: 2 s to connect, 10 s of socket inactivity while reading, 1 s to
	 * wait for a connection from the pool.
	 */
	public static final int CONNECT_TIMEOUT = 2 * 1000;
	public static final int SO_TIMEOUT = 10 * 1000;
	public static final int CONN_MANAGER_TIMEOUT = 1 * 1000;// 超时时间
	public static final String ENCODING = "UTF-8";
	private static HttpClient httpClient;

	private HttpClientHelper() {
	}

	/**
	 * Checked once outside and once inside the class lock, so concurrent first callers end up
	 * sharing one client; the pooled manager registers http on port 80 and https on 443 with the
	 * default SSL socket factory.
	 */
	private static HttpClient getHttpClient() {
		
		if (httpClient == null) {
			synchronized (HttpClientHelper.class) {
				if (httpClient == null) {
					HttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

					ConnManagerParams.setTimeout(params,
							CONN_MANAGER_TIMEOUT);// 设置从ConnManager管理的连接池中取出一个数的超时时间.
					HttpConnectionParams
							.setConnectionTimeout(params, CONNECT_TIMEOUT);// 设置连接超时时间.
					HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);// 设置socket超时时间
					try {
						SchemeRegistry schemeRegistry = new SchemeRegistry();
						schemeRegistry.register(new Scheme("http",
								PlainSocketFactory.getSocketFactory(), 80));
						KeyStore keyStore = KeyStore.getInstance(KeyStore
								.getDefaultType());
						keyStore.load(null, null);
						SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
						schemeRegistry.register(new Scheme("https", sf, 443));
						ClientConnectionManager manager = new ThreadSafeClientConnManager(
								params, schemeRegistry);
						httpClient = new DefaultHttpClient(manager, params);
					} catch (Exception e) {
						// If building the registry or the pool throws, the client falls back to
						// its default connection manager, still with the same timeouts and
						// charset.
						httpClient = new DefaultHttpClient(params);
					}
				}
			}
		}
		return httpClient;
	}		

	/**
	 * Null params send an empty form, encoded with charset. A 200 reply with a body is returned
	 * only if it parses as a JSON object, otherwise null; a reply without an entity also yields
	 * null.
	 */
	public static String post(String imeiUrl,String url, Map<String, String> params,String charset)
			throws Exception {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramsList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,
					charset);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Consuming the entity before throwing lets the connection go back to the pool
				// instead of staying leased.
				EntityUtils.consume(response.getEntity());
				throw new IOException();
			}
			HttpEntity httpEntity = response.getEntity();
			String result = null;
			if (httpEntity != null) {
				result = EntityUtils.toString(httpEntity);
				result = formatJson(result);
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}	
	
	/**
	 * Parses and reserializes a JSON object, which drops the whitespace between tokens, so { "a" :
	 * 1 } becomes {"a":1}; text that is not a JSON object, such as an array or plain text, yields
	 * null.
	 */
	public static String formatJson(String str) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			str = jsonObject.toString();
		} catch (JSONException e) {
			str = null;
		}
		return str;
	}

	
	/**
	 * Same as the four-argument post, with the form encoded as UTF-8.
	 */
	public static String post(String imeiUrl, String url,Map<String, String> params) throws Exception {
		return post(imeiUrl, url, params, ENCODING);
	}
	
	/**
	 * With isEnabled false this throws IllegalStateException before any network work;
	 * RequestManager.sendRequest catches exactly that type to choose its message.
	 */
	public static String get(boolean isEnabled,String getRequestUrl, Map<String, String> params,String charset) throws Exception {
		if(!isEnabled){
			throw new IllegalStateException();
		}
		String requestUrl = buildUrl(getRequestUrl, params);
		Log.w("LssHttpClient", "requestUrl:" + requestUrl);
		HttpGet httpGet = new HttpGet(requestUrl);
		HttpClient client = getHttpClient();
		String result = null;
		try {
			HttpResponse response = client.execute(httpGet);
			// A null response is handled the same way as a non-200 status.
			if (response == null
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (response != null) {
					EntityUtils.consume(response.getEntity());
				}
				throw new IOException();

			}
			HttpEntity entity = response.getEntity();
			// Unlike post, the body is not run through formatJson, so non-JSON text is returned as
			// is.
			result = EntityUtils.toString(entity);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	public static String get(boolean isEnabled,String imeiUrl,String getRequestUrl, Map<String, String> params) throws Exception {
		return get(isEnabled,getRequestUrl, params, ENCODING);
	}

	/**
	 * Returns url unchanged when params is null or empty. Otherwise adds '?' if url has none, then
	 * appends each entry in map iteration order as '&key=value', with the value URL-encoded in
	 * UTF-8 (a space becomes '+') and the key left as is; entries with null values are dropped.
	 */
	private static String buildUrl(String url,Map<String, String> params) {
		Log.w("LssHttpClient", "url:" + url);
		if (params == null || params.size() == 0) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		if(!url.contains("?")){
			builder.append("?");
		}
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if ((entry.getValue()) != null) {
					try {
						builder.append("&").append(entry.getKey()).append("=")
								.append(URLEncoder.encode(entry.getValue(), ENCODING));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return builder.toString();
	}
}
