package com.dorsanix.client.component.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user the password is too weak; the button runs the caller's action (open the reset page).
 */
public class ResetPwdDialog extends DialogFragment {
    private Runnable onReset;

    public static ResetPwdDialog newInstance(Runnable onReset) {
        ResetPwdDialog dialog = new ResetPwdDialog();
        dialog.onReset = onReset;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("您的密码过于简单，为了账号安全，请修改密码后再登录")
                .setPositiveButton("去修改", (d, w) -> onReset.run())
                .setNegativeButton("取消", null)
                .create();
    }
}
