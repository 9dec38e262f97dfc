/*
 * Runs the password-reset screen, where the user enters a phone number, an SMS code and a new
 * password twice. Tapping the send-code text checks the phone number, shows a graphic verification
 * dialog when the app config supplies its URL, and then passes a JSON request to ResetPwdModel.
 * The activity hands itself to ResetPwdModel as both view contracts it implements. A successful
 * send callback posts a message to MyHandler, which starts a 60-second countdown on the send text.
 * The confirm button checks every field with getStatus and sends the phone, hashed passwords and
 * code, and each result callback re-enables the button.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.view.GraphicVerificationCodeDialog;
import com.dorsanix.cloudbutler.utils.DesityUtil;
import com.dorsanix.union.R;
import com.dorsanix.union.model.ResetPwdModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends AppCompatActivity implements LoginContract.ResetPwdSendSmsCodeView, LoginContract.ResetPwdResponseView {
    private EditText edPhone;
    private EditText edPwd;
    private EditText edPwdAgain;
    private EditText edCode;
    private ResetPwdModel resetPwdModel;
    private Button btnConfim;
    private TextView sendText;
    private ImageView btnBack;
    /**
     * Message code that MyHandler acts on; it is sent only from onRegistSendSuccess.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x101; // 验证码发送成功,按钮禁用，进行计时响应码
    private static final int DELAY_MILLIS = 1000;
    private static final int COUNT_VERIFY_CODE = 60;
    /**
     * Seconds left in the resend countdown; only the handler sets or decrements it.
     */
    private int count_temp;
    public static final String CEXO = "cexo";
    private ImageView app_img;
    /**
     * Built during field initialisation, so the no-arg Handler constructor binds it to the looper
     * of the thread that creates the activity.
     */
    private MyHandler taskHandler = new MyHandler(ResetPwdActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portal theme must be set before super.onCreate and setContentView so the inflated
        // views pick it up.
        if (ProtalUtils.getInstance().isPortalApp()){
            setTheme(R.style.PortalMainTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        // Only non-portal builds get the transparent status bar; portal builds rely on the theme
        // set above.
        if (!ProtalUtils.getInstance().isPortalApp()){
            //将状态栏变成透明
            StatusBarUtil.setTransparentForWindow(this);
        }
        edPhone = findViewById(R.id.username_resetpwd);
        edPwd = findViewById(R.id.password_resetpwd);
        edPwdAgain = findViewById(R.id.password_resetpwd_again);
        edCode = findViewById(R.id.id_phone_code_resetpwd);
        sendText = findViewById(R.id.sendSms_resetpwd);
        btnBack = findViewById(R.id.id_resetpwd_back);
        btnBack.setOnClickListener(v -> finish());
        resetPwdModel = new ResetPwdModel(ResetPwdActivity.this, ResetPwdActivity.this);
        // Checks the trimmed phone first: an empty number and a number that fails
        // StringUtils.isMobileNO each show their own toast and stop the send.
        sendText.setOnClickListener(v -> {
            String phoneStr = edPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
                return;
            }

            if (!TextUtils.isEmpty(phoneStr) && !StringUtils.isMobileNO(phoneStr)) {
                ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
                return;
            }
            // An empty GRAPHIC_VERIFICATION_CODE_URL in the app config skips the dialog and sends
            // straight away.
            boolean needShow = !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL);
            if (!needShow) {//配置地址为空的时候,不显示图形验证码弹窗
                // An empty smsSign makes doSendSms leave the smsSign key out of the request.
                doSendSms("", phoneStr);
            } else {//显示图形验证码弹窗
                // The dialog only calls back on OK, so the SMS is sent once the user has entered
                // the graphic code.
                GraphicVerificationCodeDialog graphicVerificationCodeDialog = GraphicVerificationCodeDialog.newInstance(new GraphicVerificationCodeDialog.onVerificationClick() {
                    @Override
                    public void onVerificationOkClick(String verificationCode) {
                        doSendSms(verificationCode, phoneStr);
                    }
                }, "retrievepassword");
                graphicVerificationCodeDialog.show(ResetPwdActivity.this.getSupportFragmentManager(), "ResetPwdActivity-GraphicVerificationCodeDialog");
            }
        });
        btnConfim = findViewById(R.id.id_resetpwd_confim);
        btnConfim.setOnClickListener(view -> {
            hideSoftKeyboard(ResetPwdActivity.this);
            // getStatus shows its own toast on failure, so nothing more is needed here before
            // returning.
            if (!getStatus()) {
                return;
            }
            // Disabled until onRegistloginSuccess or onRegistloginFaile re-enables it, so repeated
            // taps cannot submit twice while a request is pending.
            btnConfim.setEnabled(false);
            // The phone field also serves as the account user name.
            String userName = edPhone.getText().toString();
            String newPwd = edPwd.getText().toString();
            String newPwdCon = edPwdAgain.getText().toString();
            String phoneCode = edCode.getText().toString();
            try {
                JSONObject json = new JSONObject();
                json.put("userName", userName.trim());
                // Both password fields are trimmed and hashed with HeaderUtils.md5, so the raw
                // password text is never put into the JSON.
                json.put("pwd", HeaderUtils.md5(newPwd.trim()));
                json.put("newPwdCon", HeaderUtils.md5(newPwdCon.trim()));
                json.put("phoneCode", phoneCode.trim());
                resetPwdModel.loginRegistForget(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON building failed, so no request went out and no callback will come;
                // re-enable here or the button would stay dead.
                btnConfim.setEnabled(true);
            }
        });

        if (ProtalUtils.getInstance().isPortalApp()) {
            app_img = findViewById(R.id.app_img);
            // The product image is loaded only when the portal bean exists; otherwise app_img
            // keeps its layout default.
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (portalH5ToAppBean != null) {
                Glide.with(this).load(portalH5ToAppBean.getArgs().getProductImage()).into(app_img);
            }
        }

    }
    /**
     * 隐藏软件盘
     *
     * @param activity Activity
     */
    public void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus; otherwise it hides the keyboard for the focused
        // view's window and then clears its focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }
    /**
     * 发送短信
     *
     * @param smsSign
     * @param phoneStr
     */
    final void doSendSms(String smsSign, String phoneStr) {
        try {
            // Disabled before the request so the code cannot be requested twice; onRegistSendFaile
            // or a JSON failure re-enables it, while on success the countdown re-enables it.
            sendText.setEnabled(false);
            JSONObject json = new JSONObject();
            json.put("phone", phoneStr);
            json.put("terminalType", "DorsanixPortal_Client_Android");
            json.put("productId", "20");
            // smsSign is added only when a graphic code was entered.
            if (!TextUtils.isEmpty(smsSign)) {
                json.put("smsSign", smsSign);
            }
            resetPwdModel.sendSmsRegistForget(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            sendText.setEnabled(true);
        }
    }
    /**
     * 效验数据是否合法
     *
     * @return
     */
    private boolean getStatus() {
        // Checks run in order and the first failure shows its toast and returns false: phone
        // empty, phone format, password empty, password strength, repeat empty, mismatch, code
        // empty.
        boolean status = false;
        String phoneStr = edPhone.getText().toString().trim();
        String pwdStr = edPwd.getText().toString().trim();
        String pwdAgain = edPwdAgain.getText().toString().trim();
        String codeStr = edCode.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
            return status;
        }

        if (!TextUtils.isEmpty(phoneStr) && !StringUtils.isMobileNO(phoneStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
            return status;
        }

        if (TextUtils.isEmpty(pwdStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));
            return status;
        }
        if (!StringUtils.isStrongPasswd(pwdStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.txt_strong_pwd_error));
            return status;
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));
            return status;
        }

        // The comparison uses trimmed values, matching the trimmed strings the confirm button
        // hashes.
        if (!pwdAgain.equals(pwdStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_match));
            return status;
        }
        if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_code_not_null));
            return status;
        }
        status = true;
        return status;

    }

    @Override
    public void onRegistSendSuccess(SendSmsBean sendSmsBean) {
        ToastUtils.showCustomToast(getResources().getString(R.string.page_register_send_verify_success),true);
        // Keeps the send text disabled and greyed; the countdown started by the message below
        // restores it.
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }


    @Override
    public void onRegistSendFaile(String message) {
        ToastUtils.showCustomToast(message);
        // Restores the send text so the user can retry after a failed send.
        sendText.setEnabled(true);
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onRegistloginSuccess(LoginSmsBean loginBean) {
        // Shows the server's result message and closes the screen.
        btnConfim.setEnabled(true);
        ToastUtils.showCustomToast(loginBean.getServiceResult().getMsg());
        finish();
    }

    @Override
    public void onRegistloginFaile(String message) {
        ToastUtils.showCustomToast(message);
        btnConfim.setEnabled(true);
    }

    //处理线程 以及刷新UI 禁用验证码发送按钮 进行计时响应
    static final class MyHandler extends Handler {
        /**
         * Holds the activity weakly so queued messages do not keep a destroyed activity reachable.
         */
        WeakReference<ResetPwdActivity> resetPwdActivityWeakReference;

        MyHandler(ResetPwdActivity resetPwdActivity) {
            resetPwdActivityWeakReference = new WeakReference<>(resetPwdActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ResetPwdActivity activity = resetPwdActivityWeakReference.get();
            // Skips the work when the activity has been collected or is finishing, since its views
            // would no longer be shown.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case VERIFY_BUTTON_STATE_CHANGE:
                        //发送验证码的时候
                        try {
                            // Moving focus to the code field and opening the keyboard is best
                            // effort; any exception is only logged so the countdown still starts.
                            activity.edCode.requestFocus();

                            DesityUtil.openKeyBoard(activity, activity.edCode);
                        } catch (Exception e) {
                            Log.e(CEXO, "LoginActivity.VERIFY_BUTTON_STATE_CHANGE error:" + e.getMessage());
                        }
                        //启动全局倒计时
                        DorsanixCloudApplication.getCountTimer().start();
                        String phoneNum = activity.edPhone.getText().toString();
                        //记录当前手机的倒计时开始时间
                        DorsanixCloudApplication.getCountTimer().storeStartTime(phoneNum, System.currentTimeMillis());
                        // Trace: the first run, 1 s later, shows 60 and leaves 59; the sixtieth
                        // run shows 1 and leaves 0, and the sixty-first, about 61 s after the
                        // message, re-enables the button and restores its prompt.
                        activity.count_temp = COUNT_VERIFY_CODE;
                        //定时任务 计时更改倒计时文字
                        activity.taskHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.count_temp == 0) {
                                    //验证码发送按钮重新初始化
                                    activity.sendText.setEnabled(true);
                                    activity.sendText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                    activity.sendText.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                    return;
                                }
                                activity.sendText.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                activity.count_temp--;
                                // The runnable reposts itself every DELAY_MILLIS until the count
                                // reaches zero, which ends the chain.
                                activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                            }
                        }, DELAY_MILLIS);
                        break;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskHandler != null) {
            // Removes the pending countdown runnable and any queued messages, so they stop
            // updating views of a destroyed activity.
            taskHandler.removeCallbacksAndMessages(null);
        }
    }
}
