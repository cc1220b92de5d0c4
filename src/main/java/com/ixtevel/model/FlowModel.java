package com.ixtevel.model;

import android.content.Context;

import com.ixtevel.bean.TariffDetilEntry;
import com.ixtevel.bean.TariffEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资费，套餐信息的Model
 * 
 */
public class FlowModel {

	/**
	 * Returns AppConstant.TariffDetilList when it is set. Otherwise it starts a request and
	 * returns null at once, and the reply is parsed later in the callback into that list.
	 */
	public static ArrayList<TariffDetilEntry> getData(Context mContext,
			LoadDataService loadDataService) {
		ArrayList<TariffDetilEntry> listFlow = AppConstant.TariffDetilList;
		if (listFlow == null) {
			// This replaces any listener the service already had, so earlier pending onStartLoad
			// calls on the same service report here too.
			loadDataService.setLoadWBListener(new OnLoadDataListener() {		//资费页面

						@Override
						public void onSuccessLoad(String result) {
							ArrayList<TariffDetilEntry> listFlow = new ArrayList<TariffDetilEntry>();
							// A missing key or wrong type stops the loop, and the list is kept
							// only when the whole page was read.
							try {
								JSONObject jsonObject = new JSONObject(result);
								// The "result" field holds the server's reply as a string, and
								// the reply's own "result" holds the page, so both are parsed.
								JSONObject page = new JSONObject(new JSONObject(
										jsonObject.getString("result")).getString("result"));
								TariffEntry info = new TariffEntry();
								info.setTotalPage(page.getInt("totalPage"));
								info.setNowPage(page.getInt("nowPage"));
								JSONArray data = page.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									TariffDetilEntry detilEntry = new TariffDetilEntry();
									JSONObject object = data.getJSONObject(i);
									detilEntry
											.setId(object.getInt("id"));
									detilEntry.setImage(object
											.getString("image"));
									detilEntry.setIntroduction(object
											.getString("introduction"));
									detilEntry
											.setTitle(object.getString("title"));
									detilEntry.setUrl(object.getString("url"));
									listFlow.add(detilEntry);
								}
								AppConstant.TariffDetilList = listFlow;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailedLoad(String reason,
								boolean isHintUser) {

						}

					});
			// This requests one page: page 1 with up to 100 entries.
			HashMap<String, String> tmap = new HashMap<String, String>();
			tmap.put("cur_page", "1");
			tmap.put("page_size", "100");
			// Passing params selects the POST overload, which bypasses the cache.
			loadDataService.onStartLoad("tariffInfos",
					AppConstant.ROOT_ADDRESS + "tariffInfo/tariffInfos", tmap);
		}
		return listFlow;
	}
}
