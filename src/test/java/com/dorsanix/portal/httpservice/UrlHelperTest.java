/*
 * Checks UrlHelper's static page lookups and its CACHE_DATA product table. getYinsiURL and
 * getXieyi map some product names to their own constants and give the others URLs under the
 * portalAPP paths.
 */
package com.dorsanix.portal.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsanix.portal.bean.LocalDataAboutAPP;

import org.junit.Test;

public class UrlHelperTest {
    @Test
    public void productPagesFallBackToPortalPages() {
        // YFC_NAME and YFCWEB_NAME both resolve to the YFC pages.
        assertEquals(UrlHelper.YFC_URL, UrlHelper.getYinsiURL(UrlHelper.YFC_NAME));
        assertEquals(UrlHelper.YFC_XIEYI, UrlHelper.getXieyi(UrlHelper.YFCWEB_NAME));
        // The same name can resolve both ways: "云药房" gets YUNWENZHEN_URL from getYinsiURL, but a
        // portalAPP/yonghu URL from getXieyi.
        assertEquals(UrlHelper.YUNWENZHEN_URL, UrlHelper.getYinsiURL("云药房"));
        assertTrue(UrlHelper.getXieyi("云药房").contains("portalAPP/yonghu"));
        assertTrue(UrlHelper.getYinsiURL(UrlHelper.YIBAO_NAME).contains("portalAPP/yinsi"));
        assertTrue(UrlHelper.getXieyi("unknown").contains("portalAPP/yonghu"));
    }

    @Test
    public void cacheDataHoldsEachProductUnderItsKey() {
        // The table holds 11 entries, so adding or removing a product key changes this count.
        assertEquals(11, UrlHelper.CACHE_DATA.size());
        LocalDataAboutAPP screen = UrlHelper.CACHE_DATA.get(UrlHelper.YUNPINGS4_TKEY);
        assertEquals("https://test-telescreen-gateway.beta-mall.example", screen.service_url);
        assertEquals("YunPingS4_Client_Android", screen.client_id);
        assertEquals("12", screen.product_id);
        assertEquals("YunPingS4", screen.app_type);
        // A product with no video app stores the empty string, not null.
        assertEquals("", UrlHelper.CACHE_DATA.get(UrlHelper.LZ_YIBAO_TKEY).videoAppName);
    }
}
