/*
 * Singleton that runs GET requests on a new thread and posts asynchronous outcomes back through
 * one Handler. getData prefers the network and falls back to a cache file at the app root path
 * plus a name hashed from the url. getDataIgnoreCache never reads that file, and getDataFromCache
 * reads it directly. The context must be set before use, because the network checks and tip
 * strings read it.
 */
package com.ixtevel.network;

import android.content.Context;
import android.os.Handler;

import com.car.wifi.R;
import com.ixtevel.file.FileHelper;
import com.ixtevel.file.FilePathHelper;
import com.ixtevel.file.HashCodeFileNameGenernator;
import com.ixtevel.util.StringHelper;
import com.ixtevel.util.Tool;

import java.util.Map;

/**
 * 网络数据加载类 封装 网络Get请求
 */
public class DataLoader {

	private static DataLoader mManager = new DataLoader();

	private Context mContext;
	/**
	 * The instance is built at class load, so this Handler binds to the looper of the thread that
	 * first touches DataLoader, and posted callbacks run there.
	 */
	private Handler mHandler = new Handler();

	private DataLoader() {

	}

	public static DataLoader getInstance() {
		return mManager;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 一条网络请求,会优先请求网络，如下载失败，再查看是否有缓存
	 * 
	 * @param url
	 * @param params
	 * @param dataLoadInterface
	 */
	public void getData(final boolean isBindSuccess,final String reqType,final String url,
			final Map<String, String> params, final String encoding,
			final DataLoadInterface dataLoadInterface) {
		// An empty url fails at once on the calling thread with network_unstable, flagged not to
		// hint the user.
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface
					.onLoadFaild(mContext.getResources().getString(
							R.string.network_unstable),
							DataLoadInterface.IsNotHintUser);
		} else {
			HashCodeFileNameGenernator hashCodeFileNameGenernator = new HashCodeFileNameGenernator();
			// The name depends only on url, so requests to one url with different params share one
			// cache file.
			String fileName = hashCodeFileNameGenernator.genernate(url);
			final String savePath = FilePathHelper.getAppRootPath() + fileName;
			// When offline, the cache is read synchronously on the calling thread.
			if (!Tool.isNetWorkAvailable(mContext)) {
				getDataFromCache(url, encoding, dataLoadInterface);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// savePath is the same path that getDataFromCache reads when a later
							// request fails.
							final String result = LssHttpClient.get(isBindSuccess,reqType, url, params,
									savePath, encoding);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									dataLoadInterface.onLoadSuccess(result);
								}
							});
						} catch (Exception e) {
							// 请求失败,找缓存
							getDataFromCache(url, encoding, dataLoadInterface);
						}

					}

				}).start();
			}
		}
	}

	/**
	 * get请求 没缓存，网络不好直接提示用户
	 * 
	 * @param url
	 * @param params
	 * @param dataLoadInterface
	 */
	public void getDataIgnoreCache(final boolean isBindSuccess,final String reqType,final String url,
			final Map<String, String> params, final String encoding,
			final DataLoadInterface dataLoadInterface) {
		// Unlike getData, an empty url here is flagged to hint the user.
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface
					.onLoadFaild(mContext.getResources().getString(
							R.string.network_unstable),
							DataLoadInterface.IsHintUser);
		} else if (!Tool.isNetWorkAvailable(mContext)) {
			dataLoadInterface.onLoadFaild(
					mContext.getResources().getString(
							R.string.network_unavailable),
					DataLoadInterface.IsHintUser);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						final String result = LssHttpClient.get(isBindSuccess,reqType, url, params,
								encoding);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dataLoadInterface.onLoadSuccess(result);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception becomes the same network_unstable tip with a hint, posted
						// to the handler's thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dataLoadInterface
										.onLoadFaild(
												mContext.getResources()
														.getString(
																R.string.network_unstable),
												DataLoadInterface.IsHintUser);
							}
						});
					}

				}

			}).start();
		}
	}

	/**
	 * 从缓存获取数据，主要用于获取网络失败后的缓存数据
	 * 
	 * @param url
	 * @param dataLoadInterface
	 */
	public void getDataFromCache(String url, String encoding,
			final DataLoadInterface dataLoadInterface) {
		// Must match the derivation in getData, or the files it passes to LssHttpClient are never
		// found.
		HashCodeFileNameGenernator hashCodeFileNameGenernator = new HashCodeFileNameGenernator();
		String fileName = hashCodeFileNameGenernator.genernate(url);
		String savePath = FilePathHelper.getAppRootPath() + fileName;
		try {
			// When reached from getData's catch, the read runs on that worker thread; only the
			// callbacks are posted.
			final String result = FileHelper.readFile(savePath, encoding);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					dataLoadInterface.onLoadFromLocal(result);
				}
			});
		} catch (Exception e1) {
			// A missing or unreadable file reports network_unavailable with a hint.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					dataLoadInterface
							.onLoadFaild(
									mContext.getResources().getString(
											R.string.network_unavailable),
									DataLoadInterface.IsHintUser);
				}
			});
		}
	}
}
