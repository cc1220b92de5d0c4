/*
 * Singleton through which LoadDataService sends GET and POST requests. Each method checks the url
 * and network state, then runs the request on a new thread and posts the outcome through one
 * Handler. When offline, getData and postData read a hashed cache file, while the IgnoreCache
 * variants fail instead. Failures pick their tip from a resource string or use an empty string,
 * and isHintUser tells the listener whether to show it. Callers must call setContext before each
 * request, because the network check and every tip read the shared context.
 */
package com.ixtevel.network;

import android.content.Context;
import android.os.Handler;

import com.car.wifi.R;
import com.ixtevel.file.FileHelper;
import com.ixtevel.file.FilePathHelper;
import com.ixtevel.file.HashCodeFileNameGenernator;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.StringHelper;
import com.ixtevel.util.Tool;

import java.util.Map;

/**
 * 网络数据加载类 封装 网络请求
 */
public class DataManager {

	private static DataManager mManager = new DataManager();

	/**
	 * Shared by all callers: whichever setContext ran last supplies resources for every later
	 * callback, including replies still in flight.
	 */
	private Context mContext;
	/**
	 * Created with the instance at class load, so this Handler belongs to the looper of the thread
	 * that first uses DataManager, and every posted callback runs there.
	 */
	private Handler mHandler = new Handler();

	private DataManager() {

	}

