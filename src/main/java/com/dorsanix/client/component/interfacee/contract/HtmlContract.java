/*
 * Groups the callback interfaces through which the package, toolbar, organisation, user-info and
 * client-update requests report back to a screen. Each pairs a success method taking the parsed
 * answer with a failure method taking a message string.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * View callbacks of HtmlZipModel.
 */
public interface HtmlContract {
    /**
     * onHtmlSuccess receives AppZipBean, the type that both getH5Resource and updateZipSetting
     * return.
     */
    interface HtmlCodeView {
        void onHtmlSuccess(AppZipBean data);

        void onHtmlFaile(String error);
    }

    interface UpdateJsonInfoCodeView {
        void onSaveSuccess(UpdateInfoVBean data);

        void onSaveFaile(String error);
    }

    interface QueryToolBarMenusInfoCodeView {
        void onQuerySuccess(ToolBarBean data);

        void onQueryFaile(String error);
    }

    interface OrganizationInfoCodeView {
        void onOrganizationSuccss(HumanOrganizationBean data);

        void onOrganizationFaile(String error);
    }

    interface YaoFaCaiInfoView {
        void onYaoFaCaiInfoSuccess(YfcUserBean data);

        void onYaoFaCaiInfoFaile(String error);
    }

    /**
     * onUpdateSuccess receives the AppClientUpdateBean that updateApp returns.
     */
    interface AppClientUpdate {
        void onUpdateSuccess(AppClientUpdateBean data);

        void onUpdateFaile(String error);
    }
}
