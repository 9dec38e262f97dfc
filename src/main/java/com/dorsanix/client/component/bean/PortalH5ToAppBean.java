/*
 * Carries the product a portal page asks the app to open, wrapped in args as the page sends it;
 * ArgsBean names the product and its type, client code, home package id and web and index URLs.
 */
package com.dorsanix.client.component.bean;

/** Portal product being opened, as the page sends it ("appMsg"). */
public class PortalH5ToAppBean {
    private ArgsBean args;

    public ArgsBean getArgs() { return args; }

    public static class ArgsBean {
        private String id;
        private String productImage;
        private String productName;
        private String productType;
        /**
         * An int here, while PlistPackageBean keeps using_online_url as a boolean, so code moving
         * the value across has to convert it.
         */
        private int usingOnlineUrl;
        private String appClientCode;
        private String homeSourcePackageId;
        private String webUrl;
        private String homeIndexUrl;

        public String getId() { return id; }
        public String getProductImage() { return productImage; }
        public String getProductName() { return productName; }
        public String getProductType() { return productType; }
        public int getUsingOnlineUrl() { return usingOnlineUrl; }
        public String getAppClientCode() { return appClientCode; }
        public String getHomeSourcePackageId() { return homeSourcePackageId; }
        public String getWebUrl() { return webUrl; }
        public String getHomeIndexUrl() { return homeIndexUrl; }
    }
}
