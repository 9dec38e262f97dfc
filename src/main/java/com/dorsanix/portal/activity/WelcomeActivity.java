/*
 * Launch screen that gates startup on privacy consent, checks for a newer client APK and then
 * opens PortalActivity. Steps are chained through MyHandler messages. Message 102 starts the
 * update query, whose callbacks either show UpdateDialog or post 101 after 1.5 s to open the
 * portal; cancelling the dialog posts 101 the same way. Confirming the update asks for storage
 * permission if needed and then posts 103. That step installs a matching downloaded APK or shows
 * a progress dialog. updateBean and appUpdateDialog are shared between the callbacks and this
 * download step.
 */
package com.dorsanix.portal.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.portal.R;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.dorsanix.union.MyApplicationHelper;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class WelcomeActivity extends AppCompatActivity implements HtmlContract.AppClientUpdate {
    private static final String FILE_SUFFIX = ".apk";
    private static final String KEY_PRIVACY = "privacy";
    private MyHandler handler;
    /**
     * Holds the activity weakly and drops messages once it is finishing, so delayed messages such
     * as the 1.5 s portal launch never act on a closed screen.
     */
    private static class MyHandler extends Handler{
        WeakReference<WelcomeActivity> welcomeActivityWeakReference;
        MyHandler(WelcomeActivity welcomeActivity){
            welcomeActivityWeakReference = new WeakReference<>(welcomeActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity welcomeActivity = welcomeActivityWeakReference.get();
            if (welcomeActivity != null && !welcomeActivity.isFinishing()){
                if (msg.what == 101){
                    Intent intent = new Intent();
                    intent.setClass(welcomeActivity, PortalActivity.class);
                    welcomeActivity.startActivity(intent);
                    welcomeActivity.finish();
                }else if (msg.what == 102){
                    welcomeActivity.requestApkUpdate();
                }else if (msg.what == 103){
                    welcomeActivity.downLoadAppForUpdate();
                }
            }
        }
    }
    private void downLoadAppForUpdate() {
        // A null updateBean means no update result is held, so startup just continues to the
        // portal.
        if (updateBean != null){
            File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadDir,updateBean.getServiceResult().getCurrent_version()+FILE_SUFFIX);
            // The MD5 is computed only for a path inside the downloads folder. Installing needs
            // that hash to equal the server's file_hash_code and the file to exist.
            boolean insideDownloadDir = isInsideFolder(downloadDir, file);
            String md5Code = insideDownloadDir ? FileUtils.getFileMD5(file) : null;
            String response_md5Code = updateBean.getServiceResult().getFile_hash_code();
            if (insideDownloadDir && !TextUtils.isEmpty(md5Code) && md5Code.equals(response_md5Code)){
                if (file.exists()){
                    Intent install =Utils.getInstallApkIntent(this,getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/"+updateBean.getServiceResult().getCurrent_version()+FILE_SUFFIX);
                    startActivity(install);
                    return;
                }
            }
            // Otherwise the update dialog is replaced by a progress dialog built from updateBean.
            // It is not shown if the activity is already finishing.
            appUpdateDialog.dismiss();
            AppUpdateProgressDialog appUpdateProgressDialog = new AppUpdateProgressDialog(this,updateBean);
            if (!isFinishing()){
                appUpdateProgressDialog.show();
            }

        }else {
            handler.sendEmptyMessageDelayed(101, 1500L);
        }

    }

    /**
     * Same canonical-path check as in the update dialog: true only for files under folder, and
     * false for a null folder or an IOException.
     */
    private static boolean isInsideFolder(File folder, File file) {
        if (folder == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new MyHandler(this);
        // A stored privacy flag means consent was given on an earlier launch. Initialization and
        // the update check then start at once; otherwise the consent dialog decides.
        if (Objects.requireNonNull(MMKV.defaultMMKV()).decodeBool(KEY_PRIVACY)){
            MyApplicationHelper.getInstance().getApplication().initData( );
            new Thread(() -> OkHttpUtil.getInstance().getNetIp()).start();
            handler.sendEmptyMessage(102);
        }else {
            showPrivacyDialog();
        }

    }

    private void requestApkUpdate() {
        // The app type and client id are set on the shared config bean before updateApp is called.
        DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE = "DorsanixPortal";
        //客户端编号
        DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID = "DorsanixPortal_Client_Android";
        HtmlZipModel htmlZipModel = new HtmlZipModel(null, this);
        htmlZipModel.updateApp("");
    }
    private UpdateDialog appUpdateDialog;
    private AppClientUpdateBean updateBean;
    @Override
    public void onUpdateSuccess(AppClientUpdateBean httpResult) {
        if (httpResult == null || httpResult.getServiceResult() == null){
            handler.sendEmptyMessageDelayed(101, 1500L);
            return;
        }
        int versionCode = HeaderUtils.getAppVersionCode(this);
        updateBean = httpResult;
        // Compares the server's inner version with the installed version code. For example, 25
        // against 24 shows the dialog, while 24 against 24 continues to the portal after 1.5 s.
        if (updateBean.getServiceResult().getCurrent_inner_version() > versionCode){
            appUpdateDialog = new UpdateDialog(this,updateBean);
            appUpdateDialog.show();
            appUpdateDialog.showUpdateDialog( v -> {
                showPermission();
            });
            appUpdateDialog.setUpdateCancel(v -> {
                appUpdateDialog.dismiss();
                handler.sendEmptyMessageDelayed(101, 1500L);
            });
        }else {
            handler.sendEmptyMessageDelayed(101, 1500L);

        }
    }

    @Override
    public void onUpdateFaile(String where) {
        // A failed update check does not block startup.
        handler.sendEmptyMessageDelayed(101, 1500L);
    }
    private void showPermission() {
        // Request code 1 is matched in onRequestPermissionsResult. If the permission is already
        // granted, the download step runs immediately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else {
            handler.sendEmptyMessage(103);
        }

    }
    private void showPrivacyDialog(){
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                // Consent is persisted so later launches skip this dialog, then the same startup
                // as the consented branch of onCreate runs.
                Objects.requireNonNull(MMKV.defaultMMKV()).encode(KEY_PRIVACY, true);
                MyApplicationHelper.getInstance().getApplication().initData( );
                new Thread(() -> OkHttpUtil.getInstance().getNetIp()).start();
                handler.sendEmptyMessage(102);
            }

            @Override
            public void onCancelClick() {
                // Declining closes the launch screen without initializing anything.
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // On denial only a toast is shown. The update dialog stays open, and confirming again
            // repeats the permission request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(103);
            } else {
                Toast.makeText(this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
            }
        }
    }
}
