/*
 * Holds the server's toolbar menu: opFlag and error report the outcome, and serviceResult carries
 * a version string, the showHeaderPortrait flag, a list of forms and a list of side-bar entries.
 * Each form wraps one BottombarBean for a tab or button, and each SiderbarsBean describes one
 * drawer entry; both point at a web app through web_app_id and url_path. ToolBarBeanMy's
 * ten-argument constructor takes BottombarBean's fields in the same order, so a tab can be built
 * straight from one.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/** Toolbar menu: tab/button forms and side-bar entries. */
public class ToolBarBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String version;
        private boolean showHeaderPortrait;
        private List<FormsBean> forms;
        /**
         * Spelled siderbars, which must match the JSON key exactly; renaming the field would leave
         * the list null.
         */
        private List<SiderbarsBean> siderbars;

        public String getVersion() { return version; }
        public boolean isShowHeaderPortrait() { return showHeaderPortrait; }
        public List<FormsBean> getForms() { return forms; }
        public List<SiderbarsBean> getSiderbars() { return siderbars; }

        public static class FormsBean {
            private BottombarBean bottombar;

            public BottombarBean getBottombar() { return bottombar; }

            /** align: "1" left, "2" centre tab, "3" top right; type "2": web tab. */
            public static class BottombarBean {
                private String id;
                private String form_id;
                private String name;
                /**
                 * Kept as text, so checks must compare against "2", not the number 2.
                 */
                private String type;
                private String web_app_id;
                private String url_path;
                private String icon;
                private String icon_hover;
                /**
                 * Also text: the values "1", "2" and "3" compare as strings.
                 */
                private String align;
                private String toolbar_type;

                public String getId() { return id; }
                public String getForm_id() { return form_id; }
                public String getName() { return name; }
                public String getType() { return type; }
                public String getWeb_app_id() { return web_app_id; }
                public String getUrl_path() { return url_path; }
                public String getIcon() { return icon; }
                public String getIcon_hover() { return icon_hover; }
                public String getAlign() { return align; }
                public String getToolbar_type() { return toolbar_type; }
            }
        }

        /** type "2": web page, "1": settings. */
        public static class SiderbarsBean {
            private String type;
            private String web_app_id;
            private String url_path;

            public String getType() { return type; }
            public String getWeb_app_id() { return web_app_id; }
            public String getUrl_path() { return url_path; }
        }
    }
}
