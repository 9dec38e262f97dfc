package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.union.contract.DoctorOrganizeContract;

/**
 * The user's doctor organisations: list them, change the current one, and log out every session of the user.
 * Each answer goes to its view as it is; the callers read its opFlag.
 */
public class DoctorOrganizeModel extends BaseModel {
    private final DoctorOrganizeContract.QueryDoctorOrganizeDataView queryView;
    private final DoctorOrganizeContract.ChangeDoctorOrganizeDataView changeView;
    private final DoctorOrganizeContract.DeleteUserTokenByUserIdlog deleteView;

    public DoctorOrganizeModel(DoctorOrganizeContract.QueryDoctorOrganizeDataView queryView, DoctorOrganizeContract.ChangeDoctorOrganizeDataView changeView,
                               DoctorOrganizeContract.UnusedView unused, DoctorOrganizeContract.DeleteUserTokenByUserIdlog deleteView) {
        this.queryView = queryView;
        this.changeView = changeView;
        this.deleteView = deleteView;
    }

    public void queryDoctorOrganize(String token) {
        call(HTTP_SERVICE.queryDoctorOrganize(token), queryView::onQueryDoctorOrganizeDataResponseSuccess, queryView::onQueryDoctorOrganizeDataFailed);
    }

    public void changeYgjStaffOrganize(String token, String json) {
        call(HTTP_SERVICE.changeYgjStaffOrganize(token, json(json)), changeView::onChangeDoctorOrganizeDataResponseSuccess, changeView::onChangeDoctorOrganizeDataFailed);
    }

    public void deleteUserTokenByUserIdlog(String token) {
        call(HTTP_SERVICE.deleteUserTokenByUserIdlog(token), deleteView::onDeleteUserTokenByUserIdlogResponseSuccess, deleteView::onDeleteUserTokenByUserIdlogFailed);
    }
}
