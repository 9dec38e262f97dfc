/*
 * Unpacks one downloaded H5 package on a new background thread and reports back to the caller's
 * Handler. FileUtils.zipH5File returns an empty string on success. Only then is the package's
 * software id and version recorded as downloaded in the web version table. That happens before the
 * message is sent, so a receiver of 10002 can already find the record. The Bundle carries the
 * package bean in both outcomes.
 */
package com.dorsanix.client.component.utils.fileUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.FileUtils;

/**
 * 在子线程解压 H5 包, 成功发 10002, 失败发 10003 (Bundle: "packageBean", 失败另有 "error")。
 */
public class ZipTask {
    private final String zipPath;
    private final String unzipDir;
    private final PlistPackageBean bean;
    private final Handler handler;

    public ZipTask(String zipPath, String unzipDir, PlistPackageBean bean, Handler handler) {
        this.zipPath = zipPath;
        this.unzipDir = unzipDir;
        this.bean = bean;
        this.handler = handler;
    }

    public void execute() {
        new Thread(() -> {
            String error = FileUtils.zipH5File(zipPath, unzipDir);
            Bundle data = new Bundle();
            data.putParcelable("packageBean", bean);
            // The message is taken from the handler's pool, so it is delivered to that handler's
            // thread.
            Message msg = handler.obtainMessage(error.isEmpty() ? 10002 : 10003);
            if (error.isEmpty()) {
                WebVersionEntity entity = new WebVersionEntity();
                entity.software_id = bean.getSoftware_id();
                entity.version = bean.getVersion();
                entity.is_downloaded = true;
                WebVersionUtils.getInstance().insertOrUpdate(entity);
            } else {
                // The failure text is passed on as it came from zipH5File.
                data.putString("error", error);
            }
            msg.setData(data);
            // Sent last, after the database write and the Bundle are complete.
            handler.sendMessage(msg);
        }).start();
    }
}
