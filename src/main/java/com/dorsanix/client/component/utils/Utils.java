package com.dorsanix.client.component.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.union.MyApplication;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    private static long lastClickTime;

    /** Whole hours from start to end (millis). */
    public static long differHours(long start, long end) {
        return (end - start) / 3600000L;
    }

    /** The time the given number of days from now, in millis. */
    public static String getDate(int days) {
        return String.valueOf(System.currentTimeMillis() + days * 86400000L);
    }

    public static Intent getInstallApkIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The package descriptor FileUtils.saveDataToFile stored for this software id, or null. */
    public static PlistPackageBean getPackageBean(String softwareId) {
        String json = FileUtils.getDatafromFile(softwareId);
        return TextUtils.isEmpty(json) ? null : GsonUtils.getInstance().fromJson(json, PlistPackageBean.class);
    }

    /** Serial number of a SUNMI device. */
    public static String getSN(Context context) {
        return SystemProperties.get("ro.serialno");
    }

    /** True for a second click within 1 s. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /** Drops the login and starts over at the login screen. */
    public static void reStartLogin() {
        ProtalUtils.getInstance().clearToken();
        Context context = DorsanixCloudApplication.getApplicationsContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), MyApplication.getLoginActivityClass()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Failure answer for a page: {"opFlag":false,"errorMsg":msg}. */
    public static String setAppErrorData(String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("opFlag", false);
        map.put("errorMsg", msg);
        return GsonUtils.getInstance().toJson(map);
    }

    /** Usage-log args: the event, its subject (tab name, store id) and the screen positions "x,y". */
    public static String setReportDataApp(String event, String data, List<String> location) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("event", event);
        map.put("data", data);
        map.put("location", location);
        return GsonUtils.getInstance().toJson(map);
    }

    /**
     * Shows why a permission is asked in a bar at the top of the screen while the system asks; the
     * bar goes when the window gets the focus back (or on a tap, which also runs onClick).
     */
    public static void showPermissionMsgView(Activity activity, String title, String content, View.OnClickListener onClick) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TextView tv = new TextView(activity);
        tv.setText(title + "\n" + content);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0xE0333333);
        int pad = DensityUtils.dp2px(activity, 16);
        tv.setPadding(pad, pad * 2, pad, pad);
        decor.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        tv.setOnClickListener(v -> {
            decor.removeView(tv);
            if (onClick != null) onClick.onClick(v);
        });
        decor.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (!hasFocus) return;
                decor.removeView(tv);
                decor.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
            }
        });
    }
}
