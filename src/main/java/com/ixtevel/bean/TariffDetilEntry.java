/*
 * One serializable tariff item with an id, title, link, image and introduction. Only title and url
 * have getters; the other fields can be set but are not read back here.
 */
package com.ixtevel.bean;

import java.io.Serializable;

/**
 * 资费条目
 */
public class TariffDetilEntry implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable only while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String url;
	private String image;
	private String introduction;
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
