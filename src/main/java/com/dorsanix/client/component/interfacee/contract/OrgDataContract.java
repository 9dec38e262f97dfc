/*
 * Callbacks through which an organisation switch reports either the refreshed organisation data or
 * an error message.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;

/**
 * View callbacks of OrgDataModel (switching organisation).
 */
public interface OrgDataContract {
    interface RefreshDataView {
        void onRefreshSuccess(RefreshOrgBen data);

        void onRefreshFailed(String error);
    }
}
