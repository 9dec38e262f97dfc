/*
 * Carries one share request from a page: the share type, a web page URL, a title and description,
 * and thumb and HD image values, all kept as strings and null when the page leaves them out.
 */
package com.dorsanix.client.component.bean.argsbean;

/** Share request from a page: shareType "web", "text" or "image". */
public class ArgsShareView {
    private String shareType;
    private String webpageUrl;
    private String title;
    private String description;
    private String thumbImage;
    private String hdImage;

    public String getShareType() { return shareType; }
    public String getWebpageUrl() { return webpageUrl; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getThumbImage() { return thumbImage; }
    public String getHdImage() { return hdImage; }
}
