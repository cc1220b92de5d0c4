/*
 * Entry for one recommended app. icon and label are int resource ids, which MusicRecomAdapter
 * shows through setImageResource and setText. url and packag are plain strings.
 */
package com.ixtevel.itom.entity;

public class MusicRecomItem {
	
	private int icon;
	private int label;
	private String url;
	private String packag;
	
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public int getLabel() {
		return label;
	}
	public void setLabel(int label) {
		this.label = label;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPackag() {
		return packag;
	}
	public void setPackag(String packag) {
		this.packag = packag;
	}
}
