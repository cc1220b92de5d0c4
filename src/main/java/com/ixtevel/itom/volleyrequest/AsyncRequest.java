/*
 * Builds each request's full URL once, from a base, a module path, an item segment and an encoded
 * query. It then hands URL, headers, body, reply type and listener to one shared ListenerClient.
 * Callers fill a Builder, call build(), then call one of get, post, put or delete, each of which
 * returns a Cancelable. The listener client and the image client are created lazily under the
 * class lock and shared by every request, and both come from one factory that supplies the
 * converter, request queue and bitmap cache. usageUpload walks the whole path: read stored
 * records, send them, clear them on a success code.
 */
package com.ixtevel.itom.volleyrequest;

import app.http.ImageClient;
import app.http.ListenerClient;
import app.http.ResponseListener;
import app.http.client.BaseClientFactory;
import app.http.client.GsonConverter;
import app.http.Converter;
import app.request.Cancelable;
import app.response.TypeReference;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.database.BehaviorDao;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.network.GsonProvider;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.BitmapBlurUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One request to the cloud (or, with a custom module, to the box), sent through the app.http
 * listener client. Q is the body type, R the reply type.
 */
public class AsyncRequest<Q, R> {

	/** Path of the behaviour-record upload, beside the other /user/ paths. */
	public static final String USAGE_MODULE = "/user/behavior";

	/**
	 * Created once per process. Its converter is built once and reused, and both clients it makes
	 * share the same queue and bitmap cache.
	 */
	private static final BaseClientFactory FACTORY = new BaseClientFactory() {
		private final Converter converter = new GsonConverter(GsonProvider.getInstance().getGson());

		@Override
		protected Converter getDataConverter() {
			return converter;
		}

		@Override
		protected RequestQueue getRequestQueue() {
			return RequestQueueHolder.getInstance().getRequestQueue();
		}

		@Override
		protected LruCache<String, Bitmap> getBitmapCache() {
			return BitmapCache.globalBitmapCache();
		}
	};
	/**
	 * Static and set lazily, so all requests share one client. It is reached only through the
	 * synchronized client().
	 */
	private static ListenerClient client;
	private static ImageClient imageClient;

	/**
	 * Final and fixed at build time, so later changes to the builder's module or query never reach
	 * a request already built.
	 */
	private final String url;
	/**
	 * This is the builder's own map, not a copy. Headers added to that builder through
	 * addRequestHeaders after build() therefore also show up here.
	 */
	private final Map<String, String> headers;
	private final Q body;
	private final Type responseType;
	private final ResponseListener<R> listener;

	private AsyncRequest(Builder<Q, R> builder) {
		// Example: base B, module "/user/behavior", item "7", and query a="x y", b="1" give
		// B/user/behavior/7?a=x+y&b=1, because URLEncoder turns a space into '+'. A custom module
		// replaces B entirely, and a null module or item adds nothing.
		StringBuilder url = new StringBuilder(builder.customModule != null ? builder.customModule
				: BusinessConstants.getBusinessUrl());
		if (builder.module != null) {
			url.append(builder.module);
		}
		if (builder.moduleItem != null) {
			url.append('/').append(builder.moduleItem);
		}
		// If the base already carries a query, as a whole URL passed to setCustomModule may, the
		// parameters join it with '&' instead of opening a second '?'.
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		// The query map is a LinkedHashMap, so parameters appear in the order they were first
		// added. Adding a key again replaces its value but keeps its place.
		for (Map.Entry<String, String> e : builder.query.entrySet()) {
			url.append(separator).append(e.getKey()).append('=')
					.append(builder.noEncode.contains(e.getKey()) ? e.getValue() : encode(e.getValue()));
			separator = '&';
		}
		this.url = url.toString();
		this.headers = builder.headers;
		this.body = builder.body;
		this.responseType = builder.responseType;
		this.listener = builder.listener;
	}

	/**
	 * A null value is sent as an empty value. Every Java platform must support UTF-8, so the
	 * checked exception is only wrapped and is not expected.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Synchronized on the class, the same lock getInImageView takes, so two threads can never
	 * create two clients.
	 */
	private static synchronized ListenerClient client() {
		if (client == null) {
			client = FACTORY.newListenerClient();
		}
		return client;
	}

	// The ListenerClient overloads send: get(url,h,type) GET, get(url,h,body,type) POST,
	// post(url,h,type) DELETE, post(url,h,body,type) PUT.
	public Cancelable get() {
		return client().get(url, headers, responseType, listener);
	}

	public Cancelable post() {
		return client().get(url, headers, body, responseType, listener);
	}

	public Cancelable put() {
		return client().post(url, headers, body, responseType, listener);
	}

	public Cancelable delete() {
		return client().post(url, headers, responseType, listener);
	}

	/**
	 * Only delegates; the request methods never call it, so callers must check the network
	 * themselves before sending.
	 */
	public static boolean checkNetwork(Context context) {
		return BitmapBlurUtil.isNetworkAvailable(context);
	}

