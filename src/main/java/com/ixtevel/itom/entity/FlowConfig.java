/*
 * Response carrying a flow configuration: total flow, type, start date, monitor threshold and info
 * source, each with its own getter and setter. It extends ResponseBaseResult, so it also carries
 * whatever fields that base class declares.
 */
package com.ixtevel.itom.entity;

public class FlowConfig extends ResponseBaseResult {
	
	/**
	 * Kept as a double so a fractional total survives, unlike the int threshold and source fields,
	 * which default to 0 when never set.
	 */
	private double totoal_flow;
	private String type;
	private String start_date;
	private int monitor_threshold;
	private int info_source;
	
	public double getTotoal_flow() {
		return totoal_flow;
	}
	public void setTotoal_flow(double totoal_flow) {
		this.totoal_flow = totoal_flow;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public int getMonitor_threshold() {
		return monitor_threshold;
	}
	public void setMonitor_threshold(int monitor_threshold) {
		this.monitor_threshold = monitor_threshold;
	}
	public int getInfo_source() {
		return info_source;
	}
	public void setInfo_source(int info_source) {
		this.info_source = info_source;
	}
	@Override
	public String toString() {
		// Prints only the fields declared in this class, none inherited from ResponseBaseResult.
		return "FlowConfig [totoal_flow=" + totoal_flow + ", type=" + type + ", start_date=" + start_date
				+ ", monitor_threshold=" + monitor_threshold + ", info_source=" + info_source + "]";
	}
	
	
}
