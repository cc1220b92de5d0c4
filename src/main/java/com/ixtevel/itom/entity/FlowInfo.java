/*
 * Response holding flow figures: total, used, residue and monthly amounts as doubles, plus an int
 * monitor threshold. It inherits ResponseBaseResult's fields and has a getter and setter per
 * field.
 */
package com.ixtevel.itom.entity;

public class FlowInfo extends ResponseBaseResult {
	
	private double totoal_flow;
	/**
	 * No relation between total, used and residue is enforced; each setter stores its value on its
	 * own, so callers must keep them consistent.
	 */
	private double used_flow;
	private double residue_flow;
	private double month_flow;
	/**
	 * The only integer here; it defaults to 0 when not set.
	 */
	private int monitor_threshold;
	
	public double getTotoal_flow() {
		return totoal_flow;
	}
	public void setTotoal_flow(double totoal_flow) {
		this.totoal_flow = totoal_flow;
	}
	public double getUsed_flow() {
		return used_flow;
	}
	public void setUsed_flow(double used_flow) {
		this.used_flow = used_flow;
	}
	public double getResidue_flow() {
		return residue_flow;
	}
	public void setResidue_flow(double residue_flow) {
		this.residue_flow = residue_flow;
	}
	public double getMonth_flow() {
		return month_flow;
	}
	public void setMonth_flow(double month_flow) {
		this.month_flow = month_flow;
	}
	public int getMonitor_threshold() {
		return monitor_threshold;
	}
	public void setMonitor_threshold(int monitor_threshold) {
		this.monitor_threshold = monitor_threshold;
	}
	@Override
	public String toString() {
		return "FlowInfo [totoal_flow=" + totoal_flow + ", used_flow=" + used_flow + ", residue_flow=" + residue_flow
				+ ", month_flow=" + month_flow + "]";
	}
	
	
}
