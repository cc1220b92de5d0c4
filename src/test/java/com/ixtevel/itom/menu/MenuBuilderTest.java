/*
 * Unit tests for MenuBuilder. The first test checks that removing single items and whole groups
 * updates the visible list. The second checks that addIntentOptions builds items from the package
 * manager's answer and that invoking one starts its activity. OptionsPackageManager is installed
 * through @Config shadows and returns whatever list the test puts in its static options field.
 * option builds a ResolveInfo holding only what these tests need: package, class name, application
 * info and specificIndex.
 */
package com.ixtevel.itom.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuBuilderTest.OptionsPackageManager.class)
public class MenuBuilderTest {

    /** Answers queryIntentActivityOptions with the list a test sets, as the platform's package manager would. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class OptionsPackageManager extends ShadowApplicationPackageManager {
        /**
         * The field is static, so the shadow instance Robolectric creates sees the list the test
         * sets. Only the intent-options test sets it.
         */
        static List<ResolveInfo> options = new ArrayList<ResolveInfo>();

        /**
         * All arguments are ignored; the method always returns the current options list, whatever
         * the intents or flags.
         */
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics,
                Intent intent, int flags) {
            return options;
        }
    }

    /**
     * specificIndex follows ResolveInfo's meaning: the index into the specifics array the option
     * came from, or a negative value for an option matched only by the general intent.
     */
    private static ResolveInfo option(String packageName, String name, int specificIndex) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        // Both the activity and its application carry the same package name, so code that reads
        // either one gets the same value.
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.specificIndex = specificIndex;
        return info;
    }

    @Test
    public void removedItemsAndGroupsAreNoLongerShown() {
        MenuBuilder menu = new MenuBuilder(RuntimeEnvironment.getApplication());
        // The arguments are groupId, itemId, order and title, so "a" and "b" go to group 0 and "c"
        // and "d" to group 5.
        menu.add(0, 1, 0, "a");
        MenuItem b = menu.add(0, 2, 0, "b");
        menu.add(5, 3, 0, "c");
        menu.add(5, 4, 0, "d");
        menu.removeItem(1);
        // Removing group 5 takes both "c" and "d" out at once.
        menu.removeGroup(5);
        MenuItem e = menu.add(0, 5, 0, "e");
        // "e" was added after the removals and comes after "b", so the surviving order is kept.
        assertEquals(Arrays.asList(b, e), menu.getVisibleItems());
        // Hiding a group that no longer has any items changes nothing.
        menu.setGroupVisible(5, false);
        assertEquals(Arrays.asList(b, e), menu.getVisibleItems());
    }

    @Test
    public void chosenIntentOptionStartsItsActivity() {
        // A real Activity is used so that its shadow records the intent the menu item starts.
        Activity activity = Robolectric.setupActivity(Activity.class);
        OptionsPackageManager.options = Arrays.asList(
                option("com.example.editor", "com.example.editor.EditActivity", 0),
                option("com.example.viewer", "com.example.viewer.ViewActivity", -1));
        MenuBuilder menu = new MenuBuilder(activity);
        // The array has one slot per specific intent; addIntentOptions fills the slot of each
        // option whose specificIndex is 0 or more.
        MenuItem[] specificItems = new MenuItem[1];
        // The arguments are group 1, id 7, order 0, no caller and flags 0. The return value counts
        // the items added, and both options become items.
        assertEquals(2, menu.addIntentOptions(1, 7, 0, null, new Intent[]{new Intent(Intent.ACTION_EDIT)},
                new Intent(Intent.ACTION_VIEW), 0, specificItems));
        // invokeItem returns true when the item was handled, which here means its intent was
        // started.
        assertTrue(MenuItemImpl.invokeItem(specificItems[0]));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The component comes from the resolve info. The action is EDIT from the specific intent,
        // not VIEW from the general one.
        assertEquals(new ComponentName("com.example.editor", "com.example.editor.EditActivity"), started.getComponent());
        assertEquals(Intent.ACTION_EDIT, started.getAction());
    }
}
