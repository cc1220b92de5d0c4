/*
 * Serializable holder for basic device status: signal strength, card state and allowed device
 * count as ints, card info and used flow as strings. Setters store values unchecked, so range and
 * format rules are left to callers.
 */
package com.ixtevel.bean;

import java.io.Serializable;

public class MifiBaseInfoEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	//信号强度
	private int sig_strength;
	//卡信息
	private String card_info;
	//卡状态
	private int card_exit;
	//允许关联设备数
	private int num_phone;
	//使用流量
	private String use_flow;
	
	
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
	public int getCard_exit() {
		return card_exit;
	}
	public void setCard_exit(int card_exit) {
		this.card_exit = card_exit;
	}
	public int getNum_phone() {
		return num_phone;
	}
	public void setNum_phone(int num_phone) {
		this.num_phone = num_phone;
	}
	/**
	 * Used flow is a String here, unlike the double amounts in FlowEntry, so callers must parse it
	 * before doing arithmetic.
	 */
	public String getUse_flow() {
		return use_flow;
	}
	public void setUse_flow(String use_flow) {
		this.use_flow = use_flow;
	}
	
	
}
