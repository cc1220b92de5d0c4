/*
 * Snapshot of device status: signal strength, card info and status, phone number, used flow, PLMN
 * and network. parseJson fills it from JSON with GsonProvider's shared Gson. Unlike Mifi it is not
 * Serializable.
 */
package com.ixtevel.itom.entity;

import com.ixtevel.network.GsonProvider;

public class MifiBaseInfo {
	
	/**
	 * The int fields stay 0 when their key is missing from the JSON, and that cannot be told apart
	 * from a reported 0.
	 */
	private int sig_strength;
	private String card_info;
	private int card_status;
	private String num_phone;
	/**
	 * Kept as a String here, while FlowInfo holds its flow amounts as doubles.
	 */
	private String use_flow;
	private String plmn;
	private String network;
	
	public int getSig_strength() {
		return sig_strength;
	}
	public void setSig_strength(int sig_strength) {
		this.sig_strength = sig_strength;
	}
	public String getCard_info() {
		return card_info;
	}
	public void setCard_info(String card_info) {
		this.card_info = card_info;
	}
	public String getNum_phone() {
		return num_phone;
	}
	public void setNum_phone(String num_phone) {
		this.num_phone = num_phone;
	}
	public String getUse_flow() {
		return use_flow;
	}
	public void setUse_flow(String use_flow) {
		this.use_flow = use_flow;
	}
	public int getCard_status() {
		return card_status;
	}
	public void setCard_status(int card_status) {
		this.card_status = card_status;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getPlmn() {
		return plmn;
	}
	public void setPlmn(String plmn) {
		this.plmn = plmn;
	}
	
	
	@Override
	public String toString() {
		return "MifiBaseInfo [sig_strength=" + sig_strength + ", card_info=" + card_info + ", card_status="
				+ card_status + ", num_phone=" + num_phone + ", use_flow=" + use_flow + ", plmn=" + plmn + ", network="
				+ network + "]";
	}
	
	/**
	 * Same Gson path as Mifi.parseJson. A fractional or non-numeric value for an int field makes
	 * Gson throw JsonSyntaxException.
	 */
	public static MifiBaseInfo parseJson(String json) {
		
		return GsonProvider.getInstance().getGson().fromJson(json, MifiBaseInfo.class);
	}
	
}
