package com.dorsanix.client.component.bean;

import java.util.List;

/** Page request to re-order the local products: args.list in the new order. */
public class PaixuProductListBean {
    private ArgsBean args;

    public ArgsBean getArgs() { return args; }

    public static class ArgsBean {
        private List<PortalH5ToAppBean.ArgsBean> list;

        public List<PortalH5ToAppBean.ArgsBean> getList() { return list; }
    }
}
