/*
 * Holds the user's doctor organisations as serviceResult.data, each entry with a name and a
 * current flag.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;
import java.util.List;

/** The user's doctor organisations. */
public class QueryDoctorOrganizeBean {
    private ServiceResultDTO serviceResult;

    public ServiceResultDTO getServiceResult() { return serviceResult; }

    public static class ServiceResultDTO {
        private List<DataDTO> data;

        public List<DataDTO> getData() { return data; }

        /**
         * Serializable, unlike its containers, so a single entry can be written into a Bundle or
         * Intent.
         */
        public static class DataDTO implements Serializable {
            private String name;
            private boolean current;

            public String getName() { return name; }
            public boolean isCurrent() { return current; }
        }
    }
}
