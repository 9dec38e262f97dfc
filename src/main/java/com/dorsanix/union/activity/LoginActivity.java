/*
 * Runs the sign-in screen. Users can sign in with a phone number plus an SMS code, a phone number
 * plus a password, WeChat, WeCom, the JVerification one-tap carrier flow, or as a guest. Each path
 * builds a JSON body with fixed terminalType and productId fields and passes it to LoginPhoneModel
 * or YaoFaCaiModel, and the results come back through the contract callbacks implemented here.
 * Those callbacks validate the reply, open a reset-password dialog when the server flags a weak
 * password, and store the token, either per product through ProtalUtils in portal mode or in
 * SpUtils with a timestamp. They then move on through setIntent. The portal-app flag decides the
 * theme, the keys used for remembered credentials, the agreement URLs and the next screen.
 * MyHandler holds the activity weakly and drives the 60-second resend countdown on the SMS button.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.view.GraphicVerificationCodeDialog;
import com.dorsanix.client.component.view.ResetPwdDialog;
import com.dorsanix.cloudbutler.utils.DesityUtil;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.portal.bean.LocalDataAboutAPP;
import com.dorsanix.portal.httpservice.UrlHelper;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.R;
import com.dorsanix.union.bean.JuangLoginBean;
import com.dorsanix.union.contract.YaoFaCaiContract;
import com.dorsanix.union.model.LoginPhoneModel;
import com.dorsanix.union.model.YaoFaCaiModel;
import com.dorsanix.union.utils.UrlUtils;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：验证码、密码、微信、企业微信及一键登录
 */
