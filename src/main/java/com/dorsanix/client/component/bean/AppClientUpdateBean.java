/*
 * Answer to the client update check: opFlag and error say whether the request worked, and
 * serviceResult describes the latest release with its version name, inner version number, notes,
 * force flag, file hash and download URL. There are getters only, because the fields are filled
 * from the JSON answer by matching field names, so renaming a field breaks its mapping.
 */
package com.dorsanix.client.component.bean;

/** Client update check answer. */
public class AppClientUpdateBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String current_version;
        private String remark;
        private boolean force_update;
        private String file_hash_code;
        private int current_inner_version;
        private String download_url;

        public String getCurrent_version() { return current_version; }
        public String getRemark() { return remark; }
        public boolean isForce_update() { return force_update; }
        public String getFile_hash_code() { return file_hash_code; }
        public int getCurrent_inner_version() { return current_inner_version; }
        public String getDownload_url() { return download_url; }
    }
}
