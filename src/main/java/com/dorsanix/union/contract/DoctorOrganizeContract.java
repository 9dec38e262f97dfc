package com.dorsanix.union.contract;

import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.union.bean.LoseLoginToken;

/**
 * View callbacks of DoctorOrganizeModel, in the order of its constructor.
 */
public interface DoctorOrganizeContract {
    /** The user's doctor organisations (LoadingActivity). */
    interface QueryDoctorOrganizeDataView {
        void onQueryDoctorOrganizeDataResponseSuccess(QueryDoctorOrganizeBean data);

        void onQueryDoctorOrganizeDataFailed(String error);
    }

    interface ChangeDoctorOrganizeDataView {
        void onChangeDoctorOrganizeDataResponseSuccess(ChangeDoctorOrganizeBean data);

        void onChangeDoctorOrganizeDataFailed(String error);
    }

    /** Third constructor slot; every caller passes null, so it has no callbacks. */
    interface UnusedView {
    }

    interface DeleteUserTokenByUserIdlog {
        void onDeleteUserTokenByUserIdlogResponseSuccess(LoseLoginToken data);

        void onDeleteUserTokenByUserIdlogFailed(String error);
    }
}
