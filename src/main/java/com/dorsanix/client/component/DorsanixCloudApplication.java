/*
 * Application subclass whose onCreate fills static fields with the app context, a main-thread
 * Handler, the shared config and the SMS countdown, then registers itself to watch activity
 * lifecycles. It counts started activities: the stop that brings the count to zero marks the app
 * as in background and posts a TencentIMEvent, and the next start from zero posts the foreground
 * one. The static getters return null until onCreate has run.
 */
package com.dorsanix.client.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.service.LocationService;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用基类: 配置、短信倒计时、主线程 Handler、应用 Context 和定位服务的全局入口。
 * 应用切到后台发 TencentIMEvent(true, 200), 回到前台发 TencentIMEvent(true, 201)。
 */
public class DorsanixCloudApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static Handler handler;
    /** 用户同意隐私政策后由 initData 创建 */
    public static LocationService locationService;
    private static Context context;
    private static AppConfigDataBean appConfigDataBean;
    private static CountTimer countTimer;
    private int startedActivities;
    private boolean inBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new Handler(Looper.getMainLooper());
        appConfigDataBean = new AppConfigDataBean(this);
        countTimer = new CountTimer();
        registerActivityLifecycleCallbacks(this);
    }

    public static AppConfigDataBean getAppConfigDataBean() {
        return appConfigDataBean;
    }

    public static Context getApplicationsContext() {
        return context;
    }

    public static CountTimer getCountTimer() {
        return countTimer;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the count from before this start, so only the first visible
        // activity after a background spell posts 201; the first launch posts nothing because
        // inBackground starts false.
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            EventBus.getDefault().post(new TencentIMEvent(true, 201));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop caused by a configuration change such as rotation does not count as leaving,
        // since the recreated activity starts again right away and raises the count back.
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            EventBus.getDefault().post(new TencentIMEvent(true, 200));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
