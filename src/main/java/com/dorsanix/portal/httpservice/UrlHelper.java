/*
 * Holds the portal's endpoint and agreement-page configuration as static state: two lookups turn a
 * display-name constant into a pair of web-page URLs, and static blocks choose production or test
 * gateway hosts once, by the build flag IS_ONLINE. Each product gets a gateway URL plus client id,
 * product id, app type, lookup key and video name. The final static block gathers those
 * per-product values into CACHE_DATA, keyed by each product's key string. Static initializers run
 * top to bottom, so every gateway URL is set before that block reads it.
 */
package com.dorsanix.portal.httpservice;

import com.dorsanix.portal.bean.LocalDataAboutAPP;
import com.dorsanix.union.BuildConfig;

import java.util.HashMap;
import java.util.Map;

public class UrlHelper {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private UrlHelper() {
    }

    /**
     * These display names serve as switch case labels below, so each must stay a compile-time
     * constant (static final with a literal) and distinct from the others, or the switches fail to
     * compile.
     */
    public static final String DIERYAOFANGS_NAME = "第二药房s";
    public static final String YFC_NAME = "药发采";
    public static final String YFCWEB_NAME = "药发采(WEB)";
    /**
     * Also returned by getYinsiURL for YFC_NAME, while YFCWEB_NAME repeats the same address as its
     * own literal.
     */
    public static final String YFC_URL = "https://xieyi.gamma-mall.example/html/yinsi/yfcAgreement/yinsi.html";
    public static final String YFC_XIEYI = "https://xieyi.gamma-mall.example/html/yinsi/yfcAgreement/yonghu.html";
    public static final String XIAOKE_NAME = "朗致销客";
    public static final String YIBAO_NAME = "朗致医保";
    public static final String YUNPINGS_NAME = "云屏S4";
    public static final String YUNPINGS_URL = "https://xieyi.beta-mall.example/html/yinsi/screens/yinsi.html";
    public static final String YUNPINGS_XIEYI = "https://xieyi.beta-mall.example/html/yinsi/screens/yonghu.html";
    public static final String YUNZHENSHI_NAME = "云诊室";
    public static final String ZHIYIYOUYANG_NAME = "致医优氧";
    public static final String ZHIYIYOUYANG_URL = "https://xieyi.delta-care.example/html/yinsi/oxygentherapy/yinsi.html";
    public static final String ZHIYIYOUYANG_XIEYI = "https://xieyi.delta-care.example/html/yinsi/oxygentherapy/yonghu.html";
    public static final String ZHONGTAI_NAME = "中台";
    public static final String YUNFU_NAME = "朗致云服";
    public static final String YUNGUANJIA_NAME = "云管家";
    public static final String ZHIYIEDC_NAME = "致医EDC";
    public static final String ZHIYIEDC_URL = "https://xieyi.beta-mall.example/html/yinsi/edc/yinsi.html";
    public static final String ZHIYIEDC_XIEYI = "https://xieyi.beta-mall.example/html/yinsi/edc/yonghu.html";
    /**
     * The IDCS page constants are shared by both lookups; IDCS_NAME is declared further down,
     * which does not matter for case labels.
     */
    public static final String IDCS_URL = "https://xieyi.beta-mall.example/html/yinsi/idcs/yinsi.html";
    public static final String IDCS_XIEYI = "https://xieyi.beta-mall.example/html/yinsi/idcs/yonghu.html";
    public static final String YUNWENZHEN_NAME = "云问诊";
    public static final String YUNWENZHEN_URL = "https://www.alpha-health.example/html/yinsi/yunyaofang.html";
    public static final String YUNWENZHEN_XIEYI = "https://www.alpha-health.example/html/yinsi/YzsYongHu.html";
    public static final String IDCS_NAME = "智能设备控制系统";

