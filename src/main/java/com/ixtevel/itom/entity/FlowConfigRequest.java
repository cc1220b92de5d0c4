/*
 * Request carrying the same flow settings as FlowConfig except info_source, built on FlowRequest
 * so it also inherits that class's fields.
 */
package com.ixtevel.itom.entity;

public class FlowConfigRequest extends FlowRequest {
	
	private double totoal_flow;
	private String type;
	private String start_date;
	/**
	 * Defaults to 0 if setMonitor_threshold is never called, so an unset threshold cannot be told
	 * apart from an explicit 0.
	 */
	private int monitor_threshold;
	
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
	@Override
	public String toString() {
		// Lists only the four fields declared here, not the inherited FlowRequest ones.
		return "FlowConfigRequest [totoal_flow=" + totoal_flow + ", type=" + type + ", start_date=" + start_date
				+ ", monitor_threshold=" + monitor_threshold + "]";
	}
	
	
	
}
