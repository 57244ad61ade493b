/*
 * Shared test setup. setUp starts TownServer once and sends every AsyncTask to one single-thread
 * executor. settle can then wait for all work handed on so far by queueing an empty task behind
 * it, and afterwards drains the main looper, where onPostExecute runs. Tests call setUp before
 * building activities and settle after each step that starts background work.
 */
package com.sylavik.torello;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import town.TownServer;

/** The device's part in the tests and the start: the town server stand-in, Play services, the app's background work. */
final class Device {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    /** Starts the town server stand-in and runs the app's AsyncTasks, one after another, on a background thread. */
    static void setUp() throws Exception {
        TownServer.start();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
    }

    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** Waits for the background work handed on so far, then runs what it posted to the main thread. */
    static void settle() throws Exception {
        // The single thread runs tasks in submission order, so once this empty one finishes every
        // earlier one has; more than 20 seconds fails the test with a TimeoutException.
        BACKGROUND.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu's buttons, in the order of the layout. */
    static ViewGroup menuButtons(MenuInici menu) {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }
}