    /**
     * Compares name against the name constants with String.equals semantics and returns the yinsi
     * page for the match; any unmatched string falls to the portalAPP page, but a null name throws
     * NullPointerException because switch on a String dereferences it. For example, ZHIYIEDC_NAME
     * returns ZHIYIEDC_URL, while an unknown name such as "abc" returns the portalAPP yinsi.html
     * address.
     */
    public static String getYinsiURL(String name) {
        switch (name) {
            case DIERYAOFANGS_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/privateMall/yinsi.html";
            case YFC_NAME:
                return YFC_URL;
            // Returns the same address as YFC_URL but as a separate literal, so changing YFC_URL
            // does not change this case.
            case YFCWEB_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/yfcAgreement/yinsi.html";
            // A name with no constant; getXieyi has no such case, so the same name gets the
            // default portalAPP page there.
            case "云药房":
                return "https://www.alpha-health.example/html/yinsi/yunyaofang.html";
            case XIAOKE_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/xiaokeyinsi.html";
            case YUNZHENSHI_NAME:
                return "https://www.alpha-health.example/html/yinsi/YzsYinSi.html";
            case YUNGUANJIA_NAME:
                return "https://xieyi.beta-mall.example/html/yinsi/YgjYinSi.html";
            case YUNFU_NAME:
                return "https://xieyi.beta-mall.example/html/yinsi/yunfu.html";
            case ZHIYIEDC_NAME:
                return ZHIYIEDC_URL;
            case IDCS_NAME:
                return IDCS_URL;
            case YUNWENZHEN_NAME:
                return YUNWENZHEN_URL;
            case YUNPINGS_NAME:
                // 云屏的
                return YUNPINGS_URL;
            case ZHIYIYOUYANG_NAME:
                // 致医优氧的
                return ZHIYIYOUYANG_URL;
            // Listing these two names has no effect on the result: they reach the same return as
            // any unmatched name.
            case YIBAO_NAME:
            case ZHONGTAI_NAME:
            default:
                //url没有特殊说明，默认都是门户的隐私协议和用户协议
                return "https://www.alpha-health.example/html/yinsi/portalAPP/yinsi.html";
        }
    }

    /**
     * Mirrors getYinsiURL but returns the paired yonghu page for each name, with the same default
     * and the same NullPointerException on a null name. A name added to one switch needs a
     * matching case here, or it silently falls back to the portalAPP page.
     */
    public static String getXieyi(String name) {
        switch (name) {
            case DIERYAOFANGS_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/privateMall/yonghu.html";
            case YFC_NAME:
                return YFC_XIEYI;
            // Repeats YFC_XIEYI's address as a literal, so the two must be edited together to stay
            // equal.
            case YFCWEB_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/yfcAgreement/yonghu.html";
            case XIAOKE_NAME:
                return "https://xieyi.gamma-mall.example/html/yinsi/xiaokeUserAgreement.html";
            case YUNZHENSHI_NAME:
                return "https://www.alpha-health.example/html/yinsi/YzsYongHu.html";
            case YUNGUANJIA_NAME:
                return "https://xieyi.beta-mall.example/html/yinsi/YgjYongHu.html";
            case YUNFU_NAME:
                return "https://xieyi.beta-mall.example/html/yinsi/yunfuxieyi.html";
            case ZHIYIEDC_NAME:
                return ZHIYIEDC_XIEYI;
            case IDCS_NAME:
                return IDCS_XIEYI;
            case YUNWENZHEN_NAME:
                return YUNWENZHEN_XIEYI;
            case YUNPINGS_NAME:
                // 云屏的
                return YUNPINGS_XIEYI;
            case ZHIYIYOUYANG_NAME:
                // 致医优氧的
                return ZHIYIYOUYANG_XIEYI;
            case YIBAO_NAME:
            case ZHONGTAI_NAME:
            default:
                //url没有特殊说明，默认都是门户的隐私协议和用户协议
                return "https://www.alpha-health.example/html/yinsi/portalAPP/yonghu.html";
        }
    }


