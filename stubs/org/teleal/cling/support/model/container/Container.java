// Stand-in for Cling UPnP library (not served): a folder of containers and items, in insertion order.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

import java.util.ArrayList;
import java.util.List;

public class Container extends DIDLObject {
	private Integer childCount;
	/**
	 * Containers added here cannot be read back, as this stub has no getContainers, unlike Cling's
	 * Container.
	 */
	private final List<Container> containers = new ArrayList<Container>();
	private final List<Item> items = new ArrayList<Item>();

	public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
		super(id, parentID, title, creator, clazz);
		this.childCount = childCount;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public Container addContainer(Container container) {
		containers.add(container);
		return this;
	}

	public Container addItem(Item item) {
		items.add(item);
		return this;
	}

	public List<Item> getItems() {
		return items;
	}
}
