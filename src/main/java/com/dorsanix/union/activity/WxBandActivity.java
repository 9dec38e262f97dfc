/*
 * Binds a WeChat-authorized account, identified by the unionid extra, to a phone number that is
 * checked by SMS code. Tapping the send text validates the network and phone, optionally shows a
 * graphic verification dialog, and then calls doSendSms. The model reports back through the onSend
 * callbacks, and a successful send posts a message to taskHandler that runs a 60-second countdown
 * on the send text. Tapping confirm sends phone, code and unionid to loginToken; a "0011" result
 * triggers a second confirmPhone request. Otherwise the token is stored and the app moves on to
 * LoadingActivity, or in portal mode loginSuccess picks the target screen. taskHandler is the
 * shared timer state, and onDestroy clears it.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;
import com.dorsanix.client.component.interfacee.contract.WxLoginDataContract;
import com.dorsanix.client.component.model.WxLoginDataModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.view.GraphicVerificationCodeDialog;
import com.dorsanix.cloudbutler.utils.DesityUtil;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.union.R;
import com.dorsanix.union.utils.AppUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three view contracts, so the model's send, login and confirm results all arrive
 * in the on… callbacks of this activity.
 */
public class WxBandActivity extends AppCompatActivity implements WxLoginDataContract.ConfimDataView
        , WxLoginDataContract.LoginDataView, WxLoginDataContract.SendSmsDataView {
    private WxLoginDataModel model;
    private ImageView back;
    private EditText editPhone, editCode;
    private TextView sendText;
    private Button confirm;
    private String unionid;
    /**
     * Created during field initialization on the thread that constructs the activity, so its
     * messages and posted runnables run on that thread's looper.
     */
    private MyHandler taskHandler = new MyHandler(this);
    /**
     * Seconds left in the resend countdown. It is set to COUNT_VERIFY_CODE when the countdown
     * starts and decremented once per tick down to 0.
     */
    private int count_temp;
    private static final int COUNT_VERIFY_CODE = 60;
    /**
     * Interval between countdown ticks, and the delay before the first tick.
     */
    private static final int DELAY_MILLIS = 1000;//长度等于1秒
    private static final String KEY_APP_MSG = "appMsg";
    private static final String KEY_CUR_TIME_MILLIS = "curTimeMillis";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_TERMINALTYPE = "terminalType";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UNIONID = "unionid";
    private ImageView wx_bind_img;

    public static final String CEXO = "cexo";
    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
     * activity in memory; the activity is read back through the reference on each message.
     */
    static final class MyHandler extends Handler {
        WeakReference<WxBandActivity> wxBandActivityWeakReference;
        MyHandler(WxBandActivity activity){
            wxBandActivityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WxBandActivity activity = wxBandActivityWeakReference.get();
            // Messages that arrive after the activity is collected or finishing are dropped. Any
            // what other than VERIFY_BUTTON_STATE_CHANGE also falls through the switch unhandled.
            if (activity != null && !activity.isFinishing())
            switch (msg.what) {
                case VERIFY_BUTTON_STATE_CHANGE:{
                    // A focus or keyboard failure is only logged, so the countdown below still
                    // starts.
                    try {
                        activity.editCode.requestFocus();
                        DesityUtil.openKeyBoard(activity, activity.editCode);
                    } catch (Exception e) {
                        Log.e(CEXO, "LoginActivity.VERIFY_BUTTON_STATE_CHANGE error:" + e.getMessage());
                    }
                    // Starts the application-wide count timer and records the start time keyed by
                    // the phone text, so the timing also lives outside this activity.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(activity.editPhone.getText().toString(), System.currentTimeMillis());
                    // Worked trace: the count starts at 60. The first tick, 1 s later, shows "60"
                    // plus the suffix and drops the count to 59. The tick at about 60 s shows "1",
                    // and the tick at about 61 s finds 0 and re-enables the button.
                    activity.count_temp = COUNT_VERIFY_CODE;
                    activity.taskHandler.postDelayed(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     if (activity.count_temp == 0) {
                                                         // Restores the clickable state and primary color
                                                         // that onSendSuccess removed.
                                                         activity.sendText.setEnabled(true);
                                                         activity.sendText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                                         activity.sendText.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                                         return;
                                                     }
                                                     activity.sendText.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                                     activity.count_temp--;
                                                     // Reposted on taskHandler so that
                                                     // removeCallbacksAndMessages in onDestroy also
                                                     // cancels the countdown.
                                                     activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                                                 }
                                             }, DELAY_MILLIS);
                } break;
            }
        }
    }

    /**
     * What-code that onSendSuccess sends to start the countdown.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 260;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        if (ProtalUtils.getInstance().isPortalApp()) {
            setTheme(R.style.PortalMainTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_band);
        if (!ProtalUtils.getInstance().isPortalApp()) {
            StatusBarUtil.setTransparentForWindow(this);
        }
        // May be null when the extra is absent; the confirm tap rejects an empty unionid before
        // any request.
        unionid = getIntent().getStringExtra(KEY_UNIONID);
        // The activity is passed for every view argument, because it implements every contract the
        // model reports to.
        model = new WxLoginDataModel(this, this, this);
        back = findViewById(R.id.id_resetpwd_back_band);
        // The product image is shown only in portal mode, and only when both the view and the
        // portal bean exist.
        if (ProtalUtils.getInstance().isPortalApp()) {
            wx_bind_img = findViewById(R.id.wx_bind_img);
            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            if (wx_bind_img != null && portalH5ToAppBean != null){
                Glide.with(WxBandActivity.this).load(portalH5ToAppBean.getArgs().getProductImage()).into(wx_bind_img);
            }
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editPhone = findViewById(R.id.username_resetpwd_band);
        sendText = findViewById(R.id.sendSms_resetpwd_band);
        // Checks run in order: network, then empty phone, then phone format. Each failure shows a
        // toast and sends nothing.
        sendText.setOnClickListener(view -> {
            // 判断网络是否可用
            if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
                return;
            }
            String userName = editPhone.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(userName) && !StringUtils.isMobileNO(userName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // With no graphic-code URL configured, the SMS is requested at once with an empty
            // sign. Otherwise the dialog's callback supplies the sign code and only then calls
            // doSendSms.
            if (TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().GRAPHIC_VERIFICATION_CODE_URL))
                doSendSms("", userName);//直接向服务器请求sendSms
            else
                GraphicVerificationCodeDialog.newInstance(signCode -> doSendSms(signCode, userName), "bindphone").show(getSupportFragmentManager(), "WxBandActivity-GraphicVerificationCodeDialog");
        });
        editCode = findViewById(R.id.id_phone_code_resetpwd_band);
        confirm = findViewById(R.id.id_resetpwd_confim_btn_band);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断网络
                if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
                    ToastUtils.showText(getResources().getString(R.string.net_error3));
                    return;
                }
                if (TextUtils.isEmpty(unionid)) {
                    Toast.makeText(WxBandActivity.this, "微信id为空,请重新微信授权", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Field validation through getStatus runs only when AppUtil.isYfc() is true;
                // otherwise the phone and code are sent as typed, even if empty.
                if (AppUtil.isYfc() && !getStatus()) return;//登录数据验证
                // Stays disabled until onLoginResponseSuccess or onLogResponseFailed turns it back
                // on, which blocks duplicate bind requests.
                confirm.setEnabled(false);
                JSONObject json = new JSONObject();
                try {
                    json.put("smsCode", editCode.getText().toString().trim());
                    json.put("phone", editPhone.getText().toString().trim());
                    json.put("unionid", unionid);
                    json.put(KEY_TERMINALTYPE, "DorsanixPortal_Client_Android");
                    json.put(KEY_PRODUCTID, "20");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 调用登录接口绑定手机号
                model.loginToken(json.toString());
            }
        });
    }

    // 开启发送验证码请求
    final void doSendSms(String signCode, String userName){
        // Called directly from the send listener or from the graphic-code dialog callback; an
        // empty signCode means no smsSign field is added.
        JSONObject json = new JSONObject();
        try {
            // Disabled before the request goes out so repeated taps do not send more SMS. It is
            // enabled again here when building the JSON fails, and in onSendFailed.
            sendText.setEnabled(false);
            json.put("phone",userName);
            json.put(KEY_TERMINALTYPE, "DorsanixPortal_Client_Android");
            json.put(KEY_PRODUCTID, "20");
            if (!TextUtils.isEmpty(signCode))json.put("smsSign",signCode);//图形验证码
            model.sendSmsData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            sendText.setEnabled(true);
        }
    }
    /**
     * Returns false at the first failed check, after showing its toast: empty phone, then empty
     * code, then phone format. Returns true only when all three pass.
     */
    private boolean getStatus() {
        String username = editPhone.getText().toString().trim();
        String smsCode = editCode.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(username) && !StringUtils.isMobileNO(username)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Keeps the send text disabled and greyed, then hands off to taskHandler, whose
     * VERIFY_BUTTON_STATE_CHANGE case focuses the code field and runs the countdown.
     */
    @Override
    public void onSendSuccess(WxBandSendSmsBean bean) {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
        //使按钮不可以点
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }
    /**
     * The server answered without sending a code, so the button is re-enabled and RegisterActivity
     * opens with wxband = 4. This activity stays on the stack.
     */
    @Override
    public void onSendSuccessOther(WxBandSendSmsBean bean) {
        sendText.setEnabled(true);
        Toast.makeText(this, "请注册", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wxband", 4);
        startActivity(intent);
    }
    @Override
    public void onSendFailed(String msg) {
        sendText.setEnabled(true);
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirm is re-enabled first, so every early return below still leaves it usable. A null bean
     * or a null service result ends silently.
     */
    @Override
    public void onLoginResponseSuccess(WxBandPhoneBean bean) {
        confirm.setEnabled(true);
        if (bean == null) {
            return;
        }
        if (bean.getServiceResult() == null) {
            return;
        }
        // "0011" needs a second confirmation: the same phone and code are resent with
        // confirmStatus 1 through confirmPhone, whose result arrives in onConfimSuccess or
        // onConfimFailed.
        if (bean.getServiceResult().getCode().equals("0011")) {//需要二次确认
            JSONObject json = new JSONObject();
            try {
                json.put("confirmStatus", 1);
                json.put("smsCode", editCode.getText().toString().trim());
                json.put("phone", editPhone.getText().toString().trim());
                // An empty unionid here stops the confirmation request after the toast.
                if (TextUtils.isEmpty(unionid)) {
                    Toast.makeText(this, "unionid", Toast.LENGTH_SHORT).show();
                    return;
                }
                json.put("unionid", unionid);
                json.put(KEY_TERMINALTYPE, "DorsanixPortal_Client_Android");
                json.put(KEY_PRODUCTID, "20");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.confirmPhone(json.toString());
        } else if (ProtalUtils.getInstance().isPortalApp()) {//联合门户登录
            //微信登录
            SpUtils.put("tagWxLogin", 1);//输入验证码登录为1
            // What-code 10000 has no case in MyHandler, so the handler drops it.
            taskHandler.sendEmptyMessage(10000);
            Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            loginSuccess(bean.getServiceResult().getToken());
        } else {
            //微信登录
            SpUtils.put("tagWxLogin", 1);//输入验证码登录为1
            //微信登录时间存储
            SpUtils.put(KEY_CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
            taskHandler.sendEmptyMessage(10000);
            SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
            Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            SpUtils.clearH5Cache();//清空本地的缓存数据
            Intent intent = new Intent(this, LoadingActivity.class);
            // NEW_TASK with CLEAR_TASK removes every earlier activity in the task, so back does
            // not return to the login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the token for the portal's products, clears the current product's stored H5 cache
     * keys, then routes. For product type "2", usingOnlineUrl 1 opens WebAppActivity and 0 opens
     * LoadingActivity with the login flag; any other value starts nothing. Every other case opens
     * LoadingActivity with the login flag. The activity finishes in all cases.
     */
    private void loginSuccess(String token) {
        ProtalUtils.getInstance().saveTokenForKindsOfProducts(token);
        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean != null) {
            //清除该产品存储的H5缓存
            JSONArray h5CacheArray = JSONArray.parseArray((String) SpUtils.get("h5Cache-" + portalH5ToAppBean.getArgs().getId(), ""));
            if (h5CacheArray != null && h5CacheArray.size() > 0) {
                for (String key : h5CacheArray.toJavaList(String.class)) {
                    SpUtils.clearH5Cache(key, false);
                }
            }
        }
        // Checked again through getArgs() here because the H5 route needs productType and
        // usingOnlineUrl from the same bean.
        if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null && "2".equals(portalH5ToAppBean.getArgs().getProductType())) {//H5
            if (portalH5ToAppBean.getArgs().getUsingOnlineUrl() == 1) {//url
                Intent intent = new Intent(this, WebAppActivity.class);
                intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().
                        toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                startActivity(intent);
            } else if (portalH5ToAppBean.getArgs().getUsingOnlineUrl() == 0) {
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra(KEY_LOGIN, true);
                intent.putExtra(KEY_APP_MSG, GsonUtils.getInstance().
                        toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra(KEY_LOGIN, true);
            startActivity(intent);
        }
        finish();
    }


    @Override
    public void onLogResponseFailed(String msg) {
        confirm.setEnabled(true);
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfimSuccess(WxBandConfirmPhoneBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getServiceResult() == null) {
            return;
        }
        if (ProtalUtils.getInstance().isPortalApp()) {//联合门户登录
            //微信登录
            SpUtils.put("tagWxLogin", 1);//输入验证码登录为1
            taskHandler.sendEmptyMessage(10000);
            Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            loginSuccess(bean.getServiceResult().getToken());
        } else {
            SpUtils.put("tagWxLogin", 1);//输入验证码登录为1
            SpUtils.put(KEY_CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
            taskHandler.sendEmptyMessage(10000);
            SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
            Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            SpUtils.clearH5Cache();//清空本地的缓存数据
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConfimFailed(String msg) {
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskHandler != null)
            taskHandler.removeCallbacksAndMessages(null);
    }
}
