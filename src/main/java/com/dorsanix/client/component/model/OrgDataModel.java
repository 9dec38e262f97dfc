package com.dorsanix.client.component.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.utils.SpUtils;

/**
 * Switches the signed-in user's organisation.
 */
public class OrgDataModel extends BaseModel {
    private final OrgDataContract.RefreshDataView view;

    public OrgDataModel(OrgDataContract.RefreshDataView view) {
        this.view = view;
    }

    /** json names the organisation ("orgId"); without one the backend moves to the user's next organisation. */
    public void refreshToken(String json) {
        call(HTTP_SERVICE.switchOrg((String) SpUtils.get("token", ""), json(json)), bean -> {
            if (bean.isOpFlag()) view.onRefreshSuccess(bean); else view.onRefreshFailed(bean.getError());
        }, view::onRefreshFailed);
    }
}
