/*
 * One web_version row. is_downloaded is kept in an integer column and becomes true on reading only
 * when that column is 1.
 */
package com.dorsanix.client.component.databases.bean;

/**
 * Locally recorded H5 package version.
 */
public class WebVersionEntity {
    public String software_id;
    public String version;
    public boolean is_downloaded;

    public String getSoftware_id() {
        return software_id;
    }

    public String getVersion() {
        return version;
    }

    public boolean isIs_downloaded() {
        return is_downloaded;
    }
}
