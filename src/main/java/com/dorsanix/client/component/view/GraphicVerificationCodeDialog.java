/*
 * A DialogFragment that asks for a picture code. It is made with one of two listeners,
 * onVerificationClick or OnGraphicVerifiedCallBack, together with a type. The content, a picture
 * above an input field, is built in code and wrapped in an AlertDialog. Its OK button passes the
 * trimmed input to onCodeInput, which chooses the listener. Both buttons close the dialog after
 * their click.
 */
package com.dorsanix.client.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.ToastUtils;

/**
 * Shows the picture code of GRAPHIC_VERIFICATION_CODE_URL for the given type ("login", "signup", ...)
 * and hands the typed code on as the SMS sign. A tap on the picture loads a new one.
 */
public class GraphicVerificationCodeDialog extends DialogFragment {
    private onVerificationClick click;
    private OnGraphicVerifiedCallBack callBack;
    private String type;

    public static GraphicVerificationCodeDialog newInstance(onVerificationClick click, String type) {
        GraphicVerificationCodeDialog dialog = new GraphicVerificationCodeDialog();
        dialog.click = click;
        dialog.type = type;
        return dialog;
    }

    public static GraphicVerificationCodeDialog newInstance(OnGraphicVerifiedCallBack callBack, String type) {
        // The cast selects the other overload, because a bare null would match both; click is left
        // null, so the callback receives the code.
        GraphicVerificationCodeDialog dialog = newInstance((onVerificationClick) null, type);
        dialog.callBack = callBack;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dp2px(context, 20);
        layout.setPadding(pad, pad, pad, 0);
        ImageView picture = new ImageView(context);
        layout.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 48)));
        EditText input = new EditText(context);
        input.setHint("请输入图形验证码");
        layout.addView(input);
        loadPicture(picture);
        // A tap on the picture requests a fresh one with a new time stamp.
        picture.setOnClickListener(v -> loadPicture(picture));
        return new AlertDialog.Builder(context)
                .setTitle("图形验证码")
                .setView(layout)
                .setPositiveButton("确定", (d, w) -> onCodeInput(input.getText().toString().trim()))
                .setNegativeButton("取消", null)
                .create();
    }

    private void loadPicture(ImageView picture) {
        // A url without '?' gets "?type=login&t=…" appended, while one that already has a query
        // gets "&type=…".
        String url = DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL;
        // A new time stamp per load, so no cached picture comes back.
        Glide.with(this).load(url + (url.contains("?") ? "&" : "?") + "type=" + type + "&t=" + System.currentTimeMillis()).into(picture);
    }

    private void onCodeInput(String code) {
        // An empty input only shows a toast and tells callBack if one is set; click is never
        // called with an empty code.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showCustomToast("请输入图形验证码");
            if (callBack != null) callBack.graphicVerifiedFailed("empty graphic code");
        } else if (click != null) {
            click.onVerificationOkClick(code);
        } else {
            callBack.graphicVerifiedSuccess(code);
        }
    }

    /**
     * Used by callers that only need the code once OK is pressed.
     */
    public interface onVerificationClick {
        void onVerificationOkClick(String code);
    }

    /**
     * graphicVerifiedFailed is called only for an empty input.
     */
    public interface OnGraphicVerifiedCallBack {
        void graphicVerifiedSuccess(String smsSign);

        void graphicVerifiedFailed(String errorMsg);
    }
}
