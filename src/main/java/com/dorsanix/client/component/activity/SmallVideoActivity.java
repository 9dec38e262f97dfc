package com.dorsanix.client.component.activity;

/**
 * The live (video) page: the start page of the web app "webAppId".
 */
public class SmallVideoActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return appPageUrl(getIntent().getStringExtra("webAppId"), null);
    }
}
