package com.dorsanix.client.component.bean.updatebean;

/** A package unzipped in this run, reported to the server. */
public class UpdateCurPackBean {
    private String software_id;
    private String version_id;

    public UpdateCurPackBean(String software_id, String version_id) {
        this.software_id = software_id;
        this.version_id = version_id;
    }
}
