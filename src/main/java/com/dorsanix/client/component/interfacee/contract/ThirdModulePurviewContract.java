package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;

/**
 * View callbacks of the third-party module permission query.
 */
public interface ThirdModulePurviewContract {
    interface QueryThirdModulePurview {
        void onQueryThirdModulePurviewSuccess(QueryThirdModulePurviewBean data);

        void onQueryThirdModulePurviewFailed(String error);
    }
}
