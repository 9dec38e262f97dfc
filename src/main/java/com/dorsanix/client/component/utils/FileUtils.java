/*
 * Keeps the H5 package files: descriptions saved in SpUtils, MD5 checks of downloads, unpacking,
 * and cleanup. zipH5File unpacks a download. After it succeeds, deleteOldFile removes the zip and
 * the other version folders. isUnzipped tells whether a folder already holds files.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;

import com.dorsanix.client.component.bean.PlistPackageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * H5 包: 描述保存 (SpUtils, 键为 software_id)、MD5、解压和旧版本清理。
 * 解压后的页面在 filesDir/App/<包名>/<版本>/ (software_type 为 "3" 时无版本目录)。
 */
public class FileUtils {

    public static void saveDataToFile(PlistPackageBean bean, String json) {
        SpUtils.put(bean.getSoftware_id(), json);
    }

    /** 未保存时为 "" */
    public static String getDatafromFile(String softwareId) {
        return (String) SpUtils.get(softwareId, "");
    }

    /** 小写十六进制; 文件不存在或读不了时为 "" */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // %032x pads with leading zeros, which BigInteger drops. A digest whose top byte is 0
            // therefore still yields 32 hex digits instead of 31.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    /** 解压成功后删除该包的其他版本目录和下载的 zip */
    public static void deleteOldFile(Context context, PlistPackageBean bean) {
        String zipPath = bean.getZip_path();
        // The zip name is the last path segment of zip_path, so .../h5/pkg.zip gives
        // filesDir/Zip/pkg.zip. A path with no slash is used whole, because lastIndexOf gives -1
        // and substring starts at 0.
        delete(new File(context.getFilesDir(), "Zip/" + zipPath.substring(zipPath.lastIndexOf('/') + 1)));
        File[] versions = new File(context.getFilesDir(), "App/" + bean.getApp_package_name()).listFiles();
        // Packages of software_type "3" keep no version folders, so nothing under App/<package> is
        // pruned for them. A missing package folder, which gives a null listing, also stops here.
        if (versions == null || "3".equals(bean.getSoftware_type())) {
            return;
        }
        for (File dir : versions) {
            if (!dir.getName().equals(bean.getVersion())) {
                delete(dir);
            }
        }
    }

    public static boolean isUnzipped(File dir) {
        String[] names = dir.list();
        // A missing path or a file gives null from list() and counts as not unzipped, as an empty
        // folder does.
        return names != null && names.length > 0;
    }

    /** 把 zipPath 解压到 unzipDir; 返回错误信息, 成功时为 "" (失败时删掉解压了一半的目录) */
    public static String zipH5File(String zipPath, String unzipDir) {
        File dir = new File(unzipDir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            String base = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(dir, entry.getName());
                // Each entry's canonical path must stay under unzipDir; a name such as ../x aborts
                // the whole unzip through the catch below.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return "";
        } catch (IOException e) {
            // On any failure the whole target folder is removed, including files it held before
            // this call.
            delete(dir);
            // String.valueOf turns a null message into "null", so a failure never returns the
            // empty success value.
            return String.valueOf(e.getMessage());
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
