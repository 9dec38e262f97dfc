/*
 * Holds the user's roles as serviceResult.role, one RoleBean per role carrying only its roleName;
 * the list is null when the JSON has no role key.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/** User info with roles. */
public class YfcUserBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private List<RoleBean> role;

        public List<RoleBean> getRole() { return role; }

        public static class RoleBean {
            private String roleName;

            public String getRoleName() { return roleName; }
        }
    }
}
