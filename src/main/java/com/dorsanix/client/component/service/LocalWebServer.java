/*
 * Serves the unpacked H5 pages from the App folder under the app's files directory over HTTP on
 * the loopback address, at the port named in the app config.
 */
package com.dorsanix.client.component.service;

import com.dorsanix.client.component.DorsanixCloudApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地 H5 服务: http://127.0.0.1:7650/<包名>/<版本>/<文件> 对应 filesDir/App/<包名>/<版本>/<文件>。
 */
public class LocalWebServer extends NanoHTTPD {

    public LocalWebServer() {
        super("127.0.0.1", Integer.parseInt(DorsanixCloudApplication.getAppConfigDataBean().PORT));
    }

    @Override
    public Response serve(IHTTPSession session) {
        File root = new File(DorsanixCloudApplication.getApplicationsContext().getFilesDir(), "App");
        File file = new File(root, session.getUri());
        // A request for a folder, such as /pkg/1.0/, is answered with that folder's index.html.
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        try {
            // 只给 App 目录下的文件
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
            }
        } catch (IOException ignored) {
        }
        // Missing files, paths that resolve outside App (for example /../x) and I/O errors all get
        // the same 404.
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
