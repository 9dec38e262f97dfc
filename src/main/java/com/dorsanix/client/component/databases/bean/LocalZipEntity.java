package com.dorsanix.client.component.databases.bean;

/**
 * A downloaded package zip not yet unzipped: path, software id, version and the package JSON.
 */
public class LocalZipEntity {
    public String path;
    public String software_id;
    public String version;
    public String json;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSoftware_id(String software_id) {
        this.software_id = software_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
