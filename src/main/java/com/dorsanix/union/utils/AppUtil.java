package com.dorsanix.union.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.portal.httpservice.UrlHelper;

public class AppUtil {

    /** True when the app runs as the YaoFaCai product. */
    public static boolean isYfc() {
        return UrlHelper.YAO_FACAI_APP_TYPE.equals(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
    }
}
