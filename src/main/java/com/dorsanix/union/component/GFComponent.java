/*
 * Handles one CC action asynchronously. onCall reads "content" from the appMsg JSON on the calling
 * thread, posts the overlay work to the main looper and returns true. The posted task sends the
 * success or error result. show adds a single-line marquee TextView as a top overlay window that
 * takes neither focus nor touches, and removes it after SHOW_MILLIS. Any other action is answered
 * at once with an error.
 */
package com.dorsanix.union.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.dorsanix.client.component.utils.DensityUtils;

/**
 * CC component "GFComponent". Action "action_show_marquee_msg" shows the "content" of the app
 * message (param "appMsg", JSON) as a scrolling line at the top, over other apps, for 10 s.
 */
public class GFComponent implements IComponent {
    /**
     * 10000 ms is the 10 s that each message stays on screen.
     */
    private static final long SHOW_MILLIS = 10000L;

    @Override
    public String getName() {
        // The name that CC callers use to address this component.
        return "GFComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        // An unknown action is answered synchronously, so it returns false to tell CC the result
        // has already been sent.
        if (!"action_show_marquee_msg".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
            return false;
        }
        String appMsg = cc.getParamItem("appMsg");
        // If "content" is absent, getString yields null and the overlay shows an empty line.
        String content = JSONObject.parseObject(appMsg).getString("content");
        // Adding windows and views must happen on the main thread, and onCall may run on another
        // one.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                show(cc.getContext(), content);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            } catch (RuntimeException e) { // e.g. no overlay permission
                CC.sendCCResult(cc.getCallId(), CCResult.error(e.toString()));
            }
        });
        // true tells CC that the result arrives later from the posted task.
        return true;
    }

    private static void show(Context context, String content) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView text = new TextView(context);
        text.setText(content);
        text.setTextColor(Color.WHITE);
        // ARGB 0x99000000 is black at alpha 153 of 255, about 60 % opaque.
        text.setBackgroundColor(0x99000000);
        int pad = DensityUtils.dp2px(context, 10);
        text.setPadding(pad, pad, pad, pad);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll without limit, so long text keeps moving for the full 10 s.
        text.setMarqueeRepeatLimit(-1);
        text.setSelected(true); // the marquee runs only on a selected view
        // API 26 (Android 8) and later use TYPE_APPLICATION_OVERLAY because TYPE_PHONE can no
        // longer be used for overlays there; older versions use TYPE_PHONE.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        wm.addView(text, lp);
        // The removal is posted on the view itself and runs on the main thread after 10 s. Each
        // call adds its own window, so a new message draws over an earlier one until that one's
        // timer ends.
        text.postDelayed(() -> wm.removeView(text), SHOW_MILLIS);
    }
}
