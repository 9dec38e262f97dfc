package com.dorsanix.client.component.activity;

import com.dorsanix.client.component.AppConfigDataBean;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.utils.Utils;

import java.io.File;
import java.net.URI;

/**
 * Shows the page "url" of the web app "appid": from its unzipped package on the local H5 server,
 * else online, relative to the app's webapp_url.
 */
public class WebActivity extends WebViewCryActivity {

    @Override
    protected String getPageUrl() {
        return appPageUrl(getIntent().getStringExtra("appid"), getIntent().getStringExtra("url"));
    }

    /** The page path of the web app; a null path is its start page. */
    protected String appPageUrl(String webAppId, String path) {
        PlistPackageBean bean = Utils.getPackageBean(webAppId);
        if (bean == null) {
            return path;
        }
        String dir = bean.getApp_package_name() + "/" + bean.getVersion() + "/";
        if (new File(getFilesDir(), "App/" + dir + "index.html").exists()) {
            AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
            return config.LOCAL_HOST + ":" + config.PORT + "/" + dir + (path == null ? "index.html" : path);
        }
        return path == null ? bean.getWebapp_url() : URI.create(bean.getWebapp_url()).resolve(path).toString();
    }
}
