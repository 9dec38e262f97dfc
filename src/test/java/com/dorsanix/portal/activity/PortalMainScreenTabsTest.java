/*
 * Tests for the main screen's startup and shell. Login must build the tabs, avatar, side menu and
 * side page and record the device; a missing or stale login must lead back to the login screen.
 * The back key, the client update flow and organization switching are also covered. Background
 * work is awaited by polling with waitFor, and the looper is drained with idle() before
 * assertions.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.portal.R;
import com.dorsanix.union.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PortalMainScreenTabsTest extends PortalMainScreenBaseTest {
    @Test
    public void loginBuildsTabsButtonsAvatarSidePageAndSavesDevice() throws Exception {
        login(LI);
        // The login extra and the product in appMsg make the screen record the device under the
        // product id, as saveDevices-p1.
        PortalMainScreenActivity a = open(new Intent().putExtra("login", true).putExtra("appMsg", "{\"args\":{\"id\":\"p1\",\"productName\":\"门户\"}}"));
        assertEquals("首页", ((RadioButton) tabs(a).getChildAt(0)).getText().toString());
        assertEquals("我的", ((RadioButton) tabs(a).getChildAt(1)).getText().toString());
        // LI's data gives one item in the right-hand list; ZHANG's later gives two.
        assertEquals(1, right(a).getAdapter().getItemCount());
        TextView avatar = a.findViewById(R.id.id_main_title_icon_text);
        waitFor(() -> "李".contentEquals(avatar.getText()));
        assertEquals(LI, SpUtils.get("caId", ""));
        String versions = ProtalUtils.getInstance().getAppsVersions("门户");
        // The saved value must equal the version string reported for the product name "门户".
        waitFor(() -> versions.equals(SpUtils.get("saveDevices-p1", "")));
        // The mine package must be unpacked under App/mine/1.0.0 and its key stored before the
        // side page can be served locally.
        waitFor(() -> files("App/mine/1.0.0/index.html").exists() && !SpUtils.get("sw_mine", "").equals(""));
        waitFor(() -> logs().contains("\"operation\":\"login\""));

        login(ZHANG);
        assertTrue(files("App/mine").renameTo(files("old")));
        PortalMainScreenActivity b = open(new Intent());
        waitFor(() -> shadowOf(side(b)).getLastLoadedUrl() != null);
        // The side page is loaded from the local server on port 7650, under the package path and
        // version.
        assertEquals("http://127.0.0.1:7650/mine/1.0.0/index.html", shadowOf(side(b)).getLastLoadedUrl());
        assertTrue(files("App/mine/1.0.0/index.html").exists());
        assertEquals(2, right(b).getAdapter().getItemCount());
        waitFor(() -> ZHANG.equals(SpUtils.get("caId", "")));
        // The pause gives any further log write time to happen. Only the first open, which had the
        // login extra, may log a login.
        Thread.sleep(300);
        assertEquals(1, count(logs(), "\"operation\":\"login\""));
    }

    @Test
    public void missingOrOldLoginGoesBackToLogin() {
        start(new Intent());
        // With no login saved, starting the screen shows the expired-login dialog.
        relogin();
        login(LI);
        // A login saved 360 hours ago is refused, while one saved 359 hours ago, a few lines
        // below, is accepted, so the limit falls between those two ages.
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis() - Duration.ofHours(360).toMillis()));
        start(new Intent());
        relogin();
        login(LI);
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis() - Duration.ofHours(359).toMillis()));
        PortalMainScreenActivity a = start(new Intent());
        waitFor(() -> tabs(a).getChildCount() > 0);
    }

    private static void relogin() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已失效,请退出重新登录", shadowOf(d).getMessage().toString());
        // Confirming the dialog must start the login screen and clear the saved token.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SpUtils.get("token", ""));
        // The dialog is dismissed here so it does not stay open into the next start.
        d.dismiss();
    }

    @Test
    public void backClosesTheDrawerFirstAndLeavesOnASecondPressWithin2s() throws Exception {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        DrawerLayout drawer = a.findViewById(R.id.id_drawer_layout);
        // Tapping the title icon opens the drawer.
        a.findViewById(R.id.id_main_title_icon_iv).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back only closes it and does not count toward leaving.
        back(a);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the 2 s window run out, so the next press only toasts again and the
        // press after it finishes the screen.
        Thread.sleep(2100);
        back(a);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Lets the drawer's slide run to its end, as the frames drawn meanwhile would. */
    private static void settle(DrawerLayout drawer) {
        idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /** The next ACTION_VIEW started (the installer), skipping the permission requests. */
    private static Intent nextView() {
        waitFor(() -> {
            Intent next;
            // Permission requests started before the installer are dropped one by one until an
            // ACTION_VIEW intent is at the head of the queue.
            while ((next = shadowOf(app()).peekNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                shadowOf(app()).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void back(PortalMainScreenActivity a) {
        // Sends both down and up, as a real key press does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void newerClientAsksForStorageThenDownloadsOrInstallsTheApk() throws Exception {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        View update = ShadowDialog.getLatestDialog().findViewById(R.id.app_update);
        update.performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 806 is the storage request code used for the update download.
        assertEquals(806, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(806, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请设置存储权限,要不您无法下载安装包", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(storage);
        // Once storage is granted, the APK is downloaded and its installer started.
        a.onRequestPermissionsResult(806, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = nextView();
        assertTrue(install.getData().getPath().endsWith("/1.0.1.apk"));
        // A second tap must offer the same file again, so the download is reused.
        update.performClick();
        assertEquals(install.getData(), nextView().getData());
    }

    @Test
    public void pickingAnOrganizationSwitchesItAtTheBackendAndRestartsTheApp() throws Exception {
        String token = login(ZHANG);
        PortalMainScreenActivity a = open(new Intent());
        // An empty organization is enough to run the switch. A success kills the process and
        // restarts at WelcomeActivity with CLEAR_TOP.
        a.onOrSelected(new HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean());
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The backend must now report organization ca2 for this token.
        assertTrue(http("/api/user/organizations", token, null).contains("\"caid\":\"ca2\""));

        ShadowProcess.clearKilledProcesses();
        // With a null selection and a stale token, nothing may be killed or started. The sleep and
        // idle leave time for any background reply to arrive first.
        SpUtils.put("token", "stale");
        a.onOrSelected(null);
        Thread.sleep(300);
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
