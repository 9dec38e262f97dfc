package com.dorsanix.union.view.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Asks the user to agree to the user agreement and privacy policy: "同意" (android.R.id.button1)
 * or "不同意" (button2). Not cancelable, so one of the two is the answer.
 */
public class PrivacyDialog extends AlertDialog {
    private InterfaceListener listener;

    public PrivacyDialog(Context context) {
        this(context, "");
    }

    public PrivacyDialog(Context context, String tip) {
        super(context);
        setCancelable(false);
        setTitle("用户协议和隐私政策");
        setMessage(TextUtils.isEmpty(tip) ? "欢迎使用！我们依据相关法律法规制定了《用户协议》和《隐私政策》，请您在使用前仔细阅读并充分理解。点击“同意”即表示您已阅读并同意上述协议。" : tip);
        setButton(BUTTON_POSITIVE, "同意", (d, w) -> listener.onSubmitClick());
        setButton(BUTTON_NEGATIVE, "不同意", (d, w) -> listener.onCancelClick());
    }

    public void setInterfaceListener(InterfaceListener listener) {
        this.listener = listener;
    }

    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
    }
}
