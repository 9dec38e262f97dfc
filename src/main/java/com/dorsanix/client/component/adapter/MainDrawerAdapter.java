/*
 * Holds only the callbacks for the side menu: a chosen sidebar entry, or a focused item position.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.ToolBarBean;

/**
 * 侧栏菜单; 主页面只用到它的监听接口。
 */
public class MainDrawerAdapter {

    public interface OnMusicLibraryListener {
        void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean);

        void onFocusSelected(int position);
    }
}