    /**
     * Fixed at build time from the generated BuildConfig; true selects the production hosts in
     * every static block below, false the hosts prefixed with test-.
     */
    public static final boolean IS_ONLINE = BuildConfig.ENVIRONMENT;

    /**
     * Not final and assigned only in the next static block; code that reads it during class
     * initialization before that block would see null.
     */
    public static String SERVICE_URL;

    static {
        if (IS_ONLINE) {
            SERVICE_URL = "https://portal-gateway.alpha-health.example";
        } else {
            SERVICE_URL = "https://test-portal-gateway.alpha-health.example";
        }
    }

    /**
     * Unlike the gateway URLs, this holds a full endpoint path, not just a host.
     */
    public static String SERVICE_LOG_URL;

    static {
        if (IS_ONLINE) {
            SERVICE_LOG_URL = "https://operlog.alpha-health.example/log/sendAppErrorLog";
        } else {
            SERVICE_LOG_URL = "https://test-operlog.alpha-health.example/log/sendAppErrorLog";
        }
    }

    // IM SDK app ids (online / test)
    public static int SDK_IM_APPID = IS_ONLINE ? 1400000001 : 1400000002;


    /**
     * 药发采
     */
    public static String YAO_FACAI_SERVICE_URL;

    static {
        // The same pattern repeats for each product below: one static block picks the host by
        // IS_ONLINE, then plain field initializers set that product's identifiers.
        if (IS_ONLINE) {
            YAO_FACAI_SERVICE_URL = "https://gateway.gamma-mall.example";
        } else {
            YAO_FACAI_SERVICE_URL = "https://test-gateway.gamma-mall.example";
        }
    }

