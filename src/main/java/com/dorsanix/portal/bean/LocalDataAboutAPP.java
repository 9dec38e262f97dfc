/*
 * A plain holder of one product's connection settings: the service URL, the client, product and
 * app-type ids, a video app name and three display flags. All fields are public and mutable, so
 * holders can change them after construction.
 */
package com.dorsanix.portal.bean;

/**
 * Connection settings of one product that the portal can log in to (UrlHelper.CACHE_DATA).
 */
public class LocalDataAboutAPP {
    public String service_url;
    public String client_id;
    public String product_id;
    public String app_type;
    public String videoAppName;
    public boolean isYangCangTvType;
    public boolean isMainDrawerLocked;
    public boolean isHideAppMainTopTabAndSlide;

    /**
     * Arguments are assigned one to one in parameter order, and the three booleans sit side by
     * side, so swapping them at a call site still compiles.
     */
    public LocalDataAboutAPP(String service_url, String client_id, String product_id, String app_type, String videoAppName,
                             boolean isYangCangTvType, boolean isMainDrawerLocked, boolean isHideAppMainTopTabAndSlide) {
        this.service_url = service_url;
        this.client_id = client_id;
        this.product_id = product_id;
        this.app_type = app_type;
        this.videoAppName = videoAppName;
        this.isYangCangTvType = isYangCangTvType;
        this.isMainDrawerLocked = isMainDrawerLocked;
        this.isHideAppMainTopTabAndSlide = isHideAppMainTopTabAndSlide;
    }
}
