package com.dorsanix.client.component.activity;

/**
 * The QR scanner under the name XiaokeMainActivity starts.
 */
public class MyZxingActivity extends HWQrcodeActivity {
}