    /**
     * The client id, product id, app type and video name go into this product's CACHE_DATA entry
     * in that argument order; YAO_FACAI_KEY is the map key.
     */
    public static String YAO_FACAI_CLIENT_ID = "YaoFaCai_Client_Android";
    public static String YAO_FACAI_PRODUCT_ID = "2";
    public static String YAO_FACAI_APP_TYPE = "YaoFaCai";
    public static String YAO_FACAI_KEY = "yaofacai";
    public static String YAO_FACAI_VIDEO_NAME = "yaofacai";
    /**
     * 云服
     */
    public static String LANGZHI_YUNFU_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            LANGZHI_YUNFU_SERVICE_URL = "https://yunfu-gateway.beta-mall.example";
        } else {
            LANGZHI_YUNFU_SERVICE_URL = "https://test-yunfu-gateway.beta-mall.example";
        }
    }

    public static String LANGZHI_YUNFU_CLIENT_ID = "DorsanixCloud_Client_Android";
    public static String LANGZHI_YUNFU_PRODUCT_ID = "1";
    public static String LANGZHI_YUNFU_APP_TYPE = "DorsanixCloud";
    /**
     * Used only as the CACHE_DATA key for this product's entry, not passed into the entry itself.
     */
    public static String LANGZHI_YUNFU_TKEY = "lonchcloud";
    public static String LANGZHI_YUNFU_VIDEO_NAME = "manage";
    /**
     * 第二药房
     */
    public static String DIER_YAOFANG_S_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            DIER_YAOFANG_S_SERVICE_URL = "https://mall-gateway.gamma-mall.example";
        } else {
            DIER_YAOFANG_S_SERVICE_URL = "https://test-mall-gateway.gamma-mall.example";
        }
    }

    public static String DIER_YAOFANG_S_CLIENT_ID = "SecondPharmacys_Client_Android";
    public static String DIER_YAOFANG_S_PRODUCT_ID = "18";
    public static String DIER_YAOFANG_S_APP_TYPE = "SecondPharmacys";
    public static String DIER_YAOFANG_S_TKEY = "secondpharmacys";
    public static String DIER_YAOFANG_S_VIDEO_NAME = "SecondPharmacys";
    /**
     * 销客
     */
    public static String LZ_XIAOKE_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            LZ_XIAOKE_SERVICE_URL = "https://xiaoke-gateway.gamma-mall.example";
        } else {
            LZ_XIAOKE_SERVICE_URL = "https://test-xiaoke-gateway.gamma-mall.example";
        }
    }

    public static String LZ_XIAOKE_CLIENT_ID = "XiaoKe_Client_Android";
    public static String LZ_XIAOKE_PRODUCT_ID = "4";
    public static String LZ_XIAOKE_APP_TYPE = "XiaoKe";
    public static String LZ_XIAOKE_TKEY = "xiaoke";
    public static String LZ_XIAOKE_VIDEO_NAME = "xiaoke";
    /**
     * 医保
     */
    public static String LZ_YIBAO_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            LZ_YIBAO_SERVICE_URL = "https://insu-gateway.alpha-health.example";
        } else {
            LZ_YIBAO_SERVICE_URL = "https://test-insu-gateway.alpha-health.example";
        }
    }

    /**
     * This product has no video-name field; its CACHE_DATA entry gets an empty string in that slot
     * instead.
     */
    public static String LZ_YIBAO_CLIENT_ID = "YiBao_Client_Android";
    public static String LZ_YIBAO_PRODUCT_ID = "8";
    public static String LZ_YIBAO_APP_TYPE = "YiBao";
    public static String LZ_YIBAO_TKEY = "yibao";
    /**
     * 云诊室
     */
    public static String YUN_ZHENSHI_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            YUN_ZHENSHI_SERVICE_URL = "https://angels-wings-gateway.alpha-health.example";
        } else {
            YUN_ZHENSHI_SERVICE_URL = "https://test-angels-wings-gateway.alpha-health.example";
        }
    }

    public static String YUN_ZHENSHI_CLIENT_ID = "YunZhenShi_Client_Android";
    public static String YUN_ZHENSHI_PRODUCT_ID = "13";
    public static String YUN_ZHENSHI_APP_TYPE = "YunZhenShi";
    public static String YUN_ZHENSHI_TKEY = "yunzhenshi";
    public static String YUN_ZHENSHI_VIDEO_NAME = "angelswings";
    /**
     * 云管家
     */
    public static String YUN_GUANJIA_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            YUN_GUANJIA_SERVICE_URL = "https://cloud-steward-gateway.beta-mall.example";
        } else {
            YUN_GUANJIA_SERVICE_URL = "https://test-cloud-steward-gateway.beta-mall.example";
        }
    }

    public static String YUN_GUANJIA_CLIENT_ID = "CloudChamberlain_Client_Android";
    public static String YUN_GUANJIA_PRODUCT_ID = "19";
    public static String YUN_GUANJIA_APP_TYPE = "CloudChamberlain";
    public static String YUN_GUANJIA_TKEY = "cloudchamberlain";
    public static String YUN_GUANJIA_VIDEO_NAME = "cloudsteward";


    /**
     * 致医EDC
     */
    public static String EDC_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            EDC_SERVICE_URL = "https://edc-gateway.beta-mall.example";
        } else {
            EDC_SERVICE_URL = "https://test-edc-gateway.beta-mall.example";
        }
    }

    public static String EDC_CLIENT_ID = "EDC_Client_Android";
    public static String EDC_PRODUCT_ID = "24";
    public static String EDC_APP_TYPE = "ZhiYiEDC";
    public static String EDC_TKEY = "zhiyiedc";
    /**
     * Despite the TKEY in its name, this fills the video-name slot of the EDC entry; EDC_TKEY is
     * the map key.
     */
    public static String EDC_TKEY_VIDEO_NAME = "edc";

    /**
     * 智能设备控制系统
     */
    public static String IDCS_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            IDCS_SERVICE_URL = "https://idcs-gateway.epsilon-group.example";
        } else {
            IDCS_SERVICE_URL = "https://test-idcs-gateway.epsilon-group.example";
        }
    }

    public static String IDCS_CLIENT_ID = "IntelligentDeviceControlSystem_Client_Android";
    public static String IDCS_PRODUCT_ID = "23";
    public static String IDCS_APP_TYPE = "IntelligentDeviceControlSystem";
    public static String IDCS_TKEY = "intelligentdevicecontrolsystem";
    /**
     * As with EDC, this fills the video-name slot; IDCS_TKEY is the key.
     */
    public static String IDCS_TKEY_VIDEO_NAME = "idcs";
    /**
     * 致医优氧
     */
    public static String ZHIYIYOUYANG_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            ZHIYIYOUYANG_SERVICE_URL = "https://oxygen-therapy-gateway.delta-care.example";
        } else {
            ZHIYIYOUYANG_SERVICE_URL = "https://test-oxygen-therapy-gateway.delta-care.example";
        }
    }

    public static String ZHIYIYOUYANG_CLIENT_ID = "ZhiYiYouYang_Client_Android";
    public static String ZHIYIYOUYANG_PRODUCT_ID = "21";
    public static String ZHIYIYOUYANG_APP_TYPE = "ZhiYiYouYang";
    public static String ZHIYIYOUYANG_TKEY = "zhiyiyouyang";
    public static String ZHIYIYOUYANG_TKEY_VIDEO_NAME = "oxygentherapy";
    /**
     * 云屏S4
     */
    public static String YUNPINGS_SERVICE_URL;

    static {
        if (IS_ONLINE) {
            YUNPINGS_SERVICE_URL = "https://telescreen-gateway.beta-mall.example";
        } else {
            YUNPINGS_SERVICE_URL = "https://test-telescreen-gateway.beta-mall.example";
        }
    }

    public static String YUNPINGS_CLIENT_ID = "YunPingS4_Client_Android";
    public static String YUNPINGS_PRODUCT_ID = "12";
    public static String YUNPINGS_APP_TYPE = "YunPingS4";
    /**
     * YUNPINGS4_TKEY and YUNPINGS4_VIDEO_NAME use a different prefix from the other YUNPINGS_
     * fields, but they belong to the same CACHE_DATA entry.
     */
    public static String YUNPINGS4_TKEY = "yunpings4";
    public static String YUNPINGS4_VIDEO_NAME = "telescreen";

    /**
     * Filled once by the static block below, which must stay after every gateway-URL block, or the
     * entries would be built from null URLs. Each entry gets the values its fields hold when the
     * block runs, so reassigning a public static field later does not change the entry. The map
     * holds eleven entries with distinct keys; reusing a key would replace the earlier entry,
     * since HashMap.put overwrites. All entries pass false for the three trailing booleans except
     * two: the YUN_GUANJIA entry sets the second to true, and the YUNPINGS entry sets the first
     * and third. For example, CACHE_DATA.get(EDC_TKEY) returns the entry built from
     * EDC_SERVICE_URL, "EDC_Client_Android", "24", "ZhiYiEDC" and "edc".
     */
    public static Map<String, LocalDataAboutAPP> CACHE_DATA = new HashMap<>();

    static {
        // 药发采
        CACHE_DATA.put(
                YAO_FACAI_KEY,
                new LocalDataAboutAPP(
                        YAO_FACAI_SERVICE_URL,
                        YAO_FACAI_CLIENT_ID,
                        YAO_FACAI_PRODUCT_ID,
                        YAO_FACAI_APP_TYPE,
                        YAO_FACAI_VIDEO_NAME, false,false,false));
        // 云服
        CACHE_DATA.put(
                LANGZHI_YUNFU_TKEY,
                new LocalDataAboutAPP(
                        LANGZHI_YUNFU_SERVICE_URL,
                        LANGZHI_YUNFU_CLIENT_ID,
                        LANGZHI_YUNFU_PRODUCT_ID,
                        LANGZHI_YUNFU_APP_TYPE,
                        LANGZHI_YUNFU_VIDEO_NAME, false,false,false));
        // 第二药房
        CACHE_DATA.put(
                DIER_YAOFANG_S_TKEY,
                new LocalDataAboutAPP(
                        DIER_YAOFANG_S_SERVICE_URL,
                        DIER_YAOFANG_S_CLIENT_ID,
                        DIER_YAOFANG_S_PRODUCT_ID,
                        DIER_YAOFANG_S_APP_TYPE,
                        DIER_YAOFANG_S_VIDEO_NAME, false,false,false));
        // 销客
        CACHE_DATA.put(
                LZ_XIAOKE_TKEY,
                new LocalDataAboutAPP(
                        LZ_XIAOKE_SERVICE_URL,
                        LZ_XIAOKE_CLIENT_ID,
                        LZ_XIAOKE_PRODUCT_ID,
                        LZ_XIAOKE_APP_TYPE,
                        LZ_XIAOKE_VIDEO_NAME, false,false,false));
        // 医保
        CACHE_DATA.put(
                LZ_YIBAO_TKEY,
                new LocalDataAboutAPP(
                        LZ_YIBAO_SERVICE_URL,
                        LZ_YIBAO_CLIENT_ID,
                        LZ_YIBAO_PRODUCT_ID,
                        LZ_YIBAO_APP_TYPE,
                        "", false,false,false));
        // 云诊室
        CACHE_DATA.put(
                YUN_ZHENSHI_TKEY,
                new LocalDataAboutAPP(
                        YUN_ZHENSHI_SERVICE_URL,
                        YUN_ZHENSHI_CLIENT_ID,
                        YUN_ZHENSHI_PRODUCT_ID,
                        YUN_ZHENSHI_APP_TYPE,
                        YUN_ZHENSHI_VIDEO_NAME, false,false,false));
        // 云管家
        CACHE_DATA.put(
                YUN_GUANJIA_TKEY,
                new LocalDataAboutAPP(
                        YUN_GUANJIA_SERVICE_URL,
                        YUN_GUANJIA_CLIENT_ID,
                        YUN_GUANJIA_PRODUCT_ID,
                        YUN_GUANJIA_APP_TYPE,
                        YUN_GUANJIA_VIDEO_NAME, false,true,false));

        //edc
        CACHE_DATA.put(
                EDC_TKEY,
                new LocalDataAboutAPP(
                        EDC_SERVICE_URL,
                        EDC_CLIENT_ID,
                        EDC_PRODUCT_ID,
                        EDC_APP_TYPE,
                        EDC_TKEY_VIDEO_NAME, false,false,false));
        // 智能设备控制系统
        CACHE_DATA.put(
                IDCS_TKEY,
                new LocalDataAboutAPP(
                        IDCS_SERVICE_URL,
                        IDCS_CLIENT_ID,
                        IDCS_PRODUCT_ID,
                        IDCS_APP_TYPE,
                        IDCS_TKEY_VIDEO_NAME,false,false,false));
        // 优氧
        CACHE_DATA.put(
                ZHIYIYOUYANG_TKEY,
                new LocalDataAboutAPP(
                        ZHIYIYOUYANG_SERVICE_URL,
                        ZHIYIYOUYANG_CLIENT_ID,
                        ZHIYIYOUYANG_PRODUCT_ID,
                        ZHIYIYOUYANG_APP_TYPE,
                        ZHIYIYOUYANG_TKEY_VIDEO_NAME,false,false,false));
        // 云屏S4
        CACHE_DATA.put(
                YUNPINGS4_TKEY,
                new LocalDataAboutAPP(
                        YUNPINGS_SERVICE_URL,
                        YUNPINGS_CLIENT_ID,
                        YUNPINGS_PRODUCT_ID,
                        YUNPINGS_APP_TYPE,
                        YUNPINGS4_VIDEO_NAME,true,false,true));
    }
}
