/*
 * Wraps the shared DataManager singleton so a screen can start a first load, a refresh or a
 * load-more request and get each reply on its own listener. Every start method first hands
 * DataManager this service's context. It then passes a DefaultDataLoadInterface adapter that
 * forwards success and failure to the matching listener field. The adapters read that field when
 * the reply arrives, and some failures are reported before the start method even returns.
 */
package com.ixtevel.loaddataservice;

import android.content.Context;

import com.ixtevel.network.DataManager;
import com.ixtevel.network.DefaultDataLoadInterface;
import com.ixtevel.util.AppConstant;

import java.util.Map;

/**
 * 数据加载服务
 */
public class LoadDataService {
	/**
	 * Passed to DataManager.setContext before every request, because the singleton's context is
	 * shared by all callers.
	 */
	private Context mContext;
	/**
	 * The adapters call this without a null check, so the setters must not be given null.
	 */
	private OnLoadDataListener loadWBListener;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public LoadDataService(Context context) {
		mContext = context;
		loadWBListener = new DefaultLoadDataListener();
		refreshListener = new DefaultRefreshListener();
		loadMoreListener = new DefaultLoadMoreListener();
	}

	/**
	 * Also applies to requests already in flight, because the adapters read the field only when
	 * the reply comes back.
	 */
	public void setLoadWBListener(OnLoadDataListener loadWBListener) {
		this.loadWBListener = loadWBListener;
	}

	public void setRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 开始加载
	 */
	public void onStartLoad(String reqType, String url) {
		// setContext must come first: DataManager reads the context for its network check and its
		// tip strings, and the last caller's context wins.
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		// GET with no params in UTF-8, using AppConstant.isBindSuccess as read at this moment.
		// getDataIgnoreCache never calls onLoadFromLocal, so two overrides suffice.
		dataManager.getDataIgnoreCache(AppConstant.isBindSuccess,reqType, url, null, "UTF-8",
				new DefaultDataLoadInterface() {

					@Override
					public void onLoadSuccess(String result) {
						loadWBListener.onSuccessLoad(result);
					}

					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						loadWBListener.onFailedLoad(tip, isHintUser);
					}

				});
	}
	/**
	 * Same as the two-argument overload, except that the caller supplies the bind flag.
	 */
	public void onStartLoad(boolean isBindSuccess,String reqType, String url) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		dataManager.getDataIgnoreCache(isBindSuccess,reqType, url, null, "UTF-8",
				new DefaultDataLoadInterface() {
					
					@Override
					public void onLoadSuccess(String result) {
						loadWBListener.onSuccessLoad(result);
					}
					
					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						loadWBListener.onFailedLoad(tip, isHintUser);
					}
					
				});
	}
	/**
	 * POST through postDataIgnoreCache, which has no cache fallback: an empty url, no network or
	 * any request error all fail with a hint.
	 */
	public void onStartLoad(String reqType, String url,Map<String, String> params) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		dataManager.postDataIgnoreCache(reqType, url, params, "UTF-8",
				new DefaultDataLoadInterface() {
					
					@Override
					public void onLoadSuccess(String result) {
						loadWBListener.onSuccessLoad(result);
					}
					
					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						loadWBListener.onFailedLoad(tip, isHintUser);
					}
					
				});
	}
	
	/**
	 * POST through postData, which caches under a name built from url plus params, so params must
	 * be non-null here.
	 */
	public void onStartLoadAndCache(String reqType, String url,Map<String, String> params) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		dataManager.postData(reqType, url, params, "UTF-8",
				new DefaultDataLoadInterface() {
					
					@Override
					public void onLoadSuccess(String result) {
						loadWBListener.onSuccessLoad(result);
					}
					
					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						loadWBListener.onFailedLoad(tip, isHintUser);
					}
					
					// Offline cached text goes to onSuccessLoad too, so the listener cannot tell
					// it apart from a live reply.
					@Override
					public void onLoadFromLocal(String result) {
						loadWBListener.onSuccessLoad(result);
					}
					
				});
	}
	/**
	 * 刷新
	 */
	public void onRefreshLoad(String reqType, String url) {
		// Same request as onStartLoad(reqType, url); only the listener differs.
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		dataManager.getDataIgnoreCache(AppConstant.isBindSuccess,reqType, url, null,
				"UTF-8", new DefaultDataLoadInterface() {
					@Override
					public void onLoadSuccess(String result) {
						refreshListener.onRefreshSuccess(result);
					}

					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						refreshListener.onRefreshFailed(tip, isHintUser);
					}
				});
	}

	/**
	 * 加载更多
	 */
	public void OnLoadMore(String reqType, String url) {
		// Same GET routed to loadMoreListener; no paging state is kept here, so the next page must
		// already be in url.
		DataManager dataManager = DataManager.getInstance();
		dataManager.setContext(mContext);
		dataManager.getDataIgnoreCache(AppConstant.isBindSuccess,reqType, url, null,
				"UTF-8", new DefaultDataLoadInterface() {
					@Override
					public void onLoadSuccess(String result) {
						loadMoreListener.onLoadMoreSuccess(result);
					}

					@Override
					public void onLoadFaild(String tip, boolean isHintUser) {
						loadMoreListener.onLoadMoreFailed(tip, isHintUser);
					}
				});
	}
}
