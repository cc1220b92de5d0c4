// Stand-in for ControlDLNA (not served): a content tree node, a container or an item
// with its file (obfuscated name kept).
package com.github.nutomic.controldlna.localroute;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class b_2 {
	private final String id;
	private final Container container;
	private final Item item;
	private final String path;

	public b_2(String id, Container container) {
		this.id = id;
		this.container = container;
		this.item = null;
		this.path = null;
	}

	public b_2(String id, Item item, String path) {
		this.id = id;
		this.container = null;
		this.item = item;
		this.path = path;
	}

	public Container b() {
		return container;
	}

	public String a() {
		return path;
	}
}
