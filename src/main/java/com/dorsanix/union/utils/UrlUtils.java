/*
 * Resolves the user agreement and privacy policy URLs of the running product: appName maps the
 * configured APP_TYPE to a display name through NAMES, and UrlHelper's getXieyi and getYinsiURL
 * build each URL from that name.
 */
package com.dorsanix.union.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.portal.httpservice.UrlHelper;

/** Agreement and privacy pages of the product this (non-portal) build runs as. */
public class UrlUtils {

    // APP_TYPE -> display name that UrlHelper's pages are keyed by.
    private static final String[][] NAMES = {
            {UrlHelper.YAO_FACAI_APP_TYPE, UrlHelper.YFC_NAME},
            {UrlHelper.LANGZHI_YUNFU_APP_TYPE, UrlHelper.YUNFU_NAME},
            {UrlHelper.DIER_YAOFANG_S_APP_TYPE, UrlHelper.DIERYAOFANGS_NAME},
            {UrlHelper.LZ_XIAOKE_APP_TYPE, UrlHelper.XIAOKE_NAME},
            {UrlHelper.LZ_YIBAO_APP_TYPE, UrlHelper.YIBAO_NAME},
            {UrlHelper.YUN_ZHENSHI_APP_TYPE, UrlHelper.YUNZHENSHI_NAME},
            {UrlHelper.YUN_GUANJIA_APP_TYPE, UrlHelper.YUNGUANJIA_NAME},
            {UrlHelper.EDC_APP_TYPE, UrlHelper.ZHIYIEDC_NAME},
            {UrlHelper.IDCS_APP_TYPE, UrlHelper.IDCS_NAME},
            {UrlHelper.ZHIYIYOUYANG_APP_TYPE, UrlHelper.ZHIYIYOUYANG_NAME},
            {UrlHelper.YUNPINGS_APP_TYPE, UrlHelper.YUNPINGS_NAME}};

    /**
     * Linear scan where the first row whose type matches wins; an APP_TYPE missing from the table,
     * or a null one since String.equals(null) is false, yields the empty name, which both getters
     * still pass on to UrlHelper.
     */
    private static String appName() {
        String type = DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE;
        for (String[] n : NAMES) {
            if (n[0].equals(type)) return n[1];
        }
        return "";
    }

    public static String getUserAgreement() {
        return UrlHelper.getXieyi(appName());
    }

    public static String getPrivacyPolicy() {
        return UrlHelper.getYinsiURL(appName());
    }
}
