/*
 * A 60-second countdown that ticks once a second and records, per phone number, when an SMS code
 * was requested. A later put for the same number replaces the earlier time, and finishing clears
 * every recorded time.
 */
package com.dorsanix.client.component;

import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局60秒短信验证码倒计时, 记录每个手机号的开始时间; 按钮文字由各页面自己倒数。
 */
public class CountTimer extends CountDownTimer {
    private final Map<String, Long> startTimes = new HashMap<>();

    public CountTimer() {
        super(60000, 1000);
    }

    public void storeStartTime(String phone, long millis) {
        startTimes.put(phone, millis);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        startTimes.clear();
    }
}
