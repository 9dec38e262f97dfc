/*
 * Builds the JSON a page receives for getAppInfo: {"opFlag":true,"serviceResult":{...}} holding
 * the client id, version name and code, and one entry per installed H5 package. getLocalWebInfoAll
 * takes the client id from the app config, while getLocalWebInfoPortal uses a fixed portal id;
 * both go through info.
 */
package com.dorsanix.client.component.utils.yfcUtils;

import android.content.Context;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SystemUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Answer to a page's getAppInfo: the app's client id and version and the H5 packages installed. */
public class LocalWebInfoUtil {

    public static String getLocalWebInfoAll() {
        return info(DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID);
    }

    public static String getLocalWebInfoPortal() {
        return info("DorsanixPortal_Client_Android");
    }

    private static String info(String clientId) {
        Context context = DorsanixCloudApplication.getApplicationsContext();
        List<Map<String, String>> apps = new ArrayList<>();
        // Each row of the web version table becomes one {"software_id","version"} entry, in the
        // order the query returns them.
        for (WebVersionEntity e : WebVersionUtils.getInstance().queryAllDevices()) {
            Map<String, String> app = new LinkedHashMap<>();
            app.put("software_id", e.getSoftware_id());
            app.put("version", e.getVersion());
            apps.add(app);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("clientId", clientId);
        result.put("versionName", SystemUtil.getAppVersionName(context));
        result.put("versionCode", HeaderUtils.getAppVersionCode(context));
        result.put("webApps", apps);
        // Linked maps keep the keys in insertion order, so the JSON always lists opFlag before
        // serviceResult.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("opFlag", true);
        map.put("serviceResult", result);
        return GsonUtils.getInstance().toJson(map);
    }
}
