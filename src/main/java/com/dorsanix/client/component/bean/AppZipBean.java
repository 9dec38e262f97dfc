/*
 * Models the server's answer listing the H5 offline packages it offers: a success flag and error
 * text at the top, and under serviceResult the client's IP and one WebAppsBean per package. With
 * only getters and no constructor, every field keeps null, false or 0 unless a reflective JSON
 * mapper fills it, so each JSON key must match its field name exactly, snake_case included.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/** H5 offline packages (web apps) offered by the server. */
public class AppZipBean {
    /**
     * Read opFlag before touching serviceResult, since serviceResult stays null when the JSON
     * leaves it out.
     */
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private ClientInfo clientInfo;
        private List<WebAppsBean> webApps;

        public ClientInfo getClientInfo() { return clientInfo; }
        public List<WebAppsBean> getWebApps() { return webApps; }

        public static class ClientInfo {
            private String ip;

            public String getIp() { return ip; }
        }

        /**
         * Mirrors PlistPackageBean field for field, so a package can be copied into the local
         * descriptor getter by setter.
         */
        public static class WebAppsBean {
            private String software_id;
            private String software_name;
            private String app_package_name;
            private String webapp_url;
            /**
             * Typed Object, not String as in PlistPackageBean, so the key is accepted whatever
             * JSON shape it has.
             */
            private Object local_path;
            private String zip_path;
            private String version;
            private String version_id;
            private boolean force_update;
            private String software_type;
            private String file_hash_code;
            private boolean using_online_url;
            private int index_flag;

            public String getSoftware_id() { return software_id; }
            public String getSoftware_name() { return software_name; }
            public String getApp_package_name() { return app_package_name; }
            public String getWebapp_url() { return webapp_url; }
            public Object getLocal_path() { return local_path; }
            public String getZip_path() { return zip_path; }
            public String getVersion() { return version; }
            public String getVersion_id() { return version_id; }
            public boolean isForce_update() { return force_update; }
            public String getSoftware_type() { return software_type; }
            public String getFile_hash_code() { return file_hash_code; }
            public boolean isUsing_online_url() { return using_online_url; }
            public int getIndex_flag() { return index_flag; }
        }
    }
}
