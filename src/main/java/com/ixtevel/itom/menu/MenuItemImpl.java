/*
 * Holds one menu item's state for MenuBuilder and runs the item when it is selected. Check changes
 * go through MenuBuilder.updateItemChecked, so a group can enforce exclusive checking. invoke
 * tries, in turn, showing the sub menu as a single-choice dialog, the click listener, the intent
 * and finally the builder's callback, and closes the menu once one of them handles it. Shortcut,
 * action view and action provider methods store nothing and return empty values.
 */
package com.ixtevel.itom.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.ixtevel.itom.component.DialogFactory;

import java.util.ArrayList;

public class MenuItemImpl implements MenuItem {
	int itemId;
	int groupId;
	int order;
	/**
	 * Set by MenuBuilder.addInternal and used to break ties between equal orders.
	 */
	int sequence;
	CharSequence title;
	CharSequence titleCondensed;
	Drawable icon;
	Intent intent;
	boolean checkable;
	boolean checked;
	/**
	 * visible and enabled start false, but MenuGroup.addItem overwrites them with the group's
	 * state when the item is added.
	 */
	boolean visible;
	boolean enabled;
	boolean exclusiveMode;
	/**
	 * Read and written only through getHandled and setHandled; invoke keeps its own local flag.
	 */
	boolean handled;
	OnMenuItemClickListener clickListener;
	HeaderSubMenu subMenu;
	Context context;
	Resources resources;
	MenuBuilder menuBuilder;

	public MenuItemImpl(Context context, MenuBuilder menuBuilder) {
		this.context = context;
		resources = context.getResources();
		this.menuBuilder = menuBuilder;
	}

	public boolean getHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int title) {
		this.title = resources.getText(title);
		return this;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		titleCondensed = title;
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return titleCondensed;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		// A resource id of 0 leaves the current icon unchanged.
		if (iconRes != 0) {
			icon = resources.getDrawable(iconRes);
		}
		return this;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	public MenuItem setExclusiveMode(boolean exclusiveMode) {
		this.exclusiveMode = exclusiveMode;
		return this;
	}

	public boolean isExclusiveMode() {
		return exclusiveMode;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		// Does nothing when the value is unchanged. Otherwise the builder applies the change, so
		// in an exclusive group checking this item unchecks the others.
		if (this.checked != checked) {
			menuBuilder.updateItemChecked(this, checked);
		}
		return this;
	}

	/**
	 * Writes the flag without group logic, so group updates do not loop back through setChecked
	 * into updateItemChecked.
	 */
	MenuItem setCheckedInternal(boolean checked) {
		this.checked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean hasSubMenu() {
		return subMenu != null;
	}

	@Override
	public SubMenu getSubMenu() {
		return subMenu;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(
			android.view.MenuItem.OnMenuItemClickListener listener) {
		clickListener = listener;
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(
			android.view.MenuItem.OnActionExpandListener onActionExpandListener) {
		return this;
	}

	public boolean invoke() {
		boolean handled = false;
		if (subMenu != null) {
			AlertDialog.Builder builder = DialogFactory.createAlertDialogBuilder(context);
			subMenu.applyHeader(builder);
			ArrayList<CharSequence> items = new ArrayList<CharSequence>();
			final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
			// defaultItem is a position among the visible items only, and the last checked one
			// wins. For example, with A hidden, B unchecked and C checked, the rows are B and C
			// and defaultItem is 1. If none is checked, the first row is preselected.
			int defaultItem = 0;
			for (int i = 0, count = subMenu.size(); i < count; ++i) {
				final MenuItem item = subMenu.getItem(i);
				if (!item.isVisible())
					continue;
				items.add(item.getTitle());
				menuItems.add(item);
				if (item.isChecked()) {
					defaultItem = menuItems.size() - 1;
				}
			}
			builder.setSingleChoiceItems(
					items.toArray(new CharSequence[items.size()]), defaultItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes menuItems, which is built in the same order as the
							// titles, so each row maps to its visible item.
							MenuItemImpl.invokeItem(menuItems.get(which));
							dialog.dismiss();
						}
					});
			final AlertDialog dialog = builder.show();
			subMenu.dialog = dialog;
			menuBuilder.dispatchSubMenuSelected(subMenu);
			handled = true;
		}
		// Each later handler runs only if the earlier ones declined, so an item with a sub menu
		// never reaches its click listener or intent.
		if (!handled && clickListener != null) {
			handled = clickListener.onMenuItemClick(this);
		}
		if (!handled && intent != null) {
			context.startActivity(intent);
			handled = true;
		}
		if (!handled) {
			handled = menuBuilder.dispatchMenuItemSelected(menuBuilder, this);
		}
		if (handled) {
			menuBuilder.close();
		}
		return handled;
	}

	public void setSubMenu(SubMenu subMenu) {
		// Any SubMenu that is not a HeaderSubMenu throws ClassCastException here.
		this.subMenu = (HeaderSubMenu) subMenu;
	}

	public static boolean invokeItem(MenuItem item) {
		boolean handled = false;
		// Any other MenuItem type returns false without running.
		if (item instanceof MenuItemImpl) {
			MenuItemImpl itemImpl = (MenuItemImpl) item;
			handled = itemImpl.invoke();
		}
		return handled;
	}

}
