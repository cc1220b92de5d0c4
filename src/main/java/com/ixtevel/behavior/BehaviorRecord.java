/*
 * Holds one user behavior entry, an integer code and a time, which BehaviorDao stores and reads
 * back.
 */
package com.ixtevel.behavior;

public class BehaviorRecord {
	
	private int code;
	private long time;
	
	public BehaviorRecord() {
		
	}
	
	public BehaviorRecord(int code, long time) {
		super();
		this.code = code;
		this.time = time;
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

}
