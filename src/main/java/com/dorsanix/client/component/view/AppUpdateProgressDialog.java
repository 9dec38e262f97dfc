/*
 * Builds a dialog in code that cannot be cancelled, with a text line over a horizontal bar, and
 * starts the download as soon as it is created. The OkHttp call reports on OkHttp's threads. Every
 * UI change is posted through progressBar to the main thread, since views may only be touched
 * there. Progress is posted only when the whole percentage changes. On success the dialog closes
 * before the install intent from Utils is started.
 */
package com.dorsanix.client.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.union.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK into Download/<current_version>.apk while showing the progress, then opens
 * the installer. A failed download is told by a toast and closes the dialog.
 */
public class AppUpdateProgressDialog extends Dialog {
    private final AppClientUpdateBean updateBean;
    private ProgressBar progressBar;
    private TextView progressText;

    public AppUpdateProgressDialog(Context context, AppClientUpdateBean updateBean) {
        super(context, R.style.MyDialogStyleTop);
        this.updateBean = updateBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close the dialog; only a finished or failed
        // download dismisses it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dp2px(getContext(), 20);
        layout.setPadding(pad, pad, pad, pad);
        progressText = new TextView(getContext());
        layout.addView(progressText);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 260), LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // The bar and text are set to 0 before download, which posts updates to them.
        showProgress(0);
        download();
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText("正在下载新版本 " + percent + "%");
    }

    private void download() {
        AppClientUpdateBean.ServiceResultBean info = updateBean.getServiceResult();
        // The file goes into the app's own external Downloads folder and is named after the
        // version from the update info.
        File apk = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getCurrent_version() + ".apk");
        Request request = new Request.Builder().url(info.getDownload_url()).build();
        Http.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressBar.post(() -> failed());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    // A non-success HTTP status is thrown as an IOException, so it ends in the
                    // same failure path as a network error.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; the percentage then
                    // stays at 0 until the download ends.
                    long total = body.contentLength(), done = 0;
                    int shown = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // done is a long, so done*100 cannot overflow; 1,000,000 of 2,000,000
                        // bytes gives 50.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only on a change of whole percent limits the posts to about one
                        // hundred.
                        if (percent != shown) {
                            shown = percent;
                            progressBar.post(() -> showProgress(percent));
                        }
                    }
                } catch (IOException e) {
                    progressBar.post(() -> failed());
                    return;
                }
                // Reached only after the stream was fully copied and closed.
                progressBar.post(() -> {
                    dismiss();
                    getContext().startActivity(Utils.getInstallApkIntent(getContext(), apk.getAbsolutePath()));
                });
            }
        });
    }

    /**
     * Runs on the main thread, through posts from both failure paths.
     */
    private void failed() {
        ToastUtils.showCustomToast("下载失败，请稍后重试");
        dismiss();
    }
}