	public static DataManager getInstance() {
		return mManager;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 一条网络请求,有网络时请求网络，无网络时读取缓存
	 * 
	 * @param url
	 * @param params
	 * @param dataLoadInterface
	 */
	public void getData(final boolean isBindSuccess, final String reqType,
			final String url, final Map<String, String> params,
			final String encoding, final DataLoadInterface dataLoadInterface) {
		// An empty url fails synchronously with an empty tip and no hint.
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface
					.onLoadFaild(
							"", DataLoadInterface.IsNotHintUser);
		} else {
			HashCodeFileNameGenernator hashCodeFileNameGenernator = new HashCodeFileNameGenernator();
			// The cache name comes from url alone, unlike postData, so GETs to one url with
			// different params share a file.
			String fileName = hashCodeFileNameGenernator.genernate(url);
			final String savePath = FilePathHelper.getAppRootPath() + fileName;
			// When offline, the cache file is read on the calling thread and then the result is
			// posted. A missing file reports ixtevel_unconn.
			if (Tool.isNetWorkAvailable(mContext)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Passing savePath ties this reply to the file that the offline branch
							// reads.
							final String result = LssHttpClient.get(isBindSuccess, reqType,
									url, params, savePath, encoding);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									dataLoadInterface.onLoadSuccess(result);
								}
							});
						} catch (IllegalStateException e) {
							// The tip depends on AppConstant.isItonNet at post time:
							// ixtevel_unconn when false, mifi_unbind when true. This catch must
							// stay before catch Exception or it becomes unreachable.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (!AppConstant.isItonNet) {
										dataLoadInterface
												.onLoadFaild(
														mContext.getResources()
																.getString(
																		R.string.ixtevel_unconn),
														true);
									} else {
										dataLoadInterface
												.onLoadFaild(
														mContext.getResources()
																.getString(
																		R.string.mifi_unbind),
														true);
									}
								}
							});
						} catch (Exception e) {
							// Any other exception reports an empty tip with isHintUser false, so
							// listeners that honour the flag show nothing.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									dataLoadInterface
											.onLoadFaild(
													"",
															false);
								}
							});
						}

					}

				}).start();
			} else {
				try {
					final String result = FileHelper.readFile(savePath, encoding);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dataLoadInterface.onLoadFromLocal(result);
						}
					});
				} catch (Exception e) {
					mHandler.post(new Runnable() {
	
						@Override
						public void run() {
							dataLoadInterface
									.onLoadFaild(
											mContext.getResources().getString(
													R.string.ixtevel_unconn),
											true);
						}
					});
				}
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
	public void getDataIgnoreCache(final boolean isBindSuccess,
			final String reqType, final String url,
			final Map<String, String> params, final String encoding,
			final DataLoadInterface dataLoadInterface) {
		// An empty url reports an empty tip with no hint. No network reports ixtevel_unconn with a
		// hint, synchronously.
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface.onLoadFaild("", false);
		} else if (!Tool.isNetWorkAvailable(mContext)) {
			dataLoadInterface.onLoadFaild(mContext.getResources().getString(
					R.string.ixtevel_unconn), DataLoadInterface.IsHintUser);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Passes no save path, unlike getData, and the offline case never reaches
						// this thread.
						final String result = LssHttpClient.get(isBindSuccess, reqType,
								url, params, encoding);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dataLoadInterface.onLoadSuccess(result);
							}
						});
					} catch (IllegalStateException e) {
						// Same isItonNet choice as in getData, made when the runnable runs; this
						// catch must stay ahead of the generic one.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (!AppConstant.isItonNet) {
									dataLoadInterface.onLoadFaild(
											mContext.getResources().getString(
													R.string.ixtevel_unconn),
											true);
								} else {
									dataLoadInterface.onLoadFaild(
											mContext.getResources().getString(
													R.string.mifi_unbind), true);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Other errors give an empty tip with no hint, the same as getData.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dataLoadInterface
										.onLoadFaild(
												"",
														DataLoadInterface.IsNotHintUser);
							}
						});
					}

				}

			}).start();
		}
	}

	
	/**
	 * post请求 没缓存，网络不好直接提示用户
	 * 
	 * @param url
	 * @param params
	 * @param dataLoadInterface
	 */
	public void postDataIgnoreCache(final String reqType,
			final String url,
			final Map<String, String> params, final String encoding,
			final DataLoadInterface dataLoadInterface) {
		// Unlike the GET methods, an empty url here reports network_unstable with a hint.
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface
					.onLoadFaild(
							mContext.getResources().getString(
									R.string.network_unstable),
							DataLoadInterface.IsHintUser);
		} else if (!Tool.isNetWorkAvailable(mContext)) {
			dataLoadInterface.onLoadFaild(
					mContext.getResources().getString(
							R.string.ixtevel_unconn),
					DataLoadInterface.IsHintUser);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// With no IllegalStateException branch, every failure here, whatever its
						// cause, becomes network_unstable with a hint.
						final String result = LssHttpClient.post(reqType, url, params,
								encoding);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dataLoadInterface.onLoadSuccess(result);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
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
	 * post请求 有网络时请求网络，无网络时读取缓存
	 * 
	 * @param url
	 * @param params
	 * @param dataLoadInterface
	 */
	public void postData(final String reqType, final String url,
			final Map<String, String> params, final String encoding,
			final DataLoadInterface dataLoadInterface) {
		if (StringHelper.isEmpty(url)) {
			dataLoadInterface
					.onLoadFaild(
							mContext.getResources().getString(
									R.string.network_unstable),
							DataLoadInterface.IsHintUser);
		} else {
			HashCodeFileNameGenernator hashCodeFileNameGenernator = new HashCodeFileNameGenernator();
			// Params are part of the name input, so params must not be null since toString is
			// called on it. For example, the same url with cur_page 1 and cur_page 2 gives two
			// different inputs and so separate files.
			String fileName = hashCodeFileNameGenernator.genernate(url
					+ params.toString());
			final String savePath = FilePathHelper.getAppRootPath() + fileName;
			if (Tool.isNetWorkAvailable(mContext)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// savePath links this reply to the file that the offline branch below
							// reads.
							final String result = LssHttpClient.post(reqType, url, params,
									savePath, encoding);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									dataLoadInterface.onLoadSuccess(result);
								}
							});
						} catch (Exception e) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Unlike the GET paths, there is no isItonNet check here;
									// every network error reports network_unstable with a hint.
									dataLoadInterface
											.onLoadFaild(
													mContext.getResources()
															.getString(
																	R.string.network_unstable),
													true);
								}
							});
						}
					}
				}).start();
			} else {
				try {
					// The offline read runs on the calling thread, but the outcome is still
					// posted, so the callback comes later.
					final String result = FileHelper.readFile(savePath, encoding);
					mHandler.post(new Runnable() {
	
						@Override
						public void run() {
							dataLoadInterface.onLoadFromLocal(result);
						}
					});
				} catch (Exception e) {
					// No readable cache file for this url and params gives ixtevel_unconn with a
					// hint.
					mHandler.post(new Runnable() {
	
						@Override
						public void run() {
							dataLoadInterface
									.onLoadFaild(
											mContext.getResources().getString(
													R.string.ixtevel_unconn),
											true);
						}
					});
				}
			}
		}
	}
	
	public void getDataFromCache() {

	}

}
