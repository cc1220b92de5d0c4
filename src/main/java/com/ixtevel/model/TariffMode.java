/*
 * Turns already-parsed JSON into TariffEntry and FlowEntry beans, creating each bean before
 * parsing and catching JSONException.
 */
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
	public static TariffEntry getTariffInfo(JSONObject json) {
		TariffEntry info = null;
		ArrayList<TariffDetilEntry> listFlow = new ArrayList<TariffDetilEntry>();
		JSONArray data;
		try {
			info = new TariffEntry();
			data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				TariffDetilEntry detilEntry = new TariffDetilEntry();
				JSONObject object = data.getJSONObject(i);
				detilEntry.setId(object.getInt("id"));
				detilEntry.setTitle(object.getString("title"));
				detilEntry.setUrl(object.getString("url"));
				listFlow.add(detilEntry);
			}

			// Reached only if every item parsed; for example, a missing url in item 3 leaves no
			// data set, dropping items 1 and 2 too.
			info.setData(listFlow);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	public static FlowEntry getFlowInfo(JSONObject json) {
		FlowEntry flowInfo = null;
		try {
			flowInfo = new FlowEntry();
			// Keys are read in order, so if used_flow is missing only the total is set on the
			// returned bean.
			flowInfo.setTotoal_flow(json.getDouble("totoal_flow"));
			flowInfo.setUsed_flow(json.getDouble("used_flow"));
			flowInfo.setResidue_flow(json.getDouble("residue_flow"));
			flowInfo.setMonth_flow(json.getDouble("month_flow"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flowInfo;
	}
}
