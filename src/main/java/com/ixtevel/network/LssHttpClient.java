/*
 * Sends form-encoded POST requests and query-string GET requests through one shared HttpClient,
 * and wraps each successful body in a small JSON envelope that carries the caller's request type.
 * getInstance builds that client once, using HTTP/1.1, the charset, pool, connect and read
 * timeouts, and http on port 80 and https on port 443. post and get both execute on that client.
 * On status 200 they return the envelope, or write to saveFile and return what is read back from
 * it. Any other status drains the response and throws IOException, and the shorter overloads
 * supply a null saveFile and UTF-8.
 */
package com.ixtevel.network;

import com.ixtevel.file.FileHelper;
import com.ixtevel.util.StringHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求封装库
 */
public class LssHttpClient {

	/**
	 * 编码
	 */
	public static final String CHARSET = "UTF-8";

	/**
	 * HttpClient单例
	 */
	private static HttpClient mHttpClient;

	/**
	 * 连接池超时时间
	 */
	public static final int CONNECT_POOL_TIME_OUT = 1000;

	/**
	 * 连接超时时间
	 */
	public static final int CONNECT_TIME_OUT = 2000;

	/**
	 * 请求超时时间
	 */
	public static final int REQUEST_TIME_OUT = 4000;

	private LssHttpClient() {

	}

