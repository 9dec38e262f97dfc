package com.dorsanix.portal.bean;

/**
 * Page message "cmdOpenNewWindow": open args.url in a new window.
 */
public class ShowH5Xieyi {
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    public static class ArgsBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
