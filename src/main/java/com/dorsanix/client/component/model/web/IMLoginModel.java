package com.dorsanix.client.component.model.web;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.interfacee.contract.ImLoginContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's IM account, and this device's facts saved for the user.
 */
public class IMLoginModel extends BaseModel {
    private final ImLoginContract.SaveClientDevicesView view;

    /** The context has no request of its own here. */
    public IMLoginModel(Context context, ImLoginContract.SaveClientDevicesView view) {
        this.view = view;
    }

    /** Brand, model, Android version, app version and device id. */
    public static Map<String, String> deviceInfo(Context context) {
        Map<String, String> device = new HashMap<>();
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("systemVersion", Build.VERSION.RELEASE);
        device.put("appVersion", SystemUtil.getAppVersionName(context));
        device.put("deviceId", SystemUtil.getAndroidDeviceId(context));
        return device;
    }

    public void saveClientDevices(Context context, String token) {
        call(HTTP_SERVICE.saveClientDevices(token, json(GsonUtils.getInstance().toJson(deviceInfo(context)))), bean -> {
            if (bean.isOpFlag()) view.onSaveDevicesSuccess(bean); else view.onSaveDevicesFaile(bean.getError());
        }, view::onSaveDevicesFaile);
    }

    /** Keeps the user's IM account under "imLoginInfo", then 2003 makes the screen log in to IM with it. */
    public void imLogin(String token) {
        call(HTTP_SERVICE.imLogin(token), bean -> {
            if (bean.isOpFlag()) {
                SpUtils.putObject("imLoginInfo", bean.getServiceResult());
                EventBus.getDefault().post(new TencentIMEvent(false, 2003));
            } else {
                Log.w("IMLoginModel", "imLogin: " + bean.getError());
            }
        }, msg -> Log.w("IMLoginModel", "imLogin: " + msg));
    }
}
