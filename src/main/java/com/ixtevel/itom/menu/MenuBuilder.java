/*
 * Implements android.view.Menu in memory. Items are kept three ways at once: by id in a
 * SparseArray, in a TreeSet ordered by order and then insertion sequence, and in per-group
 * MenuGroup lists that push checkable, exclusive, visible and enabled state onto their items.
 * addInternal is the path that fills all three, and sub menus are also tracked in their own list.
 * Selection flows from MenuItemImpl.invoke back here through dispatchMenuItemSelected,
 * dispatchSubMenuSelected and close to the single MenuCallback, which setCallback also pushes to
 * every sub menu already added.
 */
package com.ixtevel.itom.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class MenuBuilder implements Menu {

	public interface MenuCallback {
		void onMenuClosed();

		void onSubMenuSelected(SubMenu subMenu);

		boolean onMenuItemSelected(MenuItem item);
	}

	/**
	 * Group state is applied to each item when it is added and again on every change, so items
	 * added later inherit it. The defaults are visible and enabled, but neither checkable nor
	 * exclusive.
	 */
	class MenuGroup {
		ArrayList<MenuItemImpl> items;
		boolean exclusive;
		boolean checkable;
		boolean visible;
		boolean enabled;

		public MenuGroup() {
			visible = true;
			enabled = true;
			items = new ArrayList<MenuItemImpl>();
		}

		public void addItem(MenuItemImpl item) {
			items.add(item);
			item.setCheckable(checkable);
			item.setExclusiveMode(exclusive);
			item.setVisible(visible);
			item.setEnabled(enabled);
		}

		public void setCheckableExclusive(boolean checkable, boolean exclusive) {
			this.checkable = checkable;
			this.exclusive = exclusive;
			for (MenuItemImpl item : items) {
				item.setCheckable(checkable);
				item.setExclusiveMode(exclusive);
			}
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
			for (MenuItemImpl item : items) {
				item.setVisible(visible);
			}
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			for (MenuItemImpl item : items) {
				item.setEnabled(enabled);
			}
		}

		/**
		 * Checking an item in an exclusive group unchecks every other member, like radio buttons.
		 * Unchecking, or any change in a non-exclusive group, touches only the target.
		 */
		public void setChecked(MenuItemImpl target, boolean checked) {
			if (checked && exclusive) {
				for (MenuItemImpl item : items) {
					item.setCheckedInternal(item == target);
				}
				return;
			}
			target.setCheckedInternal(checked);
		}
	}

	TreeSet<MenuItemImpl> sortedItems;
	ArrayList<HeaderSubMenu> subMenus;
	SparseArray<MenuItemImpl> itemsById;
	HashMap<Integer, MenuGroup> groups;
	Context context;
	PackageManager packageManager;
	MenuCallback callback;
	int nextSequence;

	public MenuBuilder(Context context) {
		itemsById = new SparseArray<MenuItemImpl>();
		subMenus = new ArrayList<HeaderSubMenu>();
		// Sorts by order, then by sequence. For example, an item of order 0 and sequence 5 comes
		// before one of order 1 and sequence 0. Because sequence differs for every added item, no
		// two items compare equal, so the TreeSet keeps them all.
		sortedItems = new TreeSet<MenuItemImpl>(new Comparator() {
			@Override
			public int compare(Object obj1, Object obj2) {
				return compareItems((MenuItemImpl) obj1, (MenuItemImpl) obj2);
			}

			public int compareItems(MenuItemImpl item1, MenuItemImpl item2) {
				if (item1.getOrder() == item2.getOrder()) {
					return item1.sequence - item2.sequence;
				}
				return item1.getOrder() - item2.getOrder();
			}
		});
		groups = new HashMap<Integer, MenuBuilder.MenuGroup>();
		this.context = context;
		packageManager = context.getPackageManager();
	}

	private MenuItem addInternal(MenuItemImpl item) {
		// Items added without an id all use id 0, so itemsById keeps only the latest of them,
		// while sortedItems and the group keep every one.
		itemsById.put(item.itemId, item);
		// sequence counts the items added before, so among equal orders the earlier-added item
		// comes first. For example, three items of order 0 get sequences 0, 1 and 2.
		item.sequence = nextSequence++;
		sortedItems.add(item);
		MenuGroup group = groups.get(item.groupId);
		// Groups are created on first use, so every added item has a group until its group is
		// removed or the menu is cleared.
		if (group == null) {
			group = new MenuGroup();
			groups.put(item.groupId, group);
		}
		group.addItem(item);
		return item;
	}

	@Override
	public MenuItem add(CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(context, this);
		item.setTitle(title);
		return addInternal(item);
	}

	@Override
	public MenuItem add(int titleRes) {
		MenuItemImpl item = new MenuItemImpl(context, this);
		item.setTitle(titleRes);
		return addInternal(item);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(context, this);
		item.groupId = groupId;
		item.itemId = itemId;
		item.order = order;
		item.setTitle(title);
		return addInternal(item);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		MenuItemImpl item = new MenuItemImpl(context, this);
		item.groupId = groupId;
		item.itemId = itemId;
		item.order = order;
		item.setTitle(titleRes);
		return addInternal(item);
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		// Uses group 0, id 0 and order 0, like add(CharSequence).
		return addSubMenu(0, 0, 0, title);
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return addSubMenu(context.getText(titleRes));
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order,
			CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(context, this);
		item.groupId = groupId;
		item.itemId = itemId;
		item.order = order;
		item.setTitle(title);
		HeaderSubMenu subMenu = new HeaderSubMenu(context, item);
		subMenu.setHeaderTitle(title);
		// Passes the current callback to the sub menu; sub menus added before setCallback receive
		// it later from setCallback.
		subMenu.setCallback(callback);
		item.setSubMenu(subMenu);
		subMenus.add(subMenu);
		addInternal(item);
		return subMenu;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return addSubMenu(groupId, itemId, order, context.getText(titleRes));
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {
		int added = 0;
		List<ResolveInfo> list = packageManager.queryIntentActivityOptions(
				caller, specifics, intent, flags);
		for (ResolveInfo info : list) {
			ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo == null) {
				continue;
			}
			// Copies the specifics entry that matched when specificIndex is 0 or more, otherwise
			// the general intent, then makes the copy explicit for the resolved activity.
			Intent tempIntent = new Intent(info.specificIndex < 0 ? intent : specifics[info.specificIndex]);
			tempIntent.setClassName(activityInfo.packageName, activityInfo.name);
			MenuItem item = add(groupId, itemId, order,
					activityInfo.loadLabel(packageManager));
			item.setIcon(activityInfo.loadIcon(packageManager));
			item.setIntent(tempIntent);
			// outSpecificItems[i] receives the item built for specifics[i]. The return value
			// counts only entries that had activityInfo.
			if (outSpecificItems != null && info.specificIndex >= 0) {
				outSpecificItems[info.specificIndex] = item;
			}
			added++;
		}
		return added;
	}

	@Override
	public void removeItem(int id) {
		MenuItem item = itemsById.get(id);
		if (item != null) {
			itemsById.remove(id);
			sortedItems.remove(item);
			// This lookup relies on addInternal having created a group for every item.
			groups.get(item.getGroupId()).items.remove(item);
			if (item.hasSubMenu()) {
				subMenus.remove(item.getSubMenu());
			}
		}
	}

	@Override
	public void removeGroup(int groupId) {
		MenuGroup removedGroup = groups.remove(groupId);
		if (removedGroup != null) {
			// Keys are collected first and removed afterwards, so the SparseArray is not changed
			// while it is being walked by position.
			ArrayList<Integer> removedKeys = new ArrayList<Integer>();
			for (int i = 0, count = itemsById.size(); i < count; ++i) {
				final MenuItemImpl item = itemsById.valueAt(i);
				if (item.getGroupId() == groupId) {
					removedKeys.add(itemsById.keyAt(i));
				}
			}
			for (Integer key : removedKeys) {
				itemsById.remove(key);
			}
			sortedItems.removeAll(removedGroup.items);
		}
	}

	@Override
	public void clear() {
		groups.clear();
		itemsById.clear();
		sortedItems.clear();
		subMenus.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		// A group id that was never added, or was removed, has nothing to set. The same holds for
		// the two methods below.
		MenuGroup menuGroup = groups.get(group);
		if (menuGroup != null) {
			menuGroup.setCheckableExclusive(checkable, exclusive);
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		MenuGroup menuGroup = groups.get(group);
		if (menuGroup != null) {
			menuGroup.setVisible(visible);
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		MenuGroup menuGroup = groups.get(group);
		if (menuGroup != null) {
			menuGroup.setEnabled(enabled);
		}
	}

	@Override
	public boolean hasVisibleItems() {
		for (int i = 0, count = itemsById.size(); i < count; ++i) {
			final MenuItemImpl item = itemsById.valueAt(i);
			if (item.isVisible())
				return true;
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// Searches this menu first, then each sub menu in the order they were added; the first
		// match wins.
		MenuItemImpl item = itemsById.get(id);
		if (item == null) {
			MenuItem found;
			for (SubMenu subMenu : subMenus) {
				found = subMenu.findItem(id);
				if (found != null)
					return found;
			}
		}
		return item;
	}

	@Override
	public int size() {
		return itemsById.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index follows the SparseArray's ascending id order, not the display order that
		// getVisibleItems returns.
		return itemsById.valueAt(index);
	}

	@Override
	public void close() {
		if (callback != null) {
			callback.onMenuClosed();
		}
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		// flags is ignored; an unknown id returns false without running anything.
		MenuItemImpl item = itemsById.get(id);
		return item != null ? item.invoke() : false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}

	/**
	 * Called by MenuItemImpl.setChecked. An item with no group changes alone.
	 */
	public void updateItemChecked(MenuItemImpl target, boolean checked) {
		MenuGroup group = groups.get(target.groupId);
		if (group != null) {
			group.setChecked(target, checked);
		} else {
			target.setCheckedInternal(checked);
		}
	}

	public ArrayList<MenuItem> getVisibleItems() {
		ArrayList<MenuItem> visibleItems = new ArrayList<MenuItem>();
		for (MenuItemImpl item : sortedItems) {
			if (!item.isVisible())
				continue;
			visibleItems.add(item);
		}
		// Returns null, not an empty list, when nothing is visible, so callers must check for
		// null.
		return visibleItems.size() > 0 ? visibleItems : null;
	}

	public void setCallback(MenuCallback callback) {
		this.callback = callback;
		for (HeaderSubMenu subMenu : subMenus) {
			subMenu.setCallback(callback);
		}
	}

	boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// Returns false when no callback is set, which lets MenuItemImpl.invoke report the item as
		// unhandled.
		return callback != null && callback.onMenuItemSelected(item);
	}

	void dispatchSubMenuSelected(SubMenu subMenu) {
		if (callback != null) {
			callback.onSubMenuSelected(subMenu);
		}
	}

}
