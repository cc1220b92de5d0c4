package com.ixtevel.model;

import com.ixtevel.bean.FlowEntry;
import com.ixtevel.bean.TariffDetilEntry;
import com.ixtevel.bean.TariffEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资费信息
 * */

public class TariffMode {
	/**
	 * Never returns null. If a JSON error occurs, setData is skipped, so the entries parsed so far
	 * are discarded and the entry has no data.
	 */
	public static TariffEntry getTariffInfo(JSONObject obkject) {
		TariffEntry info = null;
		ArrayList<TariffDetilEntry> listFlow = new ArrayList<TariffDetilEntry>();
		JSONArray data;
		try {
			info = new TariffEntry();
			data = obkject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				TariffDetilEntry detilEntry = new TariffDetilEntry();
				JSONObject object = data.getJSONObject(i);
				detilEntry.setId(object.getInt("id"));
				detilEntry.setTitle(object.getString("title"));
				detilEntry.setUrl(object.getString("url"));
				listFlow.add(detilEntry);
			}

			info.setData(listFlow);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	/**
	 * Never returns null. Fields read before a JSON error keep their values, and later fields keep
	 * their defaults.
	 */
	public static FlowEntry getFlowInfo(JSONObject obkject) {
		FlowEntry flowInfo = null;
		try {
			flowInfo = new FlowEntry();
			flowInfo.setTotoal_flow(obkject.getDouble("totoal_flow"));
			flowInfo.setUsed_flow(obkject.getDouble("used_flow"));
			flowInfo.setResidue_flow(obkject.getDouble("residue_flow"));
			flowInfo.setMonth_flow(obkject.getDouble("month_flow"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flowInfo;
	}
}
