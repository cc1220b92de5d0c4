/*
 * Holds one name through a getter and setter; it stays null until set.
 */
package com.ixtevel.bean;

public class PersonInfo {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
