/*
 * Holds the answer of the organisation query. opFlag and error report the outcome, and
 * serviceResult carries the user's name, caid and id. Every field has only a getter and nothing in
 * these classes sets them, so they are filled from outside by field access.
 */
package com.dorsanix.client.component.bean.sildimenubean;

/** Current user's name and organisation ids for the side menu. */
public class HumanOrganizationBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String name;
        private String caid;
        private String id;

        public String getName() { return name; }
        public String getCaid() { return caid; }
        public String getId() { return id; }

        public static class DataOwnerOrgListBean {
        }
    }
}
