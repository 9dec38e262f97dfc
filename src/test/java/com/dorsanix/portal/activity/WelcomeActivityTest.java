/*
 * Tests for WelcomeActivity. On first launch it asks for privacy consent and remembers the answer
 * in MMKV under "privacy". It checks for a client update and shows an update dialog, which can
 * download and install the APK once storage is granted. It also serves unpacked pages from a local
 * server on port 7650. When the update is cancelled, when no newer version exists, or when the
 * check fails, it goes on to PortalActivity. offer() sets the server's update entry for the client
 * before each launch.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.union.R;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

public class WelcomeActivityTest extends BackendTestBase {
    /**
     * innerVersion 2 counts as newer than the installed client and 1 does not; force hides the
     * dialog's cancel button.
     */
    private static void offer(int innerVersion, boolean force) {
        JsonObject up = new JsonObject();
        up.addProperty("current_version", "1.0.1");
        up.addProperty("current_inner_version", innerVersion);
        up.addProperty("remark", "修复已知问题");
        up.addProperty("force_update", force);
        server.updates.add("DorsanixPortal", up);
    }

    /** Launches with consent given and waits for the update dialog. */
    private static WelcomeActivity launch() {
        // The current dialog is remembered so the wait below only ends once a new dialog has been
        // shown.
        Dialog before = ShadowDialog.getLatestDialog();
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return a;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int get(String path) throws Exception {
        // Returns only the HTTP status code from the local page server.
        return ((HttpURLConnection) new URL("http://127.0.0.1:7650" + path).openConnection()).getResponseCode();
    }

    private static Intent next(WelcomeActivity a) {
        waitFor(() -> {
            // Each poll also advances the main looper by 100 ms, so a start posted with a delay
            // can still happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAsksForConsentAndDecliningFinishes() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Declining consent finishes the activity.
        privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingStartsLocalPagesAndUpdateCheckAndIsRemembered() throws Exception {
        offer(2, false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != privacy);
        Dialog update = ShadowDialog.getLatestDialog();
        // Accepting consent is saved, so later launches skip the dialog.
        assertTrue(MMKV.defaultMMKV().decodeBool("privacy"));
        assertEquals("版本号1.0.1修复已知问题", text(update, R.id.app_version) + text(update, R.id.app_remark));
        // The cancel button shows because this update is not forced.
        assertEquals(View.VISIBLE, update.findViewById(R.id.app_cancel).getVisibility());

        File files = DorsanixCloudApplication.getApplicationsContext().getFilesDir();
        new File(files, "App/home/1.0.0").mkdirs();
        Files.write(new File(files, "App/home/1.0.0/index.html").toPath(), "<h1>home</h1>".getBytes());
        Files.write(new File(files, "secret.txt").toPath(), "x".getBytes());
        // Files under App/ are served from the server root, and a directory path serves its
        // index.html.
        assertEquals(200, get("/home/1.0.0/index.html"));
        assertEquals(200, get("/home/1.0.0/"));
        assertEquals(404, get("/home/1.0.0/none.html"));
        // A path that climbs out of App/ gets 404, even though secret.txt exists in the files
        // directory.
        assertEquals(404, get("/../secret.txt"));

        launch();
        assertNotSame(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmingDownloadsTheApkAndADownloadedOneInstallsAtOnce() throws Exception {
        offer(2, false);
        MMKV.defaultMMKV().encode("privacy", true);
        File apk = new File(DorsanixCloudApplication.getApplicationsContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.1.apk");
        // The existing APK's content does not match the expected hash, so it must not be taken as
        // already downloaded.
        Files.write(apk.toPath(), "broken download".getBytes());
        WelcomeActivity a = launch();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.app_update);
        assertNotEquals("检测到已下载,立即安装", confirm.getText().toString());
        confirm.performClick();
        idle();
        // The update download asks for storage with request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请设置存储权限"));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = next(a);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本 100%", ((TextView) ((ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a FileProvider content URI with read permission granted, not a raw
        // file path.
        assertEquals("content://com.dorsanix.portal.fileprovider/downloads/1.0.1.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download replaced the broken file; its MD5 equals the file_hash_code in the server's
        // update entry.
        assertEquals(server.updates.getAsJsonObject("DorsanixPortal").get("file_hash_code").getAsString(), FileUtils.getFileMD5(apk));

        a = launch();
        Dialog update = ShadowDialog.getLatestDialog();
        confirm = update.findViewById(R.id.app_update);
        // With a matching APK already present, the button offers to install at once, and the click
        // starts the installer without showing a new dialog.
        assertEquals("检测到已下载,立即安装", confirm.getText().toString());
        confirm.performClick();
        idle();
        assertEquals(install.getData(), shadowOf(a).getNextStartedActivity().getData());
        assertEquals(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelNoNewerOrFailedCheckOpensPortalAndForcedUpdateHasNoCancel() {
        offer(2, false);
        MMKV.defaultMMKV().encode("privacy", true);
        WelcomeActivity cancelled = launch();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.app_cancel).performClick();
        // Cancelling closes the dialog and continues to PortalActivity.
        assertFalse(update.isShowing());
        assertEquals(PortalActivity.class.getName(), next(cancelled).getComponent().getClassName());
        offer(2, true);
        launch();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.app_cancel).getVisibility());
        offer(1, false);
        // No newer version means no dialog; the activity goes straight to PortalActivity and
        // finishes.
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(PortalActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // With no update entry at all, the check fails and the app still continues to
        // PortalActivity.
        server.updates.remove("DorsanixPortal");
        a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(PortalActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
