/*
 * Gives PortalModel.queryToolBar a portal view type that adds nothing to HtmlContract's toolbar
 * callbacks.
 */
package com.dorsanix.portal.contract;

import com.dorsanix.client.component.interfacee.contract.HtmlContract;

/**
 * View callbacks of PortalModel.
 */
public interface PortalContract {
    interface QueryToolBarMenusInfoCodeView extends HtmlContract.QueryToolBarMenusInfoCodeView {
    }
}
