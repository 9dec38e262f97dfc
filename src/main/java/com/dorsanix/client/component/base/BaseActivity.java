package com.dorsanix.client.component.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 普通 (非 H5) 页面的基类。
 */
public abstract class BaseActivity extends AppCompatActivity {
}
