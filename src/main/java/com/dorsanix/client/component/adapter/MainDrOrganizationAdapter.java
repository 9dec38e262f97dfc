/*
 * Holds only the callback a host implements to learn which organization the user picked from the
 * side list.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * 侧栏机构列表; 主页面只用到它的监听接口。
 */
public class MainDrOrganizationAdapter {

    public interface OnOrganizationLibraryListener {
        void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean orgBean);
    }
}
