package com.dorsanix.union.contract;

import com.dorsanix.union.bean.JuangLoginBean;

/**
 * View callbacks of YaoFaCaiModel.
 */
public interface YaoFaCaiContract {
    /** One-click (JiGuang) login result. */
    interface YaoFaCaiLoginView {
        void onJgLoginSuccess(JuangLoginBean data);

        void onJgLoginFatal(String error);
    }
}
