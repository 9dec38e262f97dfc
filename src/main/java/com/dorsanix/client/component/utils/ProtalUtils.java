/*
 * Tracks which portal product is open and its login tokens, all kept in SharedPreferences through
 * SpUtils. The current product is stored as JSON and parsed again on every read. The per-product
 * token key comes from that product's id, so the token methods act on whichever product
 * setCurrentProductDatas saved last.
 */
package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;

/**
 * 门户模式: 当前打开的产品 (SpUtils "currentProduct") 和每个产品的 token ("token_<产品id>")。
 */
public class ProtalUtils {
    private static final ProtalUtils INSTANCE = new ProtalUtils();
    private static final String CURRENT_PRODUCT = "currentProduct";
    private static final String TOKEN = "token";

    public static ProtalUtils getInstance() {
        return INSTANCE;
    }

    public boolean isPortalApp() {
        // The app counts as a portal app only when the configured process name equals this exact
        // string.
        return "com.dorsanix.portal".equals(DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME);
    }

    public PortalH5ToAppBean getPortalH5ToAppBean() {
        return GsonUtils.getInstance().fromJson((String) SpUtils.get(CURRENT_PRODUCT, ""), PortalH5ToAppBean.class);
    }

    /** null 清除当前产品 */
    public void setCurrentProductDatas(PortalH5ToAppBean bean) {
        // SharedPreferences treats putString with null as a removal, so null clears the stored
        // product.
        SpUtils.put(CURRENT_PRODUCT, bean == null ? null : GsonUtils.getInstance().toJson(bean));
    }

    /** 0 无产品, 1 原生产品, 2 在线 H5, 3 本地包 H5 */
    public int getProductType() {
        PortalH5ToAppBean bean = getPortalH5ToAppBean();
        if (bean == null || bean.getArgs() == null) {
            return 0;
        }
        // Any product type other than "2", including null, counts as a native product.
        if (!"2".equals(bean.getArgs().getProductType())) {
            return 1;
        }
        // usingOnlineUrl 1 means an online page; any other value means a locally installed
        // package.
        return bean.getArgs().getUsingOnlineUrl() == 1 ? 2 : 3;
    }

    /** 登录成功: 当前会话 token 和当前产品的 token */
    public void saveTokenForKindsOfProducts(String token) {
        SpUtils.put(TOKEN, token);
        // The login time is stored as a string of milliseconds.
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        String key = productTokenKey();
        // Without a current product, only the session token is saved.
        if (key != null) {
            SpUtils.put(key, token);
        }
    }

    public String getCurrentOpenProductsToken() {
        String key = productTokenKey();
        // With no current product, the token is empty.
        return key == null ? "" : (String) SpUtils.get(key, "");
    }

    public void clearToken() {
        SpUtils.put(TOKEN, "");
        String key = productTokenKey();
        if (key != null) {
            SpUtils.put(key, "");
        }
    }

    private String productTokenKey() {
        PortalH5ToAppBean bean = getPortalH5ToAppBean();
        // A product with id 42 gives the key "token_42".
        return bean == null || bean.getArgs() == null ? null : TOKEN + "_" + bean.getArgs().getId();
    }

    /** 产品名和应用版本, 变化时重新上报设备信息 */
    public String getAppsVersions(String productName) {
        // A failed version lookup gives an empty name, so "Shop" becomes "Shop_".
        return productName + "_" + SystemUtil.getAppVersionName(DorsanixCloudApplication.getApplicationsContext());
    }
}
