/*
 * Tests PortalMainScreenActivity's IM side: unread counts on the 消息 badge and the launcher badge,
 * push tokens handed to the IM SDK per phone brand, answers to TencentIMEvent status codes, and
 * the forced-package gate that rechecks web packages after a long stay in the background. Each
 * test starts with the IM SDK uninitialised and no push token, logs in, opens the screen through
 * the base class, then drives it with EventBus posts and lifecycle changes.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.portal.R;
import com.dorsanix.stub.PushTokens;
import com.dorsanix.union.activity.LoginActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The screen's own clock is Robolectric's here, so that a quarter of an hour in the background can pass. */
@Config(instrumentedPackages = "com.dorsanix.portal.activity.PortalMainScreenActivity")
public class PortalMainScreenImTest extends PortalMainScreenBaseTest {
    /** The Huawei launcher's badge provider. */
    public static class Launcher extends ContentProvider {
        /**
         * Extras of the last call() made to this provider; static because Robolectric creates the
         * instance and the test reads the value afterwards.
         */
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            badge = extras;
            return null;
        }

        /**
         * The remaining ContentProvider methods do nothing; only call() matters here.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void imLoggedOut() {
        // Resets the IM SDK and both push token holders so no test inherits an IM login or token
        // from another.
        V2TIMManager.getInstance().unInitSDK();
        V2TIMManager.getOfflinePushManager().token = null;
        ThirdPushTokenMgr.getInstance().setThirdPushToken(null);
    }

    private static void unread(long count) {
        // Sets the total the conversation manager reports, which the screen reads when it
        // refreshes its badges.
        V2TIMManager.getConversationManager().totalUnreadCount = count;
    }

    /** The badge of the first top-right button (消息), null while hidden. */
    @SuppressWarnings("unchecked")
    private static String badge(PortalMainScreenActivity a) {
        RecyclerView r = right(a);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) r.getAdapter();
        // Creates and binds a fresh holder for position 0 instead of reading a laid-out child, so
        // the current adapter data is seen without a layout pass; the badge is the item's third
        // child.
        RecyclerView.ViewHolder h = adapter.createViewHolder(r, 0);
        adapter.bindViewHolder(h, 0);
        TextView badge = (TextView) ((ViewGroup) h.itemView).getChildAt(2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static void pushed(String vendor) {
        // PushTokens gives the token expected for the brand; waits until the IM offline push
        // manager has received it.
        String token = PushTokens.get(app(), vendor);
        waitFor(() -> token.equals(V2TIMManager.getOfflinePushManager().token));
    }

    @Test
    public void imLogsInShowsUnreadAndHandsEachBrandsPushTokenToIm() {
        // Brand, IM switch and unread count are set before login so the first open already uses
        // them.
        ShadowBuild.setBrand("vivo");
        SpUtils.put("tencentImEnable", true);
        unread(3);
        login(ZHANG);
        PortalMainScreenActivity a = open(new Intent());
        pushed("vivo");
        // The IM user id is the phone number prefixed with im_.
        assertEquals("im_" + ZHANG, ((ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo")).getUserId());
        waitFor(() -> "3".equals(badge(a)));
        unread(0);
        // After an UnReadCountEvent with the count at 0 the badge is hidden.
        EventBus.getDefault().post(new UnReadCountEvent());
        waitFor(() -> badge(a) == null);

        // Registers Launcher under the Huawei launcher authority so the screen's badge call lands
        // in it.
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        unread(7);
        for (String brand : new String[]{"huawei", "oppo", "meizu"}) {
            ShadowBuild.setBrand(brand);
            // Code 2003 is posted once per brand, and each brand's token must reach the IM push
            // manager before the next brand is set.
            EventBus.getDefault().post(new TencentIMEvent(false, 2003));
            pushed(brand);
        }
        // The Huawei launcher received the unread count 7 under badgenumber.
        assertEquals(7, Launcher.badge.getInt("badgenumber"));
        assertEquals("7", badge(a));
    }

    @Test
    public void imStatusCodesAnswerAsTheirCodeSays() {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        // Marks the SDK as not initialised before the first 2000 event, which then shows the
        // init-failure dialog once.
        PortalMainScreenActivity.setTencentImSdkInitializedSuccessed(false);
        EventBus.getDefault().post(new TencentIMEvent(false, 2000));
        assertEquals(1, dialogsSaying("即时通讯初始化失败"));
        // Code 2003 leads to an IM login whose info is stored; a later 2000 adds no second failure
        // dialog.
        EventBus.getDefault().post(new TencentIMEvent(false, 2003));
        waitFor(() -> SpUtils.getObject("imLoginInfo") != null);
        EventBus.getDefault().post(new TencentIMEvent(false, 2000));
        assertEquals(1, dialogsSaying("即时通讯初始化失败"));
        // Code 2001 shows the signed-in-elsewhere dialog, and its positive button opens
        // LoginActivity.
        EventBus.getDefault().post(new TencentIMEvent(false, 2001));
        AlertDialog kicked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialogsSaying("您的账号已在其他设备登录"));
        kicked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void unzipFailureWarnsOnceAndForcedPackageGatesTabsUntilAllReportAfterLongBackground() throws Exception {
        login(LI);
        // Plain files sit where the home and mine package folders go, so both unzips are expected
        // to fail and log twice.
        assertTrue(files("App").mkdirs() && files("App/home").createNewFile() && files("App/mine").createNewFile());
        PortalMainScreenActivity a = open(new Intent());
        waitFor(() -> count(logs(), "H5资源包解压失败") == 2);
        assertEquals(0, files("Zip").list().length);
        assertTrue(gateShowing());

        // Removing the mine file lets its next unzip succeed.
        assertTrue(files("App/mine").delete());
        Dialog before = ShadowDialog.getLatestDialog();
        // Fourteen minutes away brings no recheck and no new dialog; a further sixteen minutes
        // reruns the packages, so home fails a third time while mine is recorded under sw_mine.
        background(Duration.ofMinutes(14));
        assertEquals(before, ShadowDialog.getLatestDialog());
        background(Duration.ofMinutes(16));
        waitFor(() -> count(logs(), "H5资源包解压失败") == 3 && !SpUtils.get("sw_mine", "").equals(""));
        assertTrue(gateShowing());

        // Once home is freed too, the next long absence lets both packages report and closes the
        // gate; the corrupt-resource dialog appeared only once throughout, and exactly one tab
        // fragment is visible in ly_content.
        assertTrue(files("App/home").delete());
        background(Duration.ofMinutes(16));
        waitFor(() -> !gateShowing());
        assertFalse(SpUtils.get("sw_home", "").equals(""));
        assertEquals(2, tabs(a).getChildCount());
        assertEquals(1, dialogsSaying("资源文件已损坏，请重新登录"));
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.ly_content && f.isVisible()).count());
    }

    /**
     * The gate is any showing dialog whose layout contains downloading_ll.
     */
    private static boolean gateShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.downloading_ll) != null);
    }

    private void background(Duration away) throws InterruptedException {
        // Only the first opened screen goes to the background; the sleep lets work on other
        // threads finish before the looper runs again.
        opened.get(0).pause().stop();
        idleFor(away);
        opened.get(0).restart().resume();
        Thread.sleep(300);
        idle();
    }
}
