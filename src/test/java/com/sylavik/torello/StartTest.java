/*
 * Tests the launch and registration through MainActivity, the menu's buttons and
 * WebViewDialogActivity against TownServer. The saved id lives under registration_id in the
 * MainActivity preferences. TownServer.registrations and registerStatus are static and shared by
 * every test in the JVM. So counts are compared as before and after, and registerStatus is put
 * back in a finally.
 */
package com.sylavik.torello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import town.TownServer;

/** The start and its registration, the menu, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file and key MainActivity reads and writes, so a test can preset or inspect the saved
     * registration id.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void firstStartRegistersAndOpensTheMenu() throws Exception {
        Device.installPlayServices();
        // registrations keeps entries from earlier tests, so only the growth from this count is
        // checked.
        int before = TownServer.registrations.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        assertEquals(MenuInici.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // MainActivity finishes itself after starting the menu, so it does not stay behind the
        // menu.
        assertTrue(main.isFinishing());
        assertEquals(before + 1, TownServer.registrations.size());
        Map<String, String> sent = TownServer.registrations.get(before);
        assertEquals("680", sent.get("usu_pk"));
        assertTrue(sent.get("regId").length() > 0);
        // The saved id equals the posted one, which lets a later start skip registration, as
        // laterStartKeepsTheSavedId checks.
        assertEquals(sent.get("regId"), prefs.getString("registration_id", ""));
    }

    @Test
    public void failedRegistrationIsTriedAgainOnTheNextStart() throws Exception {
        Device.installPlayServices();
        int before = TownServer.registrations.size();
        // Any status but 200 makes register.php answer without recording the fields; the finally
        // restores 200 so later tests register normally.
        TownServer.registerStatus = 500;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Device.settle();
        } finally {
            TownServer.registerStatus = 200;
        }
        // A failed registration saves nothing, and that empty value is what makes the next start
        // register again.
        assertEquals("", prefs.getString("registration_id", ""));

        Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        assertEquals(before + 1, TownServer.registrations.size());
        assertEquals(TownServer.registrations.get(before).get("regId"), prefs.getString("registration_id", ""));
    }

    @Test
    public void laterStartKeepsTheSavedId() throws Exception {
        Device.installPlayServices();
        // commit writes synchronously, so the id is saved before MainActivity is built.
        prefs.edit().putString("registration_id", "saved-id").commit();
        int before = TownServer.registrations.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        assertEquals(MenuInici.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, TownServer.registrations.size());
        assertEquals("saved-id", prefs.getString("registration_id", ""));
    }

    @Test
    public void withoutPlayServicesShowsTheErrorAndNoMenu() throws Exception {
        // Without installPlayServices the package is absent, so MainActivity shows the error
        // dialog and starts nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachMenuButtonOpensItsPage() {
        // R1 is what the regid query parameter of three of the pages must carry.
        prefs.edit().putString("registration_id", "R1").commit();
        MenuInici menu = Robolectric.buildActivity(MenuInici.class).setup().get();
        ViewGroup buttons = Device.menuButtons(menu);
        // One entry per button in layout order: null for the two list screens, whose intents carry
        // no address, otherwise the address that button opens.
        List<String> pages = Arrays.asList(
                null, null,
                "http://server.example/app_town/notis.php",
                "http://server.example/app_town/telefons.php",
                "http://server.example/app_town/etram.php",
                "http://server.example/app_town/natura.php",
                "https://server.example/apps/app_town/form_reserva.php",
                "http://server.example/app_town/register_menu.php?regid=R1",
                "https://server.example/apps/app_town/enquestes.php?regid=R1",
                "http://server.example/app_town/register_seccio.php?regid=R1",
                "http://server.example/app_town/contacta.php",
                "https://www.facebook.com/ExampleTownCouncil",
                "https://twitter.com/ExampleTownCouncil",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                "https://www.instagram.com/exampletown/",
                "http://www.town.example/");
        // Indexes of the buttons that go to the browser as ACTION_VIEW with the address as data;
        // the other addresses go to WebViewDialogActivity in its URL extra.
        List<Integer> inBrowser = Arrays.asList(4, 10, 11, 12, 13, 15);
        assertEquals(pages.size(), buttons.getChildCount());

        for (int i = 0; i < pages.size(); i++) {
            // performClick gives true only when the button has a click listener.
            assertTrue(buttons.getChildAt(i).performClick());
            Intent opened = shadowOf(menu).getNextStartedActivity();
            if (i == 0) {
                assertEquals(AndroidXMLParsingActivity.class.getName(), opened.getComponent().getClassName());
            } else if (i == 1) {
                assertEquals(AndroidXMLParsingActivityAgenda.class.getName(), opened.getComponent().getClassName());
            } else if (inBrowser.contains(i)) {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(Uri.parse(pages.get(i)), opened.getData());
            } else {
                assertEquals(WebViewDialogActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(pages.get(i), opened.getStringExtra("URL"));
            }
        }
    }

    @Test
    public void webViewDialogLoadsItsPage() {
        Intent in = new Intent(app, WebViewDialogActivity.class).putExtra("URL", "http://server.example/app_town/notis.php");
        WebViewDialogActivity dialog = Robolectric.buildActivity(WebViewDialogActivity.class, in).setup().get();
        // WebViewDialogActivity sets the WebView itself as its content view, so it is content's
        // only child.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // getLastLoadedUrl records the loadUrl call; Robolectric fetches nothing over the network.
        assertEquals("http://server.example/app_town/notis.php", shadowOf(page).getLastLoadedUrl());
    }
}
