/*
 * Runs the sign-up screen: phone, password, SMS code and a consent checkbox. The send button
 * checks consent, validates the phone, and optionally gets a graphic-verification sign before
 * doSendSms asks RegistModel for a code. A successful send starts a 60-second countdown through
 * MyHandler. The confirm button validates every field in getStatus, then submits a JSON body whose
 * password is MD5-hashed. RegistModel reports back through the two view interfaces, whose
 * callbacks re-enable buttons and route on the returned token. The privacy dialog, once accepted,
 * ticks the box and replays whichever button was pressed.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.view.GraphicVerificationCodeDialog;
import com.dorsanix.cloudbutler.utils.DesityUtil;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.union.R;
import com.dorsanix.union.model.RegistModel;
import com.dorsanix.union.view.view.PrivacyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements LoginContract.RegistSendSmsCodeView, LoginContract.RegistResponseView {

    private EditText edPhone, edPwd, edCode;
    private TextView sendText;
    private CheckBox cbBtnAgree;
    private Button btnConfim;
    private RegistModel registModel;
    /**
     * Read from the launching intent with a default of 0. Only the value 4 makes this screen log
     * the user in itself; any other value hands the token back to the caller.
     */
    private int wxband;
    public static final String CEXO = "cexo";
    private PrivacyDialog privacyDialog;

    private static final String KEY_APP_MSG = "appMsg";
    private ImageView app_img;
    private TextView agree_app_name;
    /**
     * Used both as the portal product type to compare against and as the log entry's fromType.
     */
    private static final String TWO = "2";
    private static final String KEY_LOGIN = "login";
    /**
     * Tells showPrivacyDialog which button to replay after consent: the SMS send or the confirm
     * button.
     */
    private static final int LOGIN_TYPE_SMS = 1;
    private static final int LOGIN_TYPE_PWD = 2;
    private static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portal theme is applied before super.onCreate and setContentView so that the layout
        // inflates with it.
        if(ProtalUtils.getInstance().isPortalApp()){
            setTheme(R.style.PortalMainTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        if(!ProtalUtils.getInstance().isPortalApp()){
            StatusBarUtil.setTransparentForWindow(this);
        }
        wxband = getIntent().getIntExtra("wxband", 0);
        findViewById(R.id.id_tv_user_xieyi_regist).setOnClickListener(v -> {
            Intent intent = new Intent(RegisterActivity.this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, LoginActivity.getUserAgreement());
            startActivity(intent);
        });
        findViewById(R.id.id_tv_user_yinsi_regist).setOnClickListener(v -> {
            Intent intent = new Intent(RegisterActivity.this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, LoginActivity.getPrivacyPolicy());
            startActivity(intent);
        });
        // In portal mode, the product image and name come from the portal bean. The views are
        // null-checked because the layout may not contain them.
        if(ProtalUtils.getInstance().isPortalApp()){
            app_img = findViewById(R.id.app_img);
            agree_app_name = findViewById(R.id.agree_app_name);
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if(portalH5ToAppBean!=null){
                if(app_img!=null)
                    Glide.with(this).load(portalH5ToAppBean.getArgs().getProductImage()).into(app_img);
                if(agree_app_name!=null)
                    agree_app_name.setText("同意"+portalH5ToAppBean.getArgs().getProductName()+"的");
            }
        }
        edPhone = findViewById(R.id.username_regist);
        edPwd = findViewById(R.id.password_regist);
        edCode = findViewById(R.id.id_phone_code_regist);
        sendText = findViewById(R.id.sendSms_regist);
        ImageView btnBack = findViewById(R.id.id_regist_back);
        cbBtnAgree = findViewById(R.id.id_regist_check_btn);
        btnBack.setOnClickListener(v -> finish());

        registModel = new RegistModel(RegisterActivity.this, RegisterActivity.this);
        // Consent is checked first. Without it, the privacy dialog opens, and accepting it clicks
        // this button again.
        sendText.setOnClickListener(v -> {
            if (!cbBtnAgree.isChecked()) {
                showPrivacyDialog(LOGIN_TYPE_SMS);
            } else {
                String phone = edPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
                    return;
                }
                if (!TextUtils.isEmpty(phone)) {
                    if (!StringUtils.isMobileNO(phone)) {
                        ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
                        return;
                    }
                }
                // With no graphic-verification URL configured, the code is requested with no sign.
                // Otherwise the dialog for the "signup" scene supplies the sign, which is passed
                // through to doSendSms.
                if (TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL)) {
                    doSendSms("", phone);
                } else {//图形验证码
                    GraphicVerificationCodeDialog.newInstance(smsSign -> {
                        doSendSms(smsSign, phone);
                    }, "signup").show(getSupportFragmentManager(), "RegisterActivity-GraphicVerificationCodeDialog");
                }
            }
        });

        btnConfim = findViewById(R.id.id_regist_confim);
        // Hides the keyboard, then validates. The button is disabled to block repeat submits until
        // a callback or a JSON error re-enables it.
        btnConfim.setOnClickListener(v -> {
            hideSoftKeyboard(RegisterActivity.this);
            if (getStatus()) {
                btnConfim.setEnabled(false);
                String phone = edPhone.getText().toString();
                String pwd = edPwd.getText().toString();
                String code = edCode.getText().toString();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The phone number serves as both the account name and the cellphone.
                    jsonObject.put("name", phone.trim());
                    jsonObject.put("isNeedToken", true);
                    jsonObject.put("cellphone", phone.trim());
                    jsonObject.put("humanType", "4c07e9e6601d464297b44e023f4f11f8");
                    jsonObject.put("isAuto", 1);
                    jsonObject.put("type", 1);
                    jsonObject.put("source", "20");
                    // Only the MD5 hash of the trimmed password is sent.
                    jsonObject.put("password", HeaderUtils.md5(pwd.trim()));
                    jsonObject.put("smsCode", code.trim());
                    registModel.loginRegist(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfim.setEnabled(true);
                }

            }
        });

    }

    /**
     * Disables the send button for the duration of the request; onRegistSendFaile or a JSON error
     * turns it back on. PRODUCT_ID fills both product fields, and smsSign is only added when the
     * graphic check produced one.
     */
    final void doSendSms(String smsSign, String phone) {
        try {
            sendText.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("manageProductId", DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
            jsonObject.put("productId", DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
            if (!TextUtils.isEmpty(smsSign)) {
                jsonObject.put("smsSign", smsSign);
            }
            registModel.sendSmsRegist(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            sendText.setEnabled(true);
        }
    }


    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false.
     * Consent comes last, so the dialog only appears once every field is valid. Accepting it
     * replays the confirm click, which runs these checks again.
     */
    private boolean getStatus() {
        String phone = edPhone.getText().toString().trim();
        String pwd = edPwd.getText().toString().trim();
        String code = edCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
            return false;
        }
        if (!TextUtils.isEmpty(phone)) {
            if (!StringUtils.isMobileNO(phone)) {
                ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
                return false;
            }
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));
            return false;
        }
        if (!StringUtils.isStrongPasswd(pwd)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.txt_strong_pwd_error));
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_code_not_null));
            return false;
        }
        if (!cbBtnAgree.isChecked()) {
            showPrivacyDialog(LOGIN_TYPE_PWD);
            return false;
        }
        return true;
    }

    /**
     * Dismisses any dialog already showing, so at most one is open. Cancelling leaves the box
     * unchecked and does nothing else.
     */
    private void showPrivacyDialog(int loginType) {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                // The box must be checked before performClick, or the replayed click would open
                // the dialog again.
                cbBtnAgree.setChecked(true);
                switch (loginType) {
                    case LOGIN_TYPE_SMS:
                        sendText.performClick();
                        break;
                    case LOGIN_TYPE_PWD:
                        btnConfim.performClick();
                        break;
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    @Override
    public void onRegistSendSuccess(SendSmsBean sendSmsBean) {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }

    @Override
    public void onRegistSendFaile(String error) {
        // When the device reports a network error, a generic network message replaces the server's
        // error text.
        ToastUtils.showCustomToast(NetWorkInfoUtils.isNetWorkError(this) ? getString(R.string.net_error3) : error);
        sendText.setEnabled(true);
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onRegistloginSuccess(RegisterSmsBean registerSmsBean) {
        btnConfim.setEnabled(true);

        if (registerSmsBean == null) return;
        if (registerSmsBean.getServiceResult() == null) return;
        if (TextUtils.isEmpty(registerSmsBean.getServiceResult().getToken())) {
            if (!TextUtils.isEmpty(registerSmsBean.getErrorMsg())) {
                ToastUtils.showCustomToast(registerSmsBean.getErrorMsg());
            } else {
                showErrorToast();
            }
            return;
        }
        // In portal mode, the token is saved for the products and each cached H5 entry for this
        // product is cleared. The cache list lives as a JSON array under "h5Cache-<productId>",
        // and each entry is cleared by "<productId>-<url>".
        if (wxband == 4) {
            if(ProtalUtils.getInstance().isPortalApp()){
                ProtalUtils.getInstance().saveTokenForKindsOfProducts(registerSmsBean.getServiceResult().getToken());
                PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
                if(portalH5ToAppBean!=null&&portalH5ToAppBean.getArgs()!=null){
                    String productId = portalH5ToAppBean.getArgs().getId();
                    JSONArray jsonArray = JSONArray.parseArray((String) SpUtils.get("h5Cache-" + productId, ""));//轻应用本地缓存
                    if (jsonArray != null && jsonArray.size() > 0) {
                        List<String> cacheList = jsonArray.toJavaList(String.class);
                        for (String cacheUrl : cacheList) {
                            SpUtils.clearH5Cache(productId + "-" + cacheUrl, false);
                        }
                    }
                }

                if(portalH5ToAppBean!=null){
                    // For product type "2", usingOnlineUrl 1 opens WebAppActivity and 0 opens
                    // LoadingActivity with the login flag. Any other value, or any other product
                    // type, launches nothing before finishing.
                    if(TWO.equals(portalH5ToAppBean.getArgs().getProductType())){
                        if(portalH5ToAppBean.getArgs().getUsingOnlineUrl()==1){
                            Intent intent = new Intent(this, WebAppActivity.class);
                            intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                            startActivity(intent);
                        }else if(portalH5ToAppBean.getArgs().getUsingOnlineUrl()==0){
                            Intent intent = new Intent(this, LoadingActivity.class);
                            intent.putExtra(KEY_LOGIN, true);
                            intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                            startActivity(intent);
                        }
                    }
                }else{
                    Intent intent = new Intent(this, LoadingActivity.class);
                    intent.putExtra(KEY_LOGIN, true);
                    startActivity(intent);
                }
                finish();
            }else{
            // Outside portal mode, the token and the current time are stored and the H5 cache is
            // cleared. LoadingActivity then starts in a fresh task that replaces the existing back
            // stack.
            SpUtils.put("token", registerSmsBean.getServiceResult().getToken());
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            SpUtils.clearH5Cache();
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            }
        } else {
            // Returns the token to the caller under "tokenr" with result code 20.
            Intent intent = new Intent();
            intent.putExtra("tokenr", registerSmsBean.getServiceResult().getToken());
            RegisterActivity.this.setResult(20, intent);
        }
        // Every path that reaches here with a token records a "register" report entry in the local
        // log table before finishing.
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType(TWO);
        String reportData = Utils.setReportDataApp("register", registerSmsBean.getServiceResult().getToken(), new ArrayList<>());
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(reportData);
        LogUtils.getInstance().insert(logEntity);

        RegisterActivity.this.finish();
    }

    private void showErrorToast() {
        ToastUtils.showCustomToast(getString(R.string.error_tips));
    }

    @Override
    public void onRegistloginFaile(String error) {
        ToastUtils.showCustomToast(NetWorkInfoUtils.isNetWorkError(this) ? getString(R.string.net_error3) : error);
        btnConfim.setEnabled(true);
    }

    /**
     * Clears pending countdown runnables and messages so they cannot touch views after
     * destruction, and dismisses the dialog so its window is not left attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x101;
    /**
     * With a 1000 ms delay, this gives sixty one-second ticks.
     */
    private static final int COUNT_VERIFY_CODE = 60;//最大验证时长
    private static final int DELAY_MILLIS = 1000;
    /**
     * Seconds left in the countdown shown on the send button.
     */
    private int count_temp;
    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep a destroyed
     * activity alive.
     */
    private final MyHandler taskHandler = new MyHandler(this);

    static final class MyHandler extends Handler {
        WeakReference<RegisterActivity> registerActivityWeakReference;

        MyHandler(RegisterActivity registerActivity) {
            registerActivityWeakReference = new WeakReference<>(registerActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            RegisterActivity registerActivity = registerActivityWeakReference.get();
            // Drops the message if the activity has been collected or is finishing.
            if (registerActivity == null || registerActivity.isFinishing()) {
                return;
            }

            // Focuses the code field and opens the keyboard, logging any failure rather than
            // aborting. It then starts the app-wide count timer and stores the start time for the
            // entered phone number.
            if (msg.what == VERIFY_BUTTON_STATE_CHANGE) {
                try {
                    registerActivity.edCode.requestFocus();
                    DesityUtil.openKeyBoard(registerActivity, registerActivity.edCode);
                } catch (Exception e) {
                    Log.e(CEXO, "LoginActivity.VERIFY_BUTTON_STATE_CHANGE error:" + e.getMessage());
                }
                DorsanixCloudApplication.getCountTimer().start();
                DorsanixCloudApplication.getCountTimer().storeStartTime(registerActivity.edPhone.getText().toString(), System.currentTimeMillis());
                registerActivity.count_temp = COUNT_VERIFY_CODE;
                // The runnable reposts itself on the same handler, so onDestroy's
                // removeCallbacksAndMessages cancels it. Trace: count_temp 60 shows "60", then
                // counts down to "1". On the 61st tick the value is 0, and the button is
                // re-enabled with its prompt text.
                registerActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (registerActivity.count_temp == 0) {
                            registerActivity.sendText.setEnabled(true);
                            registerActivity.sendText.setTextColor(registerActivity.getResources().getColor(R.color.colorPrimary));
                            registerActivity.sendText.setText(registerActivity.getResources().getString(R.string.page_register_verify_button_prompt));
                        } else {
                            registerActivity.sendText.setText(registerActivity.count_temp + registerActivity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                            registerActivity.count_temp--;
                            registerActivity.taskHandler.postDelayed(this, DELAY_MILLIS);
                        }
                    }
                }, DELAY_MILLIS);
            }
        }
    }

    /**
     * Acts only when some view has focus. It hides the keyboard using that view's window token,
     * then clears the focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

}