public class LoginActivity extends AppCompatActivity implements LoginContract.LoginResponseView, LoginContract.SendSmsCodeView,
        View.OnClickListener,LoginContract.QyWxLoginResponseView, YaoFaCaiContract.YaoFaCaiLoginView {
    /**
     * MMKV缓存
     */
    private final MMKV mmkv = MMKV.defaultMMKV();
    /**
     * 是否是密码登录
     */
    private boolean isPwdLogin;
    /**
     * 用户输入账号
     */
    private EditText usernameEditText;
    /**
     * 用户输入验证码
     */
    private EditText pwdAndCode;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 发送验证码按钮
     */
    private TextView sendButton;
    /**
     * 登录控制
     */
    private LinearLayout loginProgress;
    /**
     * 数据页面
     */
    private RelativeLayout loginDataPage;
    /**
     * 判断是否同意协议
     */
    private CheckBox cbBtnAgree;
    /*微信api*/
    private IWXAPI api;
    /**
     * Sends the password, SMS-code, guest and WeCom requests and the SMS-code request; it is built
     * in onCreate with this activity passed as its first three arguments, and its answers arrive
     * at the login, SMS and WeCom callbacks below.
     */
    private LoginPhoneModel loginPhoneModel;
    /**
     * Sends the one-tap login token through loginJiGuang; this activity implements
     * YaoFaCaiLoginView, so onJgLoginSuccess and onJgLoginFatal receive the outcome.
     */
    private YaoFaCaiModel jiGuangLoginModel;
    /**
     * Seconds left on the resend countdown; set to 60 after a successful SMS send and lowered by
     * one each second by the runnable posted in MyHandler until it reaches 0 and the button is
     * re-enabled.
     */
    private int count_temp;
    /**
     * Clicks on both buttons go through onClick; the privacy dialog also replays their clicks
     * through performClick once the user agrees.
     */
    private ImageView btnUserWxLogin, btnQyWxLogin;
    private TextView checkPwd;
    private TextView btnWangjiPwd;
    /**
     * Row holding the remember-password checkbox; it is visible only in password mode, toggled by
     * the checkPwd listener.
     */
    private LinearLayout lay_remember_pwd;
    /**
     * When checked at login success, onloginSuccess stores the user name and password digest; when
     * unchecked, it overwrites the stored values with empty strings.
     */
    private CheckBox cb_remember_pwd;

    /**
     * Remembered password, stored by onloginSuccess as the value of pwdDigest, so it is already a
     * digest; this initializer reads the plain key, and onCreate replaces it with the per-product
     * value in portal mode when a product bean exists.
     */
    private String cachePassword = (String) SpUtils.get(KEY_PASSWORD, "");
    /**
     * Remembered user name, read only in onCreate; it stays null in portal mode without product
     * args, which the TextUtils.isEmpty checks treat as absent.
     */
    private String cacheUserName;

    private TextView tvTitle;

    private TextView tv_password_and_code;

    private Button loginJiguang;


    private TextView guestLogin;//游客登录
    /**
     * At most one privacy dialog is kept: showPrivacyDialog dismisses the previous one before
     * creating another, and onDestroy dismisses a showing one.
     */
    private PrivacyDialog privacyDialog;
    /**
     * WeCom API handle, created and registered in registerApp and unregistered in onDestroy;
     * qwxLogin sends its auth request through it.
     */
    private IWWAPI iwwapi;

    private static final String TAG = "LoginActivity";
    private static final String QIYE_SCHEMA_TEST = "YOUR_WW_TEST_SCHEMA";
    private static final int JIGUANG_LOGIN_TIME_OUT = 2005;        //超时错误码
    private static final int JIGUANG_LOGIN_SUCCESS = 6000;        //回调成功
    private static final int JIGUANG_LOGIN_CANCEL = 6002;        //点击取消
    private static final int JIGUANG_LOGIN_NO_NETWORK = 2016;        //当前环境不允许认证
    /**
     * Request code checked in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int REQUEST_CODE_999 = 999;
    /**
     * Request code used to start RegisterActivity; onActivityResult only takes a token when this
     * code comes back together with result code 20.
     */
    private static final int REQUEST_CODE_LOGIN = 300;
    /**
     * Message what sent by onSendSuccess; MyHandler answers it by showing a toast, focusing the
     * code field and starting the countdown.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 257;
    /**
     * Timeout in milliseconds for the one-tap authorization page, 15 seconds, applied in
     * jiguangLogin.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Log tag used by MyHandler when focusing the code field or opening the keyboard throws.
     */
    public static final String CEXO = "cexo";
    /**获取验证码的间隔*/
    private static final int COUNT_VERIFY_CODE = 60;
    /**延时一秒*/
    private static final int DELAY_MILLIS = 1000;
    /**
     * Intent extra key set to true whenever a successful login opens LoadingActivity.
     */
    private static final String LOGIN = "login";
    /**
     * Compared with getPackageName in onCreate; only that package gets the gradient-painted title.
     */
    private static final String IDCS_APPLICATION_ID = "com.dorsanix.intelligentcontrol";
    private static final String YUN_FU_APPLICATION_ID = "com.dorsanix.client";

    /**
     * Login type codes passed to showPrivacyDialog; after the user agrees, the code picks which
     * button's click is replayed, and only LOGIN_TYPE_PWD adds an extra tip to the dialog.
     */
    private static final int LOGIN_TYPE_SMS = 1;
    private static final int LOGIN_TYPE_PWD = 2;
    private static final int LOGIN_TYPE_WECHAT = 3;
    private static final int LOGIN_TYPE_QI_WECHAT = 4;

    private static final int LOGIN_TYPE_ON_KEY = 5;

    /**
     * Static, so it outlives this activity within the process; it is set only when the SDK init
     * callback reports 8000, after which later one-tap taps skip init and call jiguangLogin
     * directly.
     */
    private static boolean IS_INIT_JIGUANG;

    /**
     * Non-portal storage key for the session token; it is written together with KEY_CURTIMEMILLS,
     * which holds the save time in milliseconds as a string.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CURTIMEMILLS = "curTimeMillis";
    private static final String KEY_APP_MSG = "appMsg";
    /**
     * Handler bound to the thread that creates the activity; onDestroy removes all its callbacks
     * and messages, which also stops a running countdown.
     */
    private final MyHandler taskHandler = new MyHandler(this);
    private static final String LOGINING_HINT = "正在登录";
    /**
     * These keys serve both as SpUtils keys and as JSON field names in request bodies; in portal
     * mode the credential keys get an "_" plus product id suffix, for example product id "7" gives
     * "userName_7" and "password_7".
     */
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_TERMINAL_TYPE = "terminalType";
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_URL = "url";

    /**
     * Creates and registers both the WeCom and WeChat handles; onCreate calls this before any
     * click listener exists, so wxLogin can read api and qwxLogin can read iwwapi.
     */
    private void registerApp() {
        iwwapi = WWAPIFactory.createWWAPI(this);
        iwwapi.registerApp("YOUR_WW_SCHEMA");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iwwapi != null) {
            iwwapi.unregisterApp();
        }
        if (api != null) {
            api.unregisterApp();
        }
        // Cancels the application-wide count timer that the SMS-sent handler starts, so it does
        // not keep running after this screen is gone.
        DorsanixCloudApplication.getCountTimer().cancel();
        if (taskHandler != null){
            // Clears pending countdown runnables and messages so nothing updates this activity's
            // views after it is destroyed.
            taskHandler.removeCallbacksAndMessages(null);
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    /**
     * Sends a WeCom authorization request and handles the reply inline. errCode -1 shows a cancel
     * toast, 1 shows a failure toast, and 0 shows the progress overlay and exchanges the returned
     * code; any other errCode is ignored. The overlay only appears on success, so the cancel and
     * failure branches have nothing to hide.
     */
    private void qwxLogin(){
        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = "YOUR_WW_SCHEMA";
        req.agentId = "YOUR_WW_AGENT_ID";
        req.appId = "YOUR_WW_APP_ID";
        req.state = "DorsanixPortal";
        iwwapi.sendMessage(req,new IWWAPIEventHandler() {
            @Override
            public void onResp(BaseMessage baseMessage) {
                // Replies that are not auth responses are ignored.
                if (baseMessage instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp resp = (WWAuthMessage.Resp)baseMessage;

                    if(resp.errCode == -1){
                        ToastUtils.showCustomToast("登录取消");
                    }else if(resp.errCode == 1){
                        ToastUtils.showCustomToast("登录失败");
                    }else if(resp.errCode == 0){
                        // 获取Code，去服务器换取用户信息
                        visiLodin();
                        // getQyWxlogin drops a code it has already submitted, so a repeated reply
                        // carrying the same code produces only one request.
                        getQyWxlogin(resp.code);
                    }
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != REQUEST_CODE_999) {
            return;
        }

        // An empty grant array, which arrives when the request is interrupted, is treated like a
        // refusal; only the first permission's result is checked.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showCustomToast("您拒绝了权限申请");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        if (ProtalUtils.getInstance().isPortalApp()) {
            setTheme(R.style.PortalMainTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvTitle = findViewById(R.id.id_login_title);
        if (!ProtalUtils.getInstance().isPortalApp()) {
            StatusBarUtil.setTransparentForWindow(this);
        }
        // Runs early because, in portal mode, it copies product settings from the intent into the
        // shared app config and ProtalUtils, and later steps in this method read both.
        updatePortalView();
        cbBtnAgree = findViewById(R.id.id_login_check_btn);
        checkPwd = findViewById(R.id.id_login_setPwd);

        guestLogin = findViewById(R.id.tv_guest_login);
        // The guest button may be absent from the layout, hence the null check; its visibility
        // follows the isShowGuestLogin flag of the app config.
        if (guestLogin != null) {
            guestLogin.setVisibility(DorsanixCloudApplication.getAppConfigDataBean().isShowGuestLogin ? View.VISIBLE : View.GONE);
        }

        pwdAndCode = findViewById(R.id.password_and_code);

        loginPhoneModel = new LoginPhoneModel(this, this, this, null);
        jiGuangLoginModel = new YaoFaCaiModel(this);
        // Chooses where remembered credentials come from: per-product suffixed keys in portal
        // mode, or the plain keys otherwise; portal mode with no product args leaves both cached
        // values untouched.
        if (ProtalUtils.getInstance().isPortalApp()) {
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                String productId = portalH5ToAppBean.getArgs().getId();
                cacheUserName = (String) SpUtils.get(KEY_USER_NAME + "_" + productId, "");
                cachePassword = (String) SpUtils.get(KEY_PASSWORD + "_" + productId, "");
            }
        } else {
            cacheUserName = (String) SpUtils.get(KEY_USER_NAME, "");
            cachePassword = (String) SpUtils.get(KEY_PASSWORD, "");
        }

        registerApp();
        usernameEditText = findViewById(R.id.username);//手机号码
        tv_password_and_code = findViewById(R.id.tv_password_and_code);

        loginButton = findViewById(R.id.login);//登录
        sendButton = findViewById(R.id.sendSms);//获取验证码
        loginProgress = findViewById(R.id.id_relative_login_progress);
        // The empty listener makes the progress overlay consume taps, so the controls beneath it
        // cannot be clicked while a request is pending.
        loginProgress.setOnClickListener(v -> {

        });
        loginDataPage = findViewById(R.id.id_relative_data);

        TextView btnZhuCe = findViewById(R.id.id_tv_user_zhuce);
        // 云服版本不显示注册按钮
        if (isHiddenRegisterButton()) {
            btnZhuCe.setVisibility(View.GONE);
        } else {
            btnZhuCe.setVisibility(View.VISIBLE);
        }
        //忘记密码
        btnWangjiPwd = findViewById(R.id.id_login_wangjipwd);
        btnWangjiPwd.setOnClickListener(view ->
                goToResetPwdPage());

        btnZhuCe.setOnClickListener(view -> {
            // Opened for a result so that a token returned by registration can be picked up in
            // onActivityResult.
            startActivityForResult(new Intent(LoginActivity.this,RegisterActivity.class),REQUEST_CODE_LOGIN);
        });
        ImageView btnBack = findViewById(R.id.id_login_back);
        btnBack.setOnClickListener(this);

        TextView btnUserXieYi = findViewById(R.id.id_tv_user_xieyi);
        btnUserXieYi.setOnClickListener(this);

        TextView btnUserYinSi = findViewById(R.id.id_tv_user_yinsi);
        btnUserYinSi.setOnClickListener(this);


        btnQyWxLogin = findViewById(R.id.id_login_qywx_btn);
        btnQyWxLogin.setOnClickListener(this);

        btnUserWxLogin = findViewById(R.id.id_login_userwx_btn);
        btnUserWxLogin.setOnClickListener(this);

        // Toggles between password and code modes, with isPwdLogin read later by the login button
        // and getStatus. Password mode pre-fills the remembered name and digest, masks the input,
        // hides the send button and shows the forgot-password and remember rows. Code mode clears
        // the field, so a remembered digest is not sent as a code, and switches to numeric input.
        checkPwd.setOnClickListener(view -> {

            if (!isPwdLogin) {
                if (!TextUtils.isEmpty(cacheUserName)) {
                    usernameEditText.setText(cacheUserName);
                }
                if (!TextUtils.isEmpty(cachePassword)) {
                    pwdAndCode.setText(cachePassword);
                }

                pwdAndCode.setHint(getResources().getString(R.string.please_fill_in_pwd));
                pwdAndCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv_password_and_code.setText(R.string.login_pwd);
                sendButton.setVisibility(View.INVISIBLE);
                isPwdLogin = true;
                checkPwd.setText("使用验证码登录");
                btnWangjiPwd.setVisibility(View.VISIBLE);
                lay_remember_pwd.setVisibility(View.VISIBLE);
            } else {
                pwdAndCode.setHint(getResources().getString(R.string.please_fill_in_auth_code));
                pwdAndCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                pwdAndCode.setText("");
                tv_password_and_code.setText(R.string.txt_auth_code);
                sendButton.setVisibility(View.VISIBLE);
                isPwdLogin = false;
                checkPwd.setText("切换成密码登录");
                btnWangjiPwd.setVisibility(View.GONE);
                lay_remember_pwd.setVisibility(View.GONE);
            }

        });

        if (guestLogin != null) {
            guestLogin.setOnClickListener(view -> {
                // Guest sign-in: a result of -1 from NetWorkInfoUtils.verify is treated as no
                // network and only shows a toast. Otherwise the body carries an md5 of the Android
                // device id as uuid, and the isVisitor flag is stored right after the request is
                // handed off, before any reply arrives.
                hideSoftKeyboard(this);
                int netState = NetWorkInfoUtils.verify(getApplicationContext());
                if (netState != -1) {
                    visiLodin();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("uuid", HeaderUtils.md5(SystemUtil.getAndroidDeviceId(LoginActivity.this)));
                        jsonObject.put(KEY_TERMINAL_TYPE, "DorsanixPortal_Client_Android");
                        jsonObject.put(KEY_PRODUCTID, "20");
                        loginPhoneModel.guestLogin(jsonObject.toString());
                        SpUtils.put("isVisitor", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showCustomToast(getResources().getString(R.string.net_error3));
                }
            });
        }


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        usernameEditText.addTextChangedListener(textWatcher);
        pwdAndCode.addTextChangedListener(textWatcher);


        // Agreement links shown on the one-tap page; their URLs come from getUserAgreement and
        // getPrivacyPolicy, which return null in portal mode when no product args are present.
        List<PrivacyBean> list = new ArrayList<>();
        list.add(new PrivacyBean("用户协议",getUserAgreement()," "));
        list.add(new PrivacyBean("隐私政策",getPrivacyPolicy()," "));
        // Built once per onCreate and captured by the one-tap listener below, which passes it to
        // jiguangLogin on every tap.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setNavColor(0xFF0086D0)
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setNumberColor(0xff333333)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setPrivacyNameAndUrlBeanList(list)
                .setAppPrivacyColor(0xff666666, 0xFF0085D0)
                .setSloganTextColor(0x10016814)
                .setNumberSize(25)
                .setPrivacyTextSize(14)
                .setPrivacyMarginL(20)
                .setPrivacyMarginR(20)
                .setPrivacyCheckboxSize(15)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyOffsetY(86)
                .setLogBtnHeight(45)
                .build();

        loginJiguang = findViewById(R.id.login_jiguang);
        // Checks run in this order: network, then agreement, then the overlay is shown. When the
        // box is unchecked, the privacy dialog replays this click after consent. The SDK is
        // initialized only once per process. Its callback thread is not assumed to be the main
        // thread, so both outcomes are posted through runOnUiThread. Only code 8000 counts as
        // success; any other code goes through showErrorToast, which also hides the overlay.
        loginJiguang.setOnClickListener(view -> {
            int netState = NetWorkInfoUtils.verify(getApplicationContext());
            if (netState == -1) {
                ToastUtils.showCustomToast(getResources().getString(R.string.net_error3));
                return;
            }
            if (!cbBtnAgree.isChecked()) {
                showPrivacyDialog(LOGIN_TYPE_ON_KEY);
                return;
            }
            visiLodin();
            try {
                if (!IS_INIT_JIGUANG) {
                    JVerificationInterface.init(LoginActivity.this, new RequestCallback<String>() {

                        @Override
                        public void onResult(int code, String result) {
                            Log.d(TAG,"初始化一键登录sdk: code=" + code + ",result: " + result);
                            if (code == 8000) {
                                IS_INIT_JIGUANG = true;
                                runOnUiThread(() -> jiguangLogin(uiConfig));
                            } else {
                                runOnUiThread(() -> showErrorToast());
                            }
                        }
                    });

                    // Debug mode is the negation of BuildConfig.ENVIRONMENT.
                    JVerificationInterface.setDebugMode(!BuildConfig.ENVIRONMENT);
                } else {
                    jiguangLogin(uiConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


        // The overlay is shown only after getStatus passes. Password mode sends the value of
        // pwdDigest under "password", and code mode sends the trimmed text under "loginCode". The
        // isPwdLogin flag is passed to the model along with the body.
        loginButton.setOnClickListener(view -> {
            hideSoftKeyboard(this);
            int netState = NetWorkInfoUtils.verify(getApplicationContext());
            if (netState != -1) {
                if (getStatus()) {
                    visiLodin();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(KEY_USER_NAME, usernameEditText.getText().toString().trim());
                        if (isPwdLogin) {
                            jsonObject.put(KEY_PASSWORD, pwdDigest());
                        } else {
                            jsonObject.put("loginCode", pwdAndCode.getText().toString().trim());
                        }
                        jsonObject.put(KEY_TERMINAL_TYPE, "DorsanixPortal_Client_Android");
                        jsonObject.put(KEY_PRODUCTID, "20");
                        loginPhoneModel.login(jsonObject.toString(), isPwdLogin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showCustomToast(getResources().getString(R.string.net_error3));
            }
        });
        // Agreement is checked first, and its dialog replays this click; then network, then the
        // phone number. When GRAPHIC_VERIFICATION_CODE_URL is empty the code is requested at once
        // with an empty sign; otherwise the graphic-code dialog supplies the sign and then calls
        // doSendSms.
        sendButton.setOnClickListener(view -> {

            // 检查是否同意协议
            if (!cbBtnAgree.isChecked()) {
                showPrivacyDialog(LOGIN_TYPE_SMS);
                return;
            }

            // 检查网络
            int netState = NetWorkInfoUtils.verify(getApplicationContext());
            if (netState != -1) {
                if (getStatusSendPhone()) {
                    if (TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL)) {
                        doSendSms("");
                    } else {
                        GraphicVerificationCodeDialog.newInstance((smsSign) -> doSendSms(smsSign),"login").show(getSupportFragmentManager(), "LoginActivity.GraphicVerificationCodeDialog");
                    }

                }
            } else {
                ToastUtils.showCustomToast(getResources().getString(R.string.net_error3));
            }
        });

        if (TextUtils.equals(getPackageName(), IDCS_APPLICATION_ID)) {
            // The gradient's end x equals the measured width of the title text, so the two colours
            // span exactly the text; CLAMP keeps the end colours beyond that range.
            Shader mShader = new LinearGradient(0, 0, tvTitle.getPaint().measureText(tvTitle.getText().toString()), 0,
                    0xFF56E9FF, 0xFF53C5FF, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(0, 0);
            mShader.setLocalMatrix(matrix);
            tvTitle.getPaint().setShader(mShader);
        }

        cb_remember_pwd = findViewById(R.id.cb_remember_pwd);
        lay_remember_pwd = findViewById(R.id.lay_remember_pwd);

        // 已记住账号和密码时默认勾选记住密码并填充账号
        cb_remember_pwd.setChecked(!TextUtils.isEmpty(cacheUserName) && !TextUtils.isEmpty(cachePassword));
        if (cb_remember_pwd.isChecked() && !TextUtils.isEmpty(cacheUserName)) {
            usernameEditText.setText(cacheUserName);
        }
    }

    /**
     * 是否隐藏注册按钮
     */
    private static boolean isHiddenRegisterButton() {
        // Hidden only when running as the portal app and the app type equals
        // LANGZHI_YUNFU_APP_TYPE; APP_TYPE may just have been set by updatePortalView, which
        // onCreate runs first.
        return ProtalUtils.getInstance().isPortalApp() && DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE
                .equals(UrlHelper.LANGZHI_YUNFU_APP_TYPE);
    }

    private void goToResetPwdPage() {
        startActivity(new Intent(this, ResetPwdActivity.class));
    }

    /**
     * Disables and greys the send button before the request so it cannot be sent twice;
     * onSendFaile re-enables it, or the countdown does when it reaches zero. The smsSign field is
     * added only when a graphic-code sign exists.
     */
    final void doSendSms(String smsSign) {
        try {
            // 限制发送短信验证
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_enable_text));
            JSONObject postBody = new JSONObject();
            postBody.put("phone", usernameEditText.getText().toString());

            // 添加固定参数
            postBody.put(KEY_TERMINAL_TYPE, "DorsanixPortal_Client_Android");
            postBody.put(KEY_PRODUCTID, "20");

            if (!TextUtils.isEmpty(smsSign)) {
                postBody.put("smsSign", smsSign);
            }

            loginPhoneModel.sendSms(postBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the UI config, closes the auth page automatically on completion, and sets the
     * 15-second timeout. Auth page event 1 hides this screen's overlay. When the token arrives
     * with the success code, a body with loginType "8" goes to jiGuangLoginModel and the overlay
     * stays up until its callback. Cancel, unsupported-network and timeout codes get their own
     * toasts, any other failure shows the token argument as the message, and every failure hides
     * the overlay.
     */
    final void jiguangLogin(JVerifyUIConfig uiConfig) {
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页
        settings.setTimeout(TIME_OUT);//设置超时时间，单位毫秒
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                //授权页事件回调
                Log.d(TAG, "aaaacode=" + cmd);
                Http.sendLog("LoginActivity.jiguang.setAuthPageEventListener", "onEvent cmd=" + cmd + ", msg=" + msg, "","warn");
                if(cmd == 1){
                    visiData();
                }
            }
        });
        JVerificationInterface.loginAuth(this, settings, (code, token, operator, operatorReturn) -> {
            Log.d(TAG, "code=" + code
                    + " ,operator=" + operator + "operatorReturn:" + operatorReturn);
            Http.sendLog("LoginActivity.jiguanloginAuth","code=" + code
                    + " ,operator=" + operator + "operatorReturn:" + operatorReturn, "","warn");

            if (code == JIGUANG_LOGIN_SUCCESS) {

                JSONObject postBody = new JSONObject();
                try {
                    postBody.put("loginToken", token);
                    postBody.put(KEY_LOGIN_TYPE,"8");
                    // 添加固定参数
                    postBody.put(KEY_TERMINAL_TYPE, "DorsanixPortal_Client_Android");
                    postBody.put(KEY_PRODUCTID, "20");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jiGuangLoginModel.loginJiGuang(postBody.toString());
            } else {
                if (code == JIGUANG_LOGIN_CANCEL) {
                    ToastUtils.showCustomToast("您已取消一键登录");
                } else if (code == JIGUANG_LOGIN_NO_NETWORK) {
                    ToastUtils.showCustomToast("当前网络环境不支持认证,请切换网络");
                } else if (code == JIGUANG_LOGIN_TIME_OUT) {
                    ToastUtils.showCustomToast("已超时请重试");
                } else {
                    ToastUtils.showCustomToast(token);
                }

                visiData();
            }

        });
    }

    /**
     * Static so the URL can be built without an instance. Portal mode derives it from the current
     * product's name through UrlHelper and returns null without product args; otherwise it comes
     * from UrlUtils.
     */
    public static String getUserAgreement() {
        String userAgreement = null;
        if (ProtalUtils.getInstance().isPortalApp()) {
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                userAgreement = UrlHelper.getXieyi(portalH5ToAppBean.getArgs().getProductName());
            }
        } else {
            userAgreement = UrlUtils.getUserAgreement();
        }
        return userAgreement;
    }

    /**
     * Same selection as getUserAgreement, but for the privacy policy URL.
     */
    public static String getPrivacyPolicy() {
        String privacyPolicy = null;
        if (ProtalUtils.getInstance().isPortalApp()) {
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                privacyPolicy = UrlHelper.getYinsiURL(portalH5ToAppBean.getArgs().getProductName());
            }
        } else {
            privacyPolicy = UrlUtils.getPrivacyPolicy();
        }
        return privacyPolicy;
    }

    /**
     * In portal mode, parses the appMsg extra, registers it with ProtalUtils and fills the shared
     * app config. Product type "2" gets fixed service values. Any other type is looked up in
     * UrlHelper.CACHE_DATA by lower-cased client code, so "ABC" is found under "abc"; an unknown
     * code leaves the config as it was. It then sets the welcome title, the agreement label and
     * the product logo loaded through Glide.
     */
    private void updatePortalView(){
        if (ProtalUtils.getInstance().isPortalApp() && getIntent() != null) {
            String appMsgStr = getIntent().getStringExtra(KEY_APP_MSG);
            if (!TextUtils.isEmpty(appMsgStr)) {
                PortalH5ToAppBean portalH5ToAppBean = GsonUtils.getInstance().fromJson(appMsgStr, PortalH5ToAppBean.class);
                ProtalUtils.getInstance().setCurrentProductDatas(portalH5ToAppBean);
                if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                    String clientCode = portalH5ToAppBean.getArgs().getAppClientCode();
                    if (portalH5ToAppBean.getArgs().getProductType().equals("2")) {//H5应用
                        DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = UrlHelper.SERVICE_URL;
                        DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE = "DorsanixPortal";
                        DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID = "20";
                        DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID = "DorsanixPortal_Client_Android";
                    } else {
                        if (UrlHelper.CACHE_DATA.containsKey(clientCode.toLowerCase())) {
                            LocalDataAboutAPP localDataAboutAPP = UrlHelper.CACHE_DATA.get(clientCode.toLowerCase());
                            if (localDataAboutAPP != null) {
                                DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = localDataAboutAPP.service_url;
                                DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE = localDataAboutAPP.app_type;
                                DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID = localDataAboutAPP.product_id;
                                DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID = localDataAboutAPP.client_id;
                                DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_CLIENT_ID = localDataAboutAPP.client_id;
                                DorsanixCloudApplication.getAppConfigDataBean().videoAppName = localDataAboutAPP.videoAppName;
                            }
                        }
                    }
                    TextView tv = findViewById(R.id.id_login_title);
                    TextView agree_app_name = findViewById(R.id.agree_app_name);
                    tv.setText(String.format("欢迎登录%s", portalH5ToAppBean.getArgs().getProductName()));
                    agree_app_name.setText(String.format("同意%s的", portalH5ToAppBean.getArgs().getProductName()));

                    ImageView appLogo = findViewById(R.id.app_logo);

                    Glide.with(this).load(portalH5ToAppBean.getArgs().getProductImage()).into(appLogo);

                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus; after hiding the keyboard it clears focus so the
        // field no longer holds the cursor.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }
    
    /**
     * Exchanges a WeCom auth code for a login. Each code is recorded in MMKV under its own string
     * with value true after being handed to the model; this record persists across launches. With
     * no network it shows a toast and hides the overlay that qwxLogin showed.
     */
    private void getQyWxlogin(String code) {

        Log.d("playBeanDataccc= ", "jsons=");
        int netState = NetWorkInfoUtils.verify(getApplicationContext());
        Log.d("playBeanDataccc=",  "json=" +netState);
        if (netState != -1) {
            try {
                // 同一个code只提交一次
                if (mmkv.decodeBool(code, false)) {
                    return;
                }
                JSONObject postBody = new JSONObject();
                postBody.put(KEY_LOGIN_TYPE,"23");
                postBody.put("code", code);
                // 添加固定参数
                postBody.put(KEY_TERMINAL_TYPE, "DorsanixPortal_Client_Android");
                postBody.put(KEY_PRODUCTID, "20");
                loginPhoneModel.qyLogin(postBody.toString());
                mmkv.encode(code, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showCustomToast(getResources().getString(R.string.net_error3));
            visiData();
        }
    }

    @Override
    public void onloginSuccess(LoginPwdbean loginPwdbean) {
        if (loginPwdbean == null) {
            showErrorToast();
            return;
        }
        if (loginPwdbean.getServiceResult() == null) {
            showErrorToast();
            return;
        }

        // 是否弱密码
        if (loginPwdbean.getServiceResult().isWeakPassword()) {
            onRetPwd();
            return;
        }

        if (ProtalUtils.getInstance().isPortalApp()) {
            ProtalUtils.getInstance().saveTokenForKindsOfProducts(loginPwdbean.getServiceResult().getToken());
            //记住密码
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                String productId = portalH5ToAppBean.getArgs().getId();
                if (cb_remember_pwd.isChecked()) {
                    SpUtils.put(KEY_USER_NAME + "_" + productId, usernameEditText.getText().toString().trim());
                    // Storing pwdDigest means a later session sees the same digest in the field.
                    // For example, typing "abc" stores its md5; on the next launch the field holds
                    // that md5, pwdDigest finds it equal to cachePassword and sends it unchanged
                    // instead of hashing it twice.
                    SpUtils.put(KEY_PASSWORD + "_" + productId, pwdDigest());
                } else {
                    SpUtils.put(KEY_USER_NAME + "_" + productId, "");
                    SpUtils.put(KEY_PASSWORD + "_" + productId, "");
                }
            }
        } else {
            //记住密码
            if (cb_remember_pwd.isChecked()) {
                SpUtils.put(KEY_USER_NAME, usernameEditText.getText().toString().trim());
                SpUtils.put(KEY_PASSWORD, pwdDigest());
            } else {
                SpUtils.put(KEY_USER_NAME, "");
                SpUtils.put(KEY_PASSWORD, "");
            }
            SpUtils.put(KEY_TOKEN, loginPwdbean.getServiceResult().getToken());
            SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        }
        ToastUtils.showText(loginPwdbean.getServiceResult().getMsg());
        visiData();
        setIntent();


    }

    @Override
    public void onloginCodeSuccess(LoginCodebean loginCodebean) {
        if (loginCodebean == null) {
            showErrorToast();
            return;
        }
        if (loginCodebean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        if (loginCodebean.getServiceResult().isWeakPassword()) {
            onRetPwd();
            return;
        }
        if (ProtalUtils.getInstance().isPortalApp()) {
            ProtalUtils.getInstance().saveTokenForKindsOfProducts(loginCodebean.getServiceResult().getToken());
        } else {
            SpUtils.put(KEY_TOKEN, loginCodebean.getServiceResult().getToken());
            SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        }
        ToastUtils.showText(loginCodebean.getServiceResult().getMsg());
        visiData();
        setIntent();
    }

    @Override
    public void onloginFaile(String msg) {
        ToastUtils.showCustomToast(msg);
        visiData();

    }

    /**
     * 重新设置密码
     */
    private void onRetPwd() {
        visiData();
        showResetPwdDialog();
    }

    /**
     * 显示重置密码Dialog
     */
    private void showResetPwdDialog() {
        ResetPwdDialog.newInstance(this::goToResetPwdPage).show(getSupportFragmentManager(),"LoginActivity-ResetPwdDialog");
    }

    /**
     * Shows a fresh consent dialog, replacing any open one. Agreeing checks the agreement box and
     * replays the click of the control that triggered the dialog, selected by loginType; since the
     * box is now checked, the replayed click passes its agreement check. Cancel leaves the box
     * unchecked and does nothing else.
     */
    private void showPrivacyDialog(int loginType) {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        String tip = "";
        if (loginType == LOGIN_TYPE_PWD) {
            tip = getString(R.string.login_tips_agree_user_instructions_login);
        }
        privacyDialog = new PrivacyDialog(this, tip);
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                cbBtnAgree.setChecked(true);
                switch (loginType) {
                    case LOGIN_TYPE_SMS:
                        sendButton.performClick();
                        break;

                    case LOGIN_TYPE_PWD:
                        loginButton.performClick();
                        break;

                    case LOGIN_TYPE_WECHAT:
                        btnUserWxLogin.performClick();
                        break;

                    case LOGIN_TYPE_QI_WECHAT:
                        btnQyWxLogin.performClick();
                        break;

                    case LOGIN_TYPE_ON_KEY:
                        loginJiguang.performClick();
                        break;

                    default:

                        break;
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Hides the progress overlay; every failure and success path in this class that showed it ends
     * here or in showErrorToast.
     */
    private void visiData() {
        loginProgress.setVisibility(View.GONE);
    }

    private void visiLodin() {
        loginProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendSuccess(SendSmsBean sendSmsBean) {
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }

    @Override
    public void onSendFaile(String msg) {
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        ToastUtils.showCustomToast(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_login_back://回退
                finish();
                break;
            case R.id.id_tv_user_xieyi://用户协议
                Intent intent = new Intent(this, WebViewCryActivity.class);
                intent.putExtra(KEY_URL, getUserAgreement());
                startActivity(intent);
                break;
            case R.id.id_tv_user_yinsi://用户隐私
                Intent intent2 = new Intent(this, WebViewCryActivity.class);
                intent2.putExtra(KEY_URL, getPrivacyPolicy());
                startActivity(intent2);
                break;

            case R.id.id_login_userwx_btn: //微信登陆
                if (!cbBtnAgree.isChecked()) {
                    showPrivacyDialog(LOGIN_TYPE_WECHAT);
                    return;
                }
                if (Utils.isFastDoubleClick()){//快速点击判断
                    return;
                }
                ToastUtils.showText(LOGINING_HINT);
                wxLogin();
                break;
            case R.id.id_login_qywx_btn:
                if (!cbBtnAgree.isChecked()) {
                    showPrivacyDialog(LOGIN_TYPE_QI_WECHAT);
                    return;
                }
                ToastUtils.showText(LOGINING_HINT);
                qwxLogin();
                break;

        }
    }

    /**
     * Uses the handle from registerApp to check that WeChat is installed, then sends a SendAuth
     * request with the snsapi_userinfo scope. This class has no receiver for the reply. In portal
     * mode the activity finishes right after sending.
     */
    public void wxLogin() {
        //判断是否安装微信软件
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCustomToast("您的设备未安装微信客户端");
        } else {
            final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            SendAuth.Req req = new SendAuth.Req();
            //应用授权作用域，获取用户个人信息
            req.scope = "snsapi_userinfo";
            //请求状态，授权请求后原样带回
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
            if (ProtalUtils.getInstance().isPortalApp())
                finish();
        }


    }

    /**
     * 校验登录输入
     */
    private boolean getStatus() {
        String mobile = usernameEditText.getText().toString().trim();
        String userCode = pwdAndCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
            return false;
        } else if (!TextUtils.isEmpty(mobile) && !StringUtils.isMobileNO(mobile)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
            return false;
        } else if (TextUtils.isEmpty(userCode)) {
            if (isPwdLogin) {
                ToastUtils.showCustomToast(getResources().getString(R.string.page_login_passwd_not_null));
            } else {
                ToastUtils.showCustomToast(getResources().getString(R.string.page_login_code_not_null));
            }
            return false;
        } else if (!cbBtnAgree.isChecked()) {
            showPrivacyDialog(LOGIN_TYPE_PWD);
            return false;
        }
        return true;
    }

    /**
     * 发送验证码前校验手机号
     */
    private boolean getStatusSendPhone() {
        String mobile = usernameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.page_login_phone_not_null));
            return false;
        } else if (!TextUtils.isEmpty(mobile) && !StringUtils.isMobileNO(mobile)) {
            ToastUtils.showCustomToast(getResources().getString(R.string.phone_number_error));
            return false;
        }
        return true;
    }

    @Override
    public void onQyWxloginSuccess(WxLoginBean wxLoginBean) {
        if (wxLoginBean == null) {
            showErrorToast();
            return;
        }
        if (wxLoginBean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        if (wxLoginBean.getServiceResult().isWeakPassword()) {
            onRetPwd();
            return;
        }

        taskHandler.sendEmptyMessage(10000);

        if (ProtalUtils.getInstance().isPortalApp()) {
            ProtalUtils.getInstance().saveTokenForKindsOfProducts(wxLoginBean.getServiceResult().getToken());
        } else {
            SpUtils.put(KEY_TOKEN, wxLoginBean.getServiceResult().getToken());
            SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        }
        ToastUtils.showText(wxLoginBean.getServiceResult().getMsg());
        visiData();
        setIntent();
    }


    @Override
    public void onQyWxloginFaile(String msg) {
        visiData();
        ToastUtils.showCustomToast(msg + "");
    }

    @Override
    public void onWXBand(WxLoginBean wxLoginBean) {
        visiData();
        if (wxLoginBean != null) {
            ToastUtils.showCustomToast(wxLoginBean.getError());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == 20) {
            if (data != null) {
                String token_data = data.getStringExtra("tokenr");
                if (ProtalUtils.getInstance().isPortalApp())
                    ProtalUtils.getInstance().saveTokenForKindsOfProducts(token_data);
                else {
                    SpUtils.put(KEY_TOKEN, TextUtils.isEmpty(token_data) ? "" : token_data);
                    SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
                }
                setIntent();
            }

        }
    }

    @Override
    public void onJgLoginSuccess(JuangLoginBean juangLoginBean) {
        if (juangLoginBean == null) {
            showErrorToast();
            return;
        }
        if (juangLoginBean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        // 是否弱密码
        if (juangLoginBean.getServiceResult().isWeakPassword()) {
            onRetPwd();
            return;
        }
        if (ProtalUtils.getInstance().isPortalApp()) {
            ProtalUtils.getInstance().saveTokenForKindsOfProducts(juangLoginBean.getServiceResult().getToken());
        } else {
            SpUtils.put(KEY_TOKEN, juangLoginBean.getServiceResult().getToken());
            SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        }
        visiData();
        setIntent();
    }

    /**
     * Generic failure exit: shows the error string and hides the overlay in one call.
     */
    private void showErrorToast() {
        ToastUtils.showCustomToast(getString(R.string.error_tips));
        visiData();
    }

    /**
     * 登录所发的密码摘要（记住的密码即已是摘要）
     */
    private String pwdDigest() {
        String pwd = pwdAndCode.getText().toString().trim();
        return pwd.equals(cachePassword) ? pwd : HeaderUtils.md5(pwd);
    }

    @Override
    public void onJgLoginFatal(String msg) {
        visiData();
        ToastUtils.showCustomToast(msg);
    }

    /**
     * A static nested class holding only a weak reference, so pending delayed messages do not keep
     * a destroyed activity alive; messages are dropped once the activity is gone or finishing.
     */
    static final class MyHandler extends Handler {
        WeakReference<LoginActivity> loginActivityWeakReference;

        MyHandler(LoginActivity loginActivity) {
            super();
            loginActivityWeakReference = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity loginActivity = loginActivityWeakReference.get();
            if (loginActivity == null || loginActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Apart from the SMS-sent case, every handled what value only shows a fixed string
                // as a toast.
                case 4104:
                    ToastUtils.showCustomToast(loginActivity.getResources().getString(R.string.page_register_autologin_failure));
                    break;
                case VERIFY_BUTTON_STATE_CHANGE:
                    ToastUtils.showCustomToast(loginActivity.getResources().getString(R.string.page_register_send_verify_success), true);
                    // Failures while focusing the code field or opening the keyboard are only
                    // logged, so the countdown still starts.
                    try {

                        loginActivity.pwdAndCode.requestFocus();
                        DesityUtil.openKeyBoard(loginActivity, loginActivity.pwdAndCode);

                    } catch (Exception e) {
                        Log.e(CEXO, LoginActivity.class.getSimpleName() + ".VERIFY_BUTTON_STATE_CHANGE error:" + e.getMessage());
                    }

                    // Starts the shared count timer and records the start time against the phone
                    // number as typed.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(loginActivity.usernameEditText.getText().toString(), System.currentTimeMillis());
                    // 验证码按钮倒计时
                    loginActivity.count_temp = COUNT_VERIFY_CODE;
                    loginActivity.taskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loginActivity.count_temp == 0) {
                                loginActivity.sendButton.setEnabled(true);
                                loginActivity.sendButton.setTextColor(loginActivity.getResources().getColor(R.color.colorPrimary));
                                loginActivity.sendButton.setText(loginActivity.getResources().getString(R.string.page_register_verify_button_prompt));
                            } else {
                                loginActivity.sendButton.setText(loginActivity.count_temp + loginActivity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                loginActivity.count_temp--;
                                loginActivity.taskHandler.postDelayed(this, DELAY_MILLIS);
                            }
                        }
                    }, DELAY_MILLIS);
                    break;
                case 100185:
                    ToastUtils.showCustomToast(loginActivity.getResources().getString(R.string.error_send_sms_count_limit));
                    break;
                case 300011:
                    ToastUtils.showCustomToast(loginActivity.getResources().getString(R.string.page_forget_error_point_request_more_minute));
                    break;
                case 300012:
                    ToastUtils.showCustomToast(loginActivity.getResources().getString(R.string.page_forget_error_point_request_more_hour));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Navigation goes through runOnUiThread, which runs at once when already on the main thread
     * and posts otherwise. Portal mode picks the product-specific route, and the standalone app
     * goes to LoadingActivity.
     */
    private void setIntent() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ProtalUtils.getInstance().isPortalApp()) {
                    setPortalIntent();
                } else {
                    setDefaultIntent();
                }

            }
        });

    }

    /**
     * Clears the H5 cache, then opens LoadingActivity flagged as coming from login and finishes
     * this screen so Back does not return to it.
     */
    private void setDefaultIntent() {
        SpUtils.clearH5Cache();
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra(LOGIN, true);
        startActivity(intent);
        finish();

    }

    private void setPortalIntent() {
        // Only when the device's ro.product.brand property equals the one named here does it
        // report the device serial through OkHttpUtil.
        String brand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(brand)) {
            if ("SUNMI".equals(brand)) {
                OkHttpUtil.getInstance().reportSunMiSn(Utils.getSN(this));
            }
        }

        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
            String productId = portalH5ToAppBean.getArgs().getId();

            // 清除该产品的H5缓存
            JSONArray array = JSONArray.parseArray((String) SpUtils.get("h5Cache-" + productId, ""));
            if (array != null && array.size() > 0) {
                List<String> list = array.toJavaList(String.class);
                for (String id : list) {
                    SpUtils.clearH5Cache(productId + "-" + id, false);
                }
            }
        }

        // Product type 2 opens WebAppActivity with the serialized product, and type 3 opens
        // LoadingActivity with both the login flag and the product. Any other type opens
        // LoadingActivity with just the login flag. The activity finishes in every case.
        if (ProtalUtils.getInstance().getProductType() == 2) {
            Intent intent = new Intent(this, WebAppActivity.class);
            intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().toJson(portalH5ToAppBean));
            startActivity(intent);
        } else if (ProtalUtils.getInstance().getProductType() == 3) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra(LOGIN, true);
            intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().toJson(portalH5ToAppBean));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra(LOGIN, true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //屏蔽系统字体设置影响
        if (res != null && res.getConfiguration().fontScale != 1.0f) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1.0f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
