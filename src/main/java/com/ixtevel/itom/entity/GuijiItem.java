/*
 * Data record for one item: ids, an image URL, begin and end times, begin and end positions, a
 * distance, a selected time, a language and a pid. Every field is a String or a primitive.
 */
package com.ixtevel.itom.entity;

import java.io.Serializable;

/**
 * Implements Serializable, so a whole item can be written into a Bundle or Intent extra. Its
 * String and primitive fields serialize by default.
 */
public class GuijiItem implements Serializable {
	
	private String id;
	private String userid;
	private String imageURL;
	private long beginTime;
	private long endTime;
	private String beginPosition;
	private String endPosition;
	private double distance;
	private String selectedTime;
	private String language;
	/**
	 * pid has a setter but no getter, so within this class it is only ever written.
	 */
	private int pid;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public long getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getBeginPosition() {
		return beginPosition;
	}
	public void setBeginPosition(String beginPosition) {
		this.beginPosition = beginPosition;
	}
	public String getEndPosition() {
		return endPosition;
	}
	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getSelectedTime() {
		return selectedTime;
	}
	public void setSelectedTime(String selectedTime) {
		this.selectedTime = selectedTime;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
}
