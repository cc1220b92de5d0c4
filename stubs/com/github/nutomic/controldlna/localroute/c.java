// Stand-in for ControlDLNA (not served): the content tree's node index by id (obfuscated name kept).
package com.github.nutomic.controldlna.localroute;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class c {
	private static final Map<String, b_2> nodes = new ConcurrentHashMap<String, b_2>();
	private static final b_2 root = new b_2("0",
			new Container("0", "-1", "Root", "MediaServer", new DIDLObject.Class("object.container"), Integer.valueOf(0)));

	static {
		nodes.put("0", root);
	}

	public static b_2 b() {
		return root;
	}

	public static void a(String id, b_2 node) {
		nodes.put(id, node);
	}

	public static b_2 a(String id) {
		return nodes.get(id);
	}
}
