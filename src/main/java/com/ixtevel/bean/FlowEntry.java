/*
 * Serializable holder for four flow amounts (total, used, remaining and added this month), each a
 * plain double with a getter and setter; nothing here computes or checks them, so used plus
 * remaining is not kept equal to total.
 */
package com.ixtevel.bean;

import java.io.Serializable;

/**
 * 流量
 */
public class FlowEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	//总流量
	private double totoal_flow;
	//以用流量
	private double used_flow;
	//剩余流量
	private double residue_flow;
	//当月新增流量
	private double month_flow;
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
	
}