	/**
	 * The image client is made on the first call and reused by later calls; the image ids are
	 * passed on unchanged.
	 */
	public static synchronized Cancelable getInImageView(String url, ImageView imageView,
			int defaultImageId, int errorImageId) {
		if (imageClient == null) {
			imageClient = FACTORY.newImageClient();
		}
		return imageClient.displayImage(url, imageView, defaultImageId, errorImageId);
	}

	/**
	 * Sends the recorded behaviours of the user handed in, named by its phone, to the cloud and
	 * clears them once it took them.
	 */
	public static void usageUpload(Context context, UserInfo user) {
		// A null user or an empty record list sends nothing.
		if (user == null) {
			return;
		}
		// Declared final because the anonymous listener below uses it to clear the records after
		// the reply.
		final BehaviorDao dao = new BehaviorDao(context);
		List<BehaviorRecord> records = dao.queryBehaviors(user.getPhone());
		if (records.isEmpty()) {
			return;
		}
		// The body carries the phone and the list of records under the keys "phone" and
		// "behaviors".
		Map<String, Object> usage = new HashMap<String, Object>();
		usage.put("phone", user.getPhone());
		usage.put("behaviors", records);
		Builder<Map<String, Object>, Response<ResponseBaseResult>> builder =
				new Builder<Map<String, Object>, Response<ResponseBaseResult>>();
		builder.setModule(USAGE_MODULE);
		builder.setRequestBody(usage);
		// The anonymous TypeReference subclass keeps the full generic type
		// Response<ResponseBaseResult>, which a plain class literal would lose to erasure.
		builder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {}.getType());
		builder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {
			@Override
			public void onResponse(Response<ResponseBaseResult> response) {
				// Records are cleared only on the success code. Any other code, and an error
				// reply, leave them stored for a later upload.
				if (response.getCode() == AppConstant.RESPONSE_SUCCESS) {
					dao.clearBehaviors();
				}
			}

			@Override
			public void onErrorResponse(app.http.HttpException exception) {
			}
		});
		// The returned Cancelable is dropped, so this upload cannot be cancelled once sent.
		builder.build().post();
	}

	public static class Builder<Q, R> {
		private String module;
		private String customModule;
		private String moduleItem;
		/**
		 * Insertion-ordered, so the query string keeps the order in which parameters were added.
		 */
		private final Map<String, String> query = new java.util.LinkedHashMap<String, String>();
		/**
		 * Values of keys listed here are appended raw, so they must already be valid inside a URL.
		 */
		private final Set<String> noEncode = new HashSet<String>();
		/**
		 * Starts as a copy of the business headers, so changes here never touch the map that
		 * getBusinessHeaders returned.
		 */
		private Map<String, String> headers = new HashMap<String, String>(BusinessConstants.getBusinessHeaders());
		private Q body;
		private Type responseType;
		private ResponseListener<R> listener;

		/** A path under the base, starting with '/'. */
		public Builder<Q, R> setModule(String module) {
			this.module = module;
			return this;
		}

		/** Replaces the cloud base: a base that a module follows, or a whole URL. */
		public Builder<Q, R> setCustomModule(String customModule) {
			this.customModule = customModule;
			return this;
		}

		/** One more path segment after the module. */
		public Builder<Q, R> setModuleItem(String moduleItem) {
			this.moduleItem = moduleItem;
			return this;
		}

		public Builder<Q, R> addQueryParameter(String key, String value) {
			query.put(key, value);
			return this;
		}

		public Builder<Q, R> addQueryParameters(Map<String, String> parameters) {
			query.putAll(parameters);
			return this;
		}

		/** Keys whose values go into the query as they are, not URL-encoded. */
		public Builder<Q, R> addParameterNoEncodeFilterSet(Set<String> keys) {
			noEncode.addAll(keys);
			return this;
		}

		/**
		 * Replaces every header set so far, including the business defaults. Call it before
		 * addRequestHeaders, or the earlier additions are lost.
		 */
		public Builder<Q, R> setRequestHeaders(Map<String, String> headers) {
			this.headers = new HashMap<String, String>(headers);
			return this;
		}

		/**
		 * Merges into the current headers; a key that is already present takes the new value.
		 */
		public Builder<Q, R> addRequestHeaders(Map<String, String> headers) {
			this.headers.putAll(headers);
			return this;
		}

		public Builder<Q, R> setRequestBody(Q body) {
			this.body = body;
			return this;
		}

		public Builder<Q, R> setResponseType(Type responseType) {
			this.responseType = responseType;
			return this;
		}

		public Builder<Q, R> setResponseListener(ResponseListener<R> listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call makes a new request with a freshly built URL, so one builder can be reused
		 * with changed parameters.
		 */
		public AsyncRequest<Q, R> build() {
			return new AsyncRequest<Q, R>(this);
		}
	}
}
