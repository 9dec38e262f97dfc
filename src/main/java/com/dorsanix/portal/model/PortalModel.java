package com.dorsanix.portal.model;

import android.content.Context;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.ImLoginContract;
import com.dorsanix.client.component.interfacee.contract.ThirdModulePurviewContract;
import com.dorsanix.client.component.model.web.IMLoginModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.portal.contract.PortalContract;

import java.util.Map;

/**
 * Requests of the portal: its H5 packages (or a product's), its toolbar, the third-module permission of this
 * client, and the device with the versions of a product's apps.
 */
public class PortalModel extends BaseModel {

    /** key: an app type (the portal's own packages) or a product id. */
    public void getH5Resource(HtmlContract.HtmlCodeView view, String key) {
        call(HTTP_SERVICE.getH5Resource(key), bean -> {
            if (bean.isOpFlag()) view.onHtmlSuccess(bean); else view.onHtmlFaile(bean.getError());
        }, view::onHtmlFaile);
    }

    public void queryToolBar(PortalContract.QueryToolBarMenusInfoCodeView view) {
        call(HTTP_SERVICE.queryPortalToolBar(), bean -> {
            if (bean.isOpFlag()) view.onQuerySuccess(bean); else view.onQueryFaile(bean.getError());
        }, view::onQueryFaile);
    }

    /** The answer goes to the view as it is; the caller reads its opFlag. */
    public void queryThirdModulePurview(ThirdModulePurviewContract.QueryThirdModulePurview view) {
        call(HTTP_SERVICE.queryThirdModulePurview(DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID),
                view::onQueryThirdModulePurviewSuccess, view::onQueryThirdModulePurviewFailed);
    }

    public void saveClientDevicesProtal(Context context, String token, PortalH5ToAppBean bean, ImLoginContract.SaveClientDevicesView view) {
        Map<String, String> device = IMLoginModel.deviceInfo(context);
        device.put("productId", bean.getArgs().getId());
        device.put("appsVersions", ProtalUtils.getInstance().getAppsVersions(bean.getArgs().getProductName()));
        call(HTTP_SERVICE.saveClientDevices(token, json(GsonUtils.getInstance().toJson(device))), answer -> {
            if (answer.isOpFlag()) view.onSaveDevicesSuccess(answer); else view.onSaveDevicesFaile(answer.getError());
        }, view::onSaveDevicesFaile);
    }
}
