/*
 * Builds the settings screen in code without a layout file: a vertical column with a text showing
 * the app version and a logout button that hands over to Utils.reStartLogin.
 */
package com.dorsanix.client.component.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.Utils;

/**
 * Settings: the app version and logging out.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels for the device density so the padding looks the same on
        // every screen.
        int pad = DensityUtils.dp2px(this, 16);
        layout.setPadding(pad, pad, pad, pad);
        TextView version = new TextView(this);
        version.setText("当前版本：" + HeaderUtils.getAppVersionCode(this));
        layout.addView(version);
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(v -> Utils.reStartLogin());
        layout.addView(logout);
        setContentView(layout);
    }
}