	/**
	 * 获取HttpClient客户端实例
	 * 
	 * @return HttpClient
	 */
	private static HttpClient getInstance() {
		// Double-checked locking: the outer test skips the lock once the client exists, and the
		// inner test stops a thread that waited on the lock from building a second client.
		if (mHttpClient == null) {
			synchronized (LssHttpClient.class) {
				if (null == mHttpClient) {
					HttpParams mHttpParams = new BasicHttpParams();

					HttpProtocolParams.setVersion(mHttpParams,
							HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(mHttpParams, CHARSET);

					// Values are milliseconds: 1000 to obtain a pooled connection, 2000 to open a
					// socket, and 4000 of silence while reading.
					ConnManagerParams.setTimeout(mHttpParams,
							CONNECT_POOL_TIME_OUT);
					HttpConnectionParams.setConnectionTimeout(mHttpParams,
							CONNECT_TIME_OUT);
					HttpConnectionParams.setSoTimeout(mHttpParams,
							REQUEST_TIME_OUT);

					// 设置我们的HttpClient支持HTTP和HTTPS两种模式
					try {
						SchemeRegistry mSchemeRegistry = new SchemeRegistry();
						mSchemeRegistry.register(new Scheme("http",
								PlainSocketFactory.getSocketFactory(), 80));

						SSLSocketFactory mSSLSocketFactory = SSLSocketFactory
								.getSocketFactory();
						mSchemeRegistry.register(new Scheme("https",
								mSSLSocketFactory, 443));

						// The thread-safe manager lets concurrent calls through the one shared
						// client each take their own pooled connection.
						ClientConnectionManager mConnectionManager = new ThreadSafeClientConnManager(
								mHttpParams, mSchemeRegistry);
						mHttpClient = new DefaultHttpClient(mConnectionManager,
								mHttpParams);
					} catch (Exception e) {
						// If building the registry or manager throws, the fallback client keeps
						// the same parameters but uses the default connection manager, so
						// getInstance never returns null.
						mHttpClient = new DefaultHttpClient(mHttpParams);
					}
				}
			}
		}
		return mHttpClient;
	}

	/**
	 * Post方法请求数据
	 * 
	 * @param reqType
	 * @param url
	 * @param params
	 * @param saveFile
	 * @param encoding
	 * @return
	 * @throws Exception
	 */
	public static String post(String reqType, String url,
			Map<String, String> params, String saveFile, String encoding)
			throws Exception {
		// A null params map gives an empty list, so the POST carries an empty form body.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

		if (null != params) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		try {
			UrlEncodedFormEntity mUrlEncodedFormEntity = new UrlEncodedFormEntity(
					paramsList, encoding);
			HttpPost mHttpPost = new HttpPost(url);
			mHttpPost.setEntity(mUrlEncodedFormEntity);

			// 连接服务器开始请求
			HttpClient mHttpClient = getInstance();
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mHttpEntity = mHttpResponse.getEntity();
				String json = null;

				// A 200 response without an entity leaves json null, and null is returned.
				if (null != mHttpEntity) {
					// With a saveFile, the envelope goes to disk and the caller gets what
					// FileHelper reads back from that path in the given encoding.
					if (!StringHelper.isEmpty(saveFile)) {
						FileHelper.writeFile(saveFile,
								createJson(reqType, EntityUtils.toString(mHttpEntity)));
						json= FileHelper.readFile(saveFile, encoding);
					} else {
						json= createJson(reqType, EntityUtils.toString(mHttpEntity));
					}
				}
				return json;
			} else {
				// Draining the entity frees the pooled connection before the error is thrown.
				EntityUtils.consume(mHttpResponse.getEntity());
				throw new IOException("网络连接失败");
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 创建数据结构
	 * @param reqType
	 * @param data
	 * @return
	 */
	public static String createJson(String reqType,String data){
		// Example: createJson("netChanged", "{\"code\":1}") gives
		// {"reqType":"netChanged","result":"{\"code\":1}"}. The body stays a string, so readers
		// must parse result a second time.
		JSONObject mjsonObject = new JSONObject();
		try {
			mjsonObject.put("reqType", reqType);
			mjsonObject.put("result", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mjsonObject.toString();
	}
	public static String post(String reqType, String url,
			Map<String, String> params, String encoding)
			throws Exception {
		return post(reqType, url, params, null, encoding);
	}
	public static String post(String reqType, String url,
			Map<String, String> params)
			throws Exception {
		return post(reqType, url, params, CHARSET);
	}

	/**
	 * Get请求获取数据
	 * 
	 * @param isBindSuccess
	 * @param reqType
	 * @param url
	 * @param params
	 * @param saveFile
	 * @param encoding
	 * @return
	 * @throws Exception
	 */
	public static String get(boolean isBindSuccess,String reqType, String url,
			Map<String, String> params, final String saveFile, final String encoding)
			throws Exception {
		// A false flag fails with IllegalStateException before any URL is built or request is
		// sent.
		if(!isBindSuccess){
			throw new IllegalStateException();
		}
		String json = null;

		// 创建访问的地址
		String new_url = buildGetUrl(url, params);

		HttpGet mHttpGet = new HttpGet(new_url);

		// 连接服务器开始请求
		HttpClient mHttpClient = getInstance();
		try {
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);

			// A non-200 response is drained to free its connection, and every path that does not
			// return ends in an IOException with no message.
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					// Unlike post, the saved file receives the raw response stream rather than the
					// envelope, so with a saveFile the caller gets the unwrapped body.
					if (!StringHelper.isEmpty(saveFile)) {
						FileHelper.writeFile(saveFile, mHttpResponse.getEntity().getContent());
						json = FileHelper.readFile(saveFile, encoding);
					} else {
					     json = EntityUtils.toString(mHttpResponse.getEntity());
					     json = createJson(reqType, json);
					}
					return json;
				}
				EntityUtils.consume(mHttpResponse.getEntity());
			}
			throw new IOException();
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static String get(boolean isBindSuccess,String reqType, String url, Map<String, String> params,final String encoding) throws Exception{
		return get(isBindSuccess, reqType, url, params, null, encoding);
	}
	
	public static String get(boolean isBindSuccess,String reqType, String url, Map<String, String> params) throws Exception{
		return get(isBindSuccess, reqType, url, params, CHARSET);
	}

	/**
	 * Get访问拼接地址
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private static String buildGetUrl(String url, Map<String, String> params) {
		if (null != params) {
			StringBuilder mBuilder = new StringBuilder(url);

			if (!url.contains("?")) {
				mBuilder.append("?");
			}

			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					mBuilder.append("&")
							.append(entry.getKey())
							.append("=")
							.append(URLEncoder.encode(entry.getValue(), CHARSET));
				} catch (UnsupportedEncodingException e) {
					// The chained appends run before encode, so if it throws, "&key=" is already
					// in the builder and the pair is left with an empty value.
					e.printStackTrace();
				}
			}
			return mBuilder.toString();
		}
		return url;
	}
}
