/*
 * Sends five backend requests for the main screens and routes each answer to one view callback.
 * Every method hands its service request to the inherited call helper with two handlers. A bean
 * whose op flag is set goes to the success callback. A bean without the flag sends its error text
 * to the failure callback. A failed request sends its message to that same failure callback. The
 * views are fixed at construction, so a method can only be used if its view was given.
 */
package com.dorsanix.client.component.model;

import com.dorsanix.client.component.AppConfigDataBean;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;

/**
 * Requests of the main screens: toolbar menu, client update, organisations, H5 package list and the report
 * of the packages unzipped.
 */
public class HtmlZipModel extends BaseModel {
    private final HtmlContract.HtmlCodeView htmlView;
    private final HtmlContract.UpdateJsonInfoCodeView updateJsonView;
    private final HtmlContract.QueryToolBarMenusInfoCodeView toolBarView;
    private final HtmlContract.OrganizationInfoCodeView organizationView;
    private final HtmlContract.AppClientUpdate updateView;

    /** No request here reports to yaoFaCaiView. */
    public HtmlZipModel(HtmlContract.HtmlCodeView htmlView, HtmlContract.UpdateJsonInfoCodeView updateJsonView,
                        HtmlContract.QueryToolBarMenusInfoCodeView toolBarView, HtmlContract.OrganizationInfoCodeView organizationView,
                        HtmlContract.YaoFaCaiInfoView yaoFaCaiView, HtmlContract.AppClientUpdate updateView) {
        this.htmlView = htmlView;
        this.updateJsonView = updateJsonView;
        this.toolBarView = toolBarView;
        this.organizationView = organizationView;
        this.updateView = updateView;
    }

    /**
     * Short form for screens that only load H5 packages and check for client updates. The toolbar,
     * package-report and organisation views are null here, so queryToolBar, updatePackageInfo and
     * getOrganizationList must not be called on a model built this way.
     */
    public HtmlZipModel(HtmlContract.HtmlCodeView htmlView, HtmlContract.AppClientUpdate updateView) {
        this(htmlView, null, null, null, null, updateView);
    }

    public void queryToolBar(String token) {
        call(HTTP_SERVICE.queryToolBar(token), bean -> {
            if (bean.isOpFlag()) toolBarView.onQuerySuccess(bean); else toolBarView.onQueryFaile(bean.getError());
        }, toolBarView::onQueryFaile);
    }

    /** The newest client of the configured app type and client id. */
    public void updateApp(String token) {
        // The config is read on each call, so the app type and client id sent are whatever the
        // application config holds at that moment.
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        call(HTTP_SERVICE.updateApp(token, config.APP_TYPE, config.APP_CLIENT_ID), bean -> {
            if (bean.isOpFlag()) updateView.onUpdateSuccess(bean); else updateView.onUpdateFaile(bean.getError());
        }, updateView::onUpdateFaile);
    }

    public void getOrganizationList(String token) {
        call(HTTP_SERVICE.getOrganizationList(token), bean -> {
            if (bean.isOpFlag()) organizationView.onOrganizationSuccss(bean); else organizationView.onOrganizationFaile(bean.getError());
        }, organizationView::onOrganizationFaile);
    }

    /** Reports the packages unzipped in this run: a JSON list of {software_id, version_id}. */
    public void updatePackageInfo(String token, String json) {
        call(HTTP_SERVICE.updatePackageInfo(token, json(json)), bean -> {
            if (bean.isOpFlag()) updateJsonView.onSaveSuccess(bean); else updateJsonView.onSaveFaile(bean.getError());
        }, updateJsonView::onSaveFaile);
    }

    /** The H5 packages of the configured app type. */
    public void updateZipSetting(String token) {
        call(HTTP_SERVICE.updateZipSetting(token, DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE), bean -> {
            if (bean.isOpFlag()) htmlView.onHtmlSuccess(bean); else htmlView.onHtmlFaile(bean.getError());
        }, htmlView::onHtmlFaile);
    }
}
