// Stand-in for the OPPO/Heytap push SDK (not served): the answer to a registration (code 0 = registered).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
