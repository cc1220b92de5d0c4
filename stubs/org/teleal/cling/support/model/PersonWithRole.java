// Stand-in for Cling UPnP library (not served): a person's name and role.
package org.teleal.cling.support.model;

public class PersonWithRole {
	private final String name;
	private final String role;

	public PersonWithRole(String name, String role) {
		this.name = name;
		this.role = role;
	}

	public String getName() {
		return name;
	}
}
