/*
 * Runs the launch path once and prints it. It starts TownServer and the executor override, then
 * installs the Play services package so MainActivity does not stop at its error dialog, and
 * settles MainActivity's background work. It then builds MenuInici from the intent MainActivity
 * started and prints each button's label in layout order.
 */
package com.sylavik.torello;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on its host (Robolectric) with the town server stand-in, from the launcher
 * activity to the menu, and prints what the menu shows. Run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Device.installPlayServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity opened " + next.getComponent().getShortClassName());
        // Passing next gives MenuInici the very intent MainActivity sent, extras included.
        MenuInici menu = Robolectric.buildActivity(MenuInici.class, next).setup().get();
        ViewGroup buttons = Device.menuButtons(menu);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
        }
    }
}
