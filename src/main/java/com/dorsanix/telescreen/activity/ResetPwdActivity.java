/*
 * Password reset screen: the user enters a phone number, a new password twice and an SMS code. The
 * send button checks the phone number and may first show a graphic verification dialog. doSendSms
 * then submits the request through ResetPwdModel. A successful send starts a one-second countdown
 * driven by MyHandler, which keeps the send button disabled until the countdown ends. The confirm
 * button checks all fields in getStatus, disables itself, and submits the phone number, the
 * MD5-hashed passwords and the code. The model is built with this activity as both response views.
 * The success and failure callbacks turn the disabled buttons back on and choose the toast text.
 */
package com.dorsanix.telescreen.activity;

import android.app.Activity;
import android.content.Context;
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

import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.view.GraphicVerificationCodeDialog;
import com.dorsanix.cloudbutler.utils.DesityUtil;
import com.dorsanix.union.R;
import com.dorsanix.union.model.ResetPwdModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */

public class ResetPwdActivity extends AppCompatActivity implements LoginContract.ResetPwdSendSmsCodeView, LoginContract.ResetPwdResponseView {
    /**
     * Log tag for the graphic verification failure and for countdown setup errors.
     */
    public static final String CEXO = "devtag";
    private EditText edPhone;
    private EditText edPwd;
    private EditText edPwdAgain;
    private EditText edCode;
    private TextView sendText;
    private Button btnConfirm;
    private ResetPwdModel model;
    private ImageView btnBack;
    /**
     * Countdown length in ticks of DELAY_MILLIS. Starting from 60, the button shows 60 down to 1,
     * one second apart. It is enabled again on the tick after the one that shows 1, about 61
     * seconds after the send succeeded.
     */
    private static final int COUNT_VERIFY_CODE = 60;
    /**
     * Only the countdown runnable in MyHandler changes this value, and it runs on the main thread.
     */
    private int count_temp;//记录倒计时时间
    /**
     * The handler is created while the activity is constructed on the main thread, so the
     * no-argument Handler constructor binds it to the main looper.
     */
    private MyHandler taskHandler = new MyHandler(this);
    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x0101;
    private static final int DELAY_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        StatusBarUtil.setTransparentForWindow(this);
        //获取焦点
        edPhone = findViewById(R.id.username_resetpwd);
        // In TV mode the phone field takes focus and the back button gives it up, so
        // remote-control navigation starts at the first input.
        if(DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){
            edPhone.requestFocus();
            edPhone.requestFocusFromTouch();
        }
        edPwd = findViewById(R.id.password_resetpwd);
        edPwdAgain = findViewById(R.id.password_resetpwd_again);
        edCode = findViewById(R.id.id_phone_code_resetpwd);
        sendText = findViewById(R.id.sendSms_resetpwd);

//  取消默认选中
        btnBack = findViewById(R.id.id_resetpwd_back);
        if(DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){
            btnBack.clearFocus();
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The activity is passed both as the context and as the listener for the send and reset
        // responses.
        model = new ResetPwdModel(ResetPwdActivity.this, this);

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.判断电话号码是否输入
                String phone = edPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showCustomToast(ResetPwdActivity.this.getResources().getString(R.string.page_login_phone_not_null));//请输入手机号码
                    return;
                }
                if (!TextUtils.isEmpty(phone)&&!StringUtils.isMobileNO(phone)) {//手机号码是否正确
                    ToastUtils.showCustomToast(ResetPwdActivity.this.getResources().getString(R.string.phone_number_error));
                    return;
                }
                // The graphic check runs only when a verification URL is configured and the app is
                // not in TV mode. On success its sign is passed to doSendSms. On failure the error
                // is only logged and no SMS is sent. The button is still enabled, so the user can
                // try again.
                if(!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL)
                        &&!DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){
                    GraphicVerificationCodeDialog.newInstance((new GraphicVerificationCodeDialog.OnGraphicVerifiedCallBack() {
                        @Override
                        public void graphicVerifiedSuccess(String smsSign) {
                            doSendSms(smsSign,phone);
                        }

                        @Override
                        public void graphicVerifiedFailed(String errorMsg) {
                            Log.e(CEXO,"ResetPwdActivity-GraphicVerificationCodeDialog failed:" + errorMsg);
                        }
                    }),"retrievepassword").show(getSupportFragmentManager(),"ResetPwdActivity-GraphicVerificationCodeDialog");
                    return;
                }
                // Without the graphic check, the sign is empty and doSendSms leaves the smsSign
                // field out of the request.
                doSendSms("",phone);
            }
        });


        btnConfirm = findViewById(R.id.id_resetpwd_confim);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//  隐藏软键盘
                hideSoftKeyboard(ResetPwdActivity.this);

                // Validation runs after the keyboard is hidden, so the keyboard also closes when a
                // field is rejected.
                if (!getStatus()) return;

                //点击一次，只允许重置一次,防止误操作
                btnConfirm.setEnabled(false);

                String userName = edPhone.getText().toString();//电话
                String password = edPwd.getText().toString();//密码
                String password_again = edPwdAgain.getText().toString();//确认密码
                String code = edCode.getText().toString();//验证码

                JSONObject object = new JSONObject();
                try {
                    object.put("userName", userName.trim());//电话
                    // Both passwords are trimmed and then MD5-hashed with HeaderUtils. The request
                    // carries only the hashes.
                    object.put("pwd", HeaderUtils.md5(password.trim()));//密码
                    object.put("newPwdCon", HeaderUtils.md5(password_again.trim()));//确认密码
                    object.put("phoneCode", code.trim());//验证码
                    model.loginRegistForget(object.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfirm.setEnabled(true);
                }

            }
        });

    }
    /*隐藏软键盘*/
    public void hideSoftKeyboard(Activity act) {
        // Does nothing when no view has focus. Otherwise it hides the keyboard by toggling and by
        // hiding from the window, then clears focus so the field does not reopen it.
        View view = act.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /**执行发送
     *
     * @param smsSign 短信签名
     * @param phone 手机
     */
    private void doSendSms(String smsSign,String phone){
        try {
            // The send button is disabled before the request so repeated taps cannot send twice.
            // It is enabled again only by a JSONException, by onRegistSendFaile, or when the
            // countdown ends.
            sendText.setEnabled(false);
            JSONObject object = new JSONObject();
            object.put("phone", phone);
            object.put("terminalType", "DorsanixPortal_Client_Android");
            object.put("productId", "20");
            // smsSign is added only when the graphic check supplied one.
            if(!TextUtils.isEmpty(smsSign)){
                object.put("smsSign", smsSign);
            }
            model.sendSmsRegistForget(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            sendText.setEnabled(true);
        }
    }

    //判断是否有内容
    private boolean getStatus() {
        // The checks run in a fixed order and only the first failure is shown: empty phone, empty
        // password, weak password, empty confirmation, mismatch, empty code, phone format. For
        // example, an empty code with a malformed phone shows the code message. Values are
        // compared after trimming, so "abc1 " and "abc1" count as equal.
        String userName = edPhone.getText().toString().trim();//电话
        String password = edPwd.getText().toString().trim();//密码
        String password_again = edPwdAgain.getText().toString().trim();//确认密码
        String code = edCode.getText().toString().trim();//验证码
        if (TextUtils.isEmpty(userName)) {//手机号是否为空
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));//请输入手机号码
            return false;
        }

        if (TextUtils.isEmpty(password)) {//密码是否为空
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));//密码不能为空
            return false;
        }
        if(!StringUtils.isStrongPasswd(password)){
            ToastUtils.showCustomToast(getResources().getString(R.string.txt_strong_pwd_error));
            return false;
        }
        if (TextUtils.isEmpty(password_again)) {//确认密码是否为空
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));
            return false;
        }

        if (!password_again.equals(password)) {//新密码与确认已存在的密码是否一致
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_match));
            return false;
        }

        if (TextUtils.isEmpty(code)) {//验证码是否为空
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_code_not_null));
            return false;
        }
        if (!TextUtils.isEmpty(userName)&&!StringUtils.isMobileNO(userName)) {//手机号码是否正确
            ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
            return false;
        }
        return true;
    }

    @Override
    public void onRegistSendSuccess(SendSmsBean bean) {
        ToastUtils.showCustomToast(getResources().getString(R.string.page_register_send_verify_success), true);//验证码已发送
        //在禁用一次,防止误操作
        sendText.setEnabled(false);//把按钮置成禁用,防止重复点击
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);

    }

    @Override
    public void onRegistSendFaile(String errorMsg) {
        // When NetWorkInfoUtils reports a network error, the generic network message replaces the
        // server's message.
        ToastUtils.showCustomToast(NetWorkInfoUtils.isNetWorkError(this)?getString(R.string.net_error3):errorMsg);//验证码发送失败
        sendText.setEnabled(true);//发送失败后将按钮的状态置为可用
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onRegistloginSuccess(LoginSmsBean bean) {
        //激活按钮
        btnConfirm.setEnabled(true);
        // bean.getServiceResult() is used without a null check.
        ToastUtils.showCustomToast(bean.getServiceResult().getMsg(), true);
        finish();
    }

    @Override
    public void onRegistloginFaile(String errorMsg) {
        ToastUtils.showCustomToast(NetWorkInfoUtils.isNetWorkError(this)?getString(R.string.net_error3):errorMsg);//重置失败
        btnConfirm.setEnabled(true);
    }

    /**
     * The handler is static and holds the activity through a WeakReference. Queued messages
     * therefore do not keep a closed activity alive, and messages that arrive after the activity
     * is gone or finishing are dropped.
     */
    static final class MyHandler extends Handler {
        WeakReference<ResetPwdActivity> resetPwdActivityWeakReference;

        MyHandler(ResetPwdActivity activity) {
            resetPwdActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ResetPwdActivity activity = resetPwdActivityWeakReference.get();
            if(activity==null||activity.isFinishing()){
                return;
            }
            switch (msg.what) {
                //验证码被发送
                case VERIFY_BUTTON_STATE_CHANGE:
                    try {
                        // Focusing the code field and opening the keyboard are wrapped so that an
                        // error here is logged and the countdown still starts.
                        activity.edCode.requestFocus();
                        DesityUtil.openKeyBoard(activity,activity.edCode);
                    }catch (Exception e){
                        Log.e(CEXO,"LoginActivity."+"VERIFY_BUTTON_STATE_CHANGE"+" error:"+e.getMessage());
                    }
                    // The application-wide timer also starts, and the start time is stored under
                    // the phone number as typed. This state outlives this screen.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(
                            activity.edPhone.getText().toString(),
                            System.currentTimeMillis());
                    activity.count_temp = COUNT_VERIFY_CODE;
                    // The runnable reposts itself every DELAY_MILLIS while count_temp is above
                    // zero. It stops reposting once count_temp reaches 0 and restores the button's
                    // text, color and enabled state.
                    activity.taskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.count_temp == 0) {
                                //倒计时结束 将验证码按钮置为可用状态
                                activity.sendText.setEnabled(true);
                                activity.sendText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                activity.sendText.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                            } else {
                                activity.sendText.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                activity.count_temp--;
                                activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                            }
                        }
                    }, DELAY_MILLIS);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all queued messages and callbacks, including the self-reposting countdown
        // runnable, so nothing updates the views after the activity is destroyed.
        if( null != taskHandler ) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置布局
     *
     * @return int
     */
    protected int getLayoutResID() {
        return R.layout.activity_reset_pwd;
    }

}
