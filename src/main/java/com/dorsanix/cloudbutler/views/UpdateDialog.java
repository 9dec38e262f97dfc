/*
 * Shows a non-cancelable dialog for an available client update, built from an AppClientUpdateBean.
 * The caller constructs it, calls show() so that onCreate inflates the layout and fills the
 * version, remark and buttons, and only then attaches listeners through showUpdateDialog and
 * setUpdateCancel. The confirm label changes when a matching APK is already downloaded.
 */
package com.dorsanix.cloudbutler.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.union.R;

import java.io.File;
import java.io.IOException;

public class UpdateDialog extends Dialog {
    private Context context;
    private AppClientUpdateBean updateBean;
    private Button updateConfirm, updateCancel;
    public UpdateDialog(Context context, AppClientUpdateBean updateBean){
        this(context, R.style.MyDialogStyleTop);
        this.context = context;
        this.updateBean = updateBean;
    }


    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_new_version_des, null);//定制化界面
        setContentView(view);
        AppClientUpdateBean.ServiceResultBean serviceResultBean = updateBean.getServiceResult();
        TextView version = view.findViewById(R.id.app_version);
        TextView remark = view.findViewById(R.id.app_remark);
        updateConfirm = view.findViewById(R.id.app_update);
        updateCancel = view.findViewById(R.id.app_cancel);
        version.setText("版本号" + serviceResultBean.getCurrent_version());
        remark.setText(serviceResultBean.getRemark());
        remark.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A forced update removes the cancel button. Since cancelling and outside touches are
        // disabled above, the confirm button is then the only way out.
        if (serviceResultBean.isForce_update()){
            updateCancel.setVisibility(View.GONE);
        }
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The expected file is the version plus .apk, e.g. 3.1.0 gives Download/3.1.0.apk. Its MD5
        // must equal the server hash; otherwise a partial or stale file keeps the normal label.
        File updateFile = new File(downloadDir,serviceResultBean.getCurrent_version()+".apk");
        if (isInsideFolder(downloadDir, updateFile) && updateFile.exists()){
            String md5Code = FileUtils.getFileMD5(updateFile);
            String response_md5Code = serviceResultBean.getFile_hash_code();
            if (!TextUtils.isEmpty(md5Code) && md5Code.equals(response_md5Code)){
                updateConfirm.setText("检测到已下载,立即安装");
            }
        }
    }
    /**
     * Compares canonical paths with a trailing separator, so .../Download/x.apk counts as inside
     * .../Download but .../Download2/x.apk does not. A null folder or an IOException counts as
     * outside.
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
    /**
     * Call only after show(), because updateConfirm stays null until onCreate runs.
     */
    public void showUpdateDialog(View.OnClickListener updateClickListen){
        updateConfirm.setOnClickListener(updateClickListen);
    }
    public void setUpdateCancel(View.OnClickListener cancelClickListen){
        updateCancel.setOnClickListener(cancelClickListen);
    }

}
