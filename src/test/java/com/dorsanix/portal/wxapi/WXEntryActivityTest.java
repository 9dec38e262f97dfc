/*
 * Drives WXEntryActivity under Robolectric with intents shaped like WeChat's replies: login codes,
 * refusals and a mini-program pay result. answer() packs any BaseResp into the intent and starts
 * the activity, and auth() builds a SendAuth.Resp for it. Login codes go to the BackendTestBase
 * backend, so those tests poll with waitFor. The pay test registers on the default EventBus, where
 * onPay stores the posted event in paid.
 */
package com.dorsanix.portal.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.WxBandActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WXEntryActivityTest extends BackendTestBase {
    /**
     * Filled by onPay only while this test is registered on the default EventBus, and null
     * otherwise.
     */
    private PayWxEvent paid;

    /** Starts WXEntryActivity with the Intent WeChat sends back (what the OpenSDK's handleIntent reads). */
    private static WXEntryActivity answer(BaseResp resp) {
        // toBundle writes the response's own fields, such as errCode and code, into the extras.
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The token key, content, SDK version and package extras sit beside the response. The
        // checksum extra is computed from the same content, version 1 and package values, so those
        // values must change together.
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg));
        // setup() takes the activity through create, start and resume, so the intent is handled
        // before the activity is returned.
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    /**
     * A null code is allowed; the refusal test passes one.
     */
    private static WXEntryActivity auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return answer(resp);
    }

    @Test
    public void eachFreshCodeLogsBoundUserInOnceAndSendsUnboundUserToBind() {
        // Starts empty, so the first login's stored token must differ from it.
        String token = "";
        // Two fresh codes for the same bound account: each must log in again and store a new
        // token.
        for (String code : new String[]{"wx_zhang.1", "wx_zhang.2"}) {
            WXEntryActivity a = auth(0, code);
            // The backend answers asynchronously, and the activity finishes once it has started
            // the next screen.
            waitFor(a::isFinishing);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("login", false));
            // Each login replaces the stored token, and the loop keeps the latest one for the next
            // comparison.
            assertNotEquals(token, SpUtils.get("token", ""));
            token = (String) SpUtils.get("token", "");
        }

        // The first activity repeats an already-used code, and the second sends a code from an
        // account with no binding.
        WXEntryActivity again = auth(0, "wx_zhang.2"), unbound = auth(0, "wx_new.1");
        // Waits only on the unbound reply, then checks that the reused code started nothing.
        waitFor(() -> shadowOf(unbound).peekNextStartedActivity() != null);
        Intent next = shadowOf(unbound).getNextStartedActivity();
        assertEquals(WxBandActivity.class.getName(), next.getComponent().getClassName());
        // The unionid passed on is the code's text before the dot: "wx_new" for "wx_new.1".
        assertEquals("wx_new", next.getStringExtra("unionid"));
        assertNull(shadowOf(again).getNextStartedActivity());
        // The reused code left the token from the second login in place.
        assertEquals(token, SpUtils.get("token", ""));
    }

    @Test
    public void deniedOrCancelledAnswerJustCloses() {
        // Both refusal codes take the same path.
        for (int err : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            WXEntryActivity a = auth(err, null);
            // No waitFor is needed, because the activity has already finished by the time setup()
            // returns.
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Subscribe
    public void onPay(PayWxEvent e) {
        paid = e;
    }

    @Test
    public void miniProgramPayResultPostsPayWxEvent() {
        // The event is posted while setup() runs inside answer(), so the test must register first.
        // Unregistering right after keeps this test object from receiving events in later tests.
        EventBus.getDefault().register(this);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The reply carries "errMsg", but the serialized PayWxEvent shows that value under "msg",
        // with opFlag kept.
        resp.extMsg = "{\"errMsg\":\"支付成功\",\"opFlag\":true}";
        WXEntryActivity a = answer(resp);
        EventBus.getDefault().unregister(this);
        assertEquals("{\"msg\":\"支付成功\",\"opFlag\":true}", new Gson().toJson(paid));
        assertTrue(a.isFinishing());
    }
}
