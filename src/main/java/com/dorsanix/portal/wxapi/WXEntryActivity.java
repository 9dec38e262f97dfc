/*
 * Handles the callbacks of the WeChat Open SDK. onCreate and onNewIntent pass the incoming intent
 * to IWXAPI.handleIntent, which reports results to onResp. A mini-program result is parsed and
 * posted on EventBus as a PayWxEvent. A login authorization code is sent to the server through
 * LoginPhoneModel, which is built with this activity as its LoginContract response view. Codes
 * already sent are recorded in MMKV so the same code is not sent twice. After a successful login
 * the token and a login flag are saved, H5 caches are cleared, and the next screen is chosen from
 * the stored portal configuration.
 */
package com.dorsanix.portal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.bean.updatebean.PayWxAppletsRespBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.portal.R;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.WxBandActivity;
import com.dorsanix.union.model.LoginPhoneModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回来
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, LoginContract.QyWxLoginResponseView {

    private static final String TAG = "WxEntryonResp2";
    private static final String DENGHAO = "======";
    private IWXAPI iwxapi;
    private final MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument turns off the SDK's app signature check. The API object is stored in a
        // field because onNewIntent reuses it.
        iwxapi = WXAPIFactory.createWXAPI(WXEntryActivity.this, "WX_APP_ID_PLACEHOLDER", false);

        // Exceptions thrown while the intent is parsed are printed and swallowed. In that case no
        // callback arrives and the activity stays open.
        try {
            iwxapi.handleIntent(getIntent(),WXEntryActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intentIn){
        super.onNewIntent(intentIn);
        // Replaces the stored intent so later getIntent() calls return the newest delivery, not
        // the one that first created the activity.
        setIntent(intentIn);
        iwxapi.handleIntent(intentIn, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, DENGHAO + baseResp.errCode);
        Log.d(TAG, DENGHAO + baseResp.getType());

        // Every code other than ERR_OK, including codes not listed here, falls through to default
        // and closes the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://授权失败
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
            case BaseResp.ErrCode.ERR_BAN:
            default:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 小程序回来
                if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    WXLaunchMiniProgram.Resp resp= ((WXLaunchMiniProgram.Resp) baseResp);
                    Log.d(TAG, DENGHAO + resp.extMsg);
                    String json = resp.extMsg;
                    // extMsg is parsed with Gson only when it contains "{". Plain-text or empty
                    // messages post no event, but the activity still finishes.
                    if(!TextUtils.isEmpty(json)){
                        if(json.contains("{")){
                            PayWxAppletsRespBean bean = new Gson().fromJson(resp.extMsg, PayWxAppletsRespBean.class);
                            PayWxEvent event = new PayWxEvent();
                            event.setMsg(bean.getErrMsg());
                            event.setOpFlag(bean.isOpFlag());
                            EventBus.getDefault().post(event);
                        }
                    }
                    finish();
                    return;

                }
                // 微信登录回来
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The activity stays open while the login request runs; the login callbacks
                    // decide when it closes. Result types other than SENDAUTH and
                    // SENDMESSAGE_TO_WX break out without finishing.
                    SendAuth.Resp auth = ((SendAuth.Resp) baseResp);
                    final String code = auth.code;
                    getAccessToken(code);

                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    finish();
                    return;
                }
                break;
        }
    }

    private void getAccessToken(String code) {
        getPhoneData(code);
    }

    //后台登陆
    private void getPhoneData(final String code) {
        // A result of -1 means no usable network. The user sees a connect-to-network toast and the
        // activity closes without any request.
        int times = NetWorkInfoUtils.verify(getApplicationContext());
        LoginPhoneModel loginPhoneModel = new LoginPhoneModel(this);

        if (times != -1) {
            try {

                //防止重复回调问题
                if(mmkv.decodeBool(code, false)){
                    return;
                }

                JSONObject object = new JSONObject();
                object.put("loginType", "22");
                object.put("code", code);
                object.put("terminalType", "DorsanixPortal_Client_Android");
                object.put("productId", "20");

                //网络
                loginPhoneModel.qyLogin(object.toString());

                //防止重复回调，保存code
                mmkv.encode(code, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showText(getResources().getString(R.string.page_login_connect_wifi));
            finish();
        }

    }

    @Override
    public void onQyWxloginSuccess(WxLoginBean contents) {
        // A null result or null serviceResult returns without finishing, so the activity stays
        // open.
        if (contents == null) {
            return;
        }
        if (contents.getServiceResult() == null) {
            return;
        }
        ProtalUtils.getInstance().saveTokenForKindsOfProducts(contents.getServiceResult().getToken());
        // onRestart reads this flag to close the activity once a login has succeeded.
        SpUtils.put("tagWxLogin", 1);
        Toast.makeText(getApplicationContext(), contents.getServiceResult().getMsg() + "", Toast.LENGTH_SHORT).show();
        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
            // The cache key list is stored as a JSON array string under "h5Cache-" plus the
            // product id. Each listed key is cleared with clearH5Cache(key, false).
            JSONArray mListCache = JSONArray.parseArray((String) SpUtils.get("h5Cache-" + portalH5ToAppBean.getArgs().getId(), ""));
            if(mListCache!=null&&mListCache.size()>0){
                for (String s : mListCache.toJavaList(String.class)) {
                    SpUtils.clearH5Cache(s,false);
                }
            }
        }

        // Product type "2" with usingOnlineUrl 1 opens WebAppActivity with the configuration as
        // appMsg JSON. With usingOnlineUrl 0 it opens LoadingActivity with the login extra and
        // appMsg. Any other usingOnlineUrl value opens nothing. A missing configuration or any
        // other product type opens LoadingActivity with only login=true. The activity finishes in
        // every case.
        if(portalH5ToAppBean!=null&&portalH5ToAppBean.getArgs()!=null){
            //2=app启动页配置；
            if("2".equals(portalH5ToAppBean.getArgs().getProductType())){
                if(portalH5ToAppBean.getArgs().getUsingOnlineUrl()==1){
                    Intent intent=new Intent(this, WebAppActivity.class);
                    intent.putExtra("appMsg", GsonUtils.getInstance().toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                    startActivity(intent);
                }else if(portalH5ToAppBean.getArgs().getUsingOnlineUrl()==0){
                    Intent intent=new Intent(this, LoadingActivity.class);
                    intent.putExtra("login",true);
                    intent.putExtra("appMsg", GsonUtils.getInstance().toJson(ProtalUtils.getInstance().getPortalH5ToAppBean()));
                    startActivity(intent);
                }
            }else{
                Intent intent=new Intent(this, LoadingActivity.class);
                intent.putExtra("login",true);
                startActivity(intent);
            }
        }else{
            Intent intent=new Intent(this, LoadingActivity.class);
            intent.putExtra("login",true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onQyWxloginFaile(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // SpUtils.get returns an Object that is cast to int. If this activity comes back to the
        // foreground after a successful login, for example after the bind screen, it closes
        // itself.
        if((int) SpUtils.get("tagWxLogin",0) != 0){
            finish();
        }
    }

    @Override
    public void onWXBand(WxLoginBean contents) {
        if (contents == null) {
            return;
        }
        if (contents.getServiceResult() == null) {
            return;
        }
        Intent intent = new Intent(this, WxBandActivity.class);
        intent.putExtra("unionid",contents.getServiceResult().getUnionid());
        startActivity(intent);
    }
}
