/*
 * Device record of string identifiers, version strings, SSID, password and flags. parseJson fills
 * it from JSON through the single Gson instance that GsonProvider hands out. It implements
 * Serializable so the whole object can be passed on through Java serialization.
 */
package com.ixtevel.itom.entity;

import com.ixtevel.network.GsonProvider;

import java.io.Serializable;

public class Mifi implements Serializable {
	
	/**
	 * Every field is a String, even flag-like ones such as is_first_bind and r_flag. With Gson's
	 * default naming each field name is also its JSON key, so renaming a field changes which key
	 * fills it.
	 */
	private String f_ver;
	private String fm;
	private String iccid;
	private String imsi;
	private String is_first_bind;
	private String mifi_id;
	private String pwd;
	private String r_flag;
	private String ssid;
	private String sys_ver;
	private String u_ver;
	
	public String getMifi_id() {
		return mifi_id;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getFm() {
		return fm;
	}
	public void setFm(String fm) {
		this.fm = fm;
	}
	public String getF_ver() {
		return f_ver;
	}
	public void setF_ver(String f_ver) {
		this.f_ver = f_ver;
	}
	public String getU_ver() {
		return u_ver;
	}
	public void setU_ver(String u_ver) {
		this.u_ver = u_ver;
	}
	
	public String getR_flag() {
		return r_flag;
	}
	public void setR_flag(String r_flag) {
		this.r_flag = r_flag;
	}
	public String getIs_first_bind() {
		return is_first_bind;
	}
	public void setIs_first_bind(String is_first_bind) {
		this.is_first_bind = is_first_bind;
	}
	public String getSys_ver() {
		return sys_ver;
	}
	public void setSys_ver(String sys_ver) {
		this.sys_ver = sys_ver;
	}
	
	
	@Override
	public String toString() {
		// Lists all eleven fields in alphabetical order, the order in which they are declared.
		return "Mifi [f_ver=" + f_ver + ", fm=" + fm + ", iccid=" + iccid + ", imsi=" + imsi + ", is_first_bind="
				+ is_first_bind + ", mifi_id=" + mifi_id + ", pwd=" + pwd + ", r_flag=" + r_flag + ", ssid=" + ssid
				+ ", sys_ver=" + sys_ver + ", u_ver=" + u_ver + "]";
	}
	
	/**
	 * Gson returns null for null input and throws JsonSyntaxException on malformed JSON. Unknown
	 * keys are skipped, and keys that are missing leave their fields null.
	 */
	public static Mifi parseJson(String json) {
		
		return GsonProvider.getInstance().getGson().fromJson(json, Mifi.class);
	}
	
	
}
