/*
 * A serializable page of TariffDetilEntry items with total and current page numbers. getData
 * returns the held list itself, and the list is null until setData runs.
 */
package com.ixtevel.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资费列表
 */
public class TariffEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private int totalPage;
	private int nowPage;
	/**
	 * Items of the current page; changes made through getData show up in this entry.
	 */
	private ArrayList<TariffDetilEntry> data;
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}
	public ArrayList<TariffDetilEntry> getData() {
		return data;
	}
	public void setData(ArrayList<TariffDetilEntry> data) {
		this.data = data;
	}
}
