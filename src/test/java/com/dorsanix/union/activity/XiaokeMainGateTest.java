/*
 * Checks what the main screen does when it comes back after more than a quarter hour away. It
 * reports its web packages to the backend, runs a forced-package gate dialog that unpacks a
 * package for the sidebar and home tab, and offers an app update. Idling the main looper by 16
 * minutes between stop and restart stands for the time away. Later returns must not open the gate
 * again. The test ends with the update's permission request, the title icon opening the bottom
 * sheet, and back presses closing the sheet and then exiting.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.union.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The screen reads the clock through System.currentTimeMillis: instrumented here, the looper's clock drives it. */
@Config(instrumentedPackages = "com.dorsanix.union.activity.XiaokeMainActivity")
public class XiaokeMainGateTest extends BackendTestBase {
    @After
    public void closeScreens() {
        // Screens built by XiaokeMainTest.start are kept in its shared list. Tearing them down
        // here stops a screen from one test running on into the next.
        XiaokeMainTest.closeAll();
    }

    private static void back(XiaokeMainActivity a) {
        // A full back press needs both the down event and the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static long gates() {
        // Gate dialogs are the ones that contain the downloading row. Counting them lets the test
        // prove that no new gate has opened.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.downloading_ll) != null).count();
    }

    @Test
    public void packageGateAfterAQuarterHourAwayThenUpdateSidebarAndBack() {
        ActivityController<XiaokeMainActivity> c = XiaokeMainTest.start("13800000001");
        XiaokeMainActivity a = c.get();
        WebView side = XiaokeMainTest.sidebar(a);
        // Before the first return, the sidebar has loaded no URL.
        assertNull(shadowOf(side).getLastLoadedUrl());
        c.pause().stop();
        // Sixteen minutes is just past the quarter hour that the screen waits before checking
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        c.restart().resume();
        // Waits until the backend has received this user's package report and an update dialog is
        // the latest dialog.
        waitFor(() -> server.packages.containsKey("13800000001") && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog gate = ShadowDialog.getShownDialogs().get(0);
        // The first shown dialog is the gate. It holds the downloading row, cannot be cancelled,
        // and is no longer showing once its work is done.
        assertTrue(gate.findViewById(R.id.downloading_ll) != null && !shadowOf(gate).isCancelable() && !gate.isShowing());
        String reported = server.packages.get("13800000001").toString();
        // The report is an array of exactly two entries, one per package, each with its software
        // id and version id.
        assertTrue(reported, server.packages.get("13800000001").getAsJsonArray().size() == 2 && reported.contains("{\"software_id\":\"sw_home\",\"version_id\":\"v_home_1\"}")
                && reported.contains("{\"software_id\":\"sw_mine\",\"version_id\":\"v_mine_1\"}"));
        assertTrue(new File(a.getFilesDir(), "App/mine/1.0.0/index.html").isFile());
        assertEquals("http://127.0.0.1:7650/mine/1.0.0/index.html", shadowOf(side).getLastLoadedUrl());
        WebView home = (WebView) a.getSupportFragmentManager().findFragmentByTag("sw_home").getView();
        assertEquals("http://127.0.0.1:7650/home/1.0.0/index.html", shadowOf(home).getLastLoadedUrl());
        // The sidebar's bridge now reports both web apps.
        JsonArray apps = XiaokeMainTest.ask(side, "1", "getAppInfo", "{}").getAsJsonObject("serviceResult").getAsJsonArray("webApps");
        assertEquals(2, apps.size());
        // two more quarter hours away: the forced package is on the device now, so no gate opens again
        long gates = gates();
        for (int i = 0; i < 2; i++) {
            // Each round waits for a dialog newer than the previous latest one, which proves the
            // screen checked again. Only the number of gate dialogs has to stay the same.
            Dialog last = ShadowDialog.getLatestDialog();
            c.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
            c.restart().resume();
            waitFor(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        }
        assertEquals(gates, gates());

        Dialog update = ShadowDialog.getLatestDialog();
        // The update dialog offers version 1.0.1.
        assertEquals("版本号1.0.1", ((TextView) update.findViewById(R.id.app_version)).getText().toString());
        update.findViewById(R.id.app_update).performClick();
        // Tapping update asks for storage permission with request code 806. Granting it and
        // reporting the result opens the download progress dialog.
        assertEquals(806, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(806, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);

        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(a.findViewById(R.id.main_layout));
        a.findViewById(R.id.id_main_title_icon_iv).performClick();
        // One second of looper time lets the sheet settle into its new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        back(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        back(a);
        // With the sheet hidden, the first back press only toasts. A press 2.1 seconds later
        // counts as a first press again and toasts once more. A press right after that finishes
        // the screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(a);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }
}
