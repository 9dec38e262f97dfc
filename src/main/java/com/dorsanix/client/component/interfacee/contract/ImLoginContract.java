/*
 * Callback for the device-info save: success receives the parsed SaveClientDevicesBean, failure a
 * message string.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.SaveClientDevicesBean;

/**
 * View callbacks of the device-info save.
 */
public interface ImLoginContract {
    interface SaveClientDevicesView {
        void onSaveDevicesSuccess(SaveClientDevicesBean data);

        void onSaveDevicesFaile(String error);
    }
}
