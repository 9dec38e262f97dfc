package com.dorsanix.union.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.MyZxingActivity;
import com.dorsanix.client.component.activity.SettingActivity;
import com.dorsanix.client.component.activity.WebActivity;
import com.dorsanix.client.component.adapter.MainDrOrganizationAdapter;
import com.dorsanix.client.component.adapter.MainDrawerAdapter;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.bean.updatebean.UpdateCurPackBean;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.fragment.WebFragment;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.ImLoginContract;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.model.OrgDataModel;
import com.dorsanix.client.component.model.web.IMLoginModel;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.thirdpush.HUAWEIHmsMessageService;
import com.dorsanix.client.component.thirdpush.OPPOPushImpl;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImUtils.BrandUtil;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.utils.wxUtuls.WxShareUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mmkv.MMKV;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiaokeMainActivity extends BaseWebActivity implements RadioGroup.OnCheckedChangeListener, MainDrawerAdapter.OnMusicLibraryListener, HtmlContract.HtmlCodeView
        , HtmlContract.UpdateJsonInfoCodeView, HtmlContract.QueryToolBarMenusInfoCodeView
        , MainDrOrganizationAdapter.OnOrganizationLibraryListener, HtmlContract.OrganizationInfoCodeView, OrgDataContract.RefreshDataView, HtmlContract.YaoFaCaiInfoView, HtmlContract.AppClientUpdate, MainTopRightAdapter.OnListener, ImLoginContract.SaveClientDevicesView, JsDataContract.JsGetDataView,WebJsFunction.CallbackJsFun {

    private final MyHandler handler = new MyHandler(this);

    private static boolean IS_TENCENT_IM_SDK_INITIALIZED;
    private static boolean IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED;

    public static final int OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG = 2003;// 请求设置android app消息提示悬浮权限 requestCode
    private List<ToolBarBeanMy> fragmentList = new ArrayList<>();
    private RadioGroup radiogroup;
    private Dialog forceDialog;
    private TextView iconText;
    private ImageView titleIv;
    private long firstTime = 0;
    private String token;
    private int fragmentTag;
    private RotateAnimation rotate;
    private ImageView mLoadingIv;//增加下载更新动画效果
    private RelativeLayout id_main_title_left;
    private RelativeLayout id_main_title_rl;
    private String filePath;

    //Tab中的个数
    private ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerList = new ArrayList<>();


    private List<ToolBarBean.ServiceResultBean.SiderbarsBean> siderbarsBeanArrayList = new ArrayList<>();

    private ArrayList<PlistPackageBean> packList;

    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_APPID = "appid";
    private static final String KEY_FROM = "from";
    private static final String GET_APP_PROXY_DATA = "getAppProxyData";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_TOOLBAR_DATA = "toolBarData";
    private static final String PUSH_NEW_VIEW = "pushNewView";
    private static final String KEY_PACKAGE_BEAN = "packageBean";
    private static final String DOUHAO = ",";
    private static final String PATH_APP = "/App/";
    private static final String XIE_GANG = "/";
    private static final String FILE_SUFFIX = ".apk";
    private static final String TAG = "MainActivity";
    private static final String KEY_SAVE_DEVICES = "saveDevices";

    //主屏幕布局
    private LinearLayout main_layout;
    private LinearLayout web_layout;
    private LinearLayout screen_layout;
    //bottom底部设置
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    private static final String KEY_WEB = "web";
    private static final String KEY_TEXT = "text";

    private MainTopRightAdapter mainTopRightAdapter;
    private List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList;
    private static final String KEY_LOGIN = "login";
    private static final String KEY_CAID = "caId";
    private static final String CLICK = "click";
    private static final String KEY_IMAGE = "image";

    private int uIcheckBtn = 0;
    private IMLoginModel imLoginModel;
    private final int REQUEST_CODE = 302;
    private HtmlZipModel htmlZipModel;
    private String toolBarVersion = "";
    private static final String KEY_SERVICE_IP = "serviceIp";
    private MMKV mmkv;
    private static final String WARN = "warn";
    private static final String SERVICE = "service";
    private boolean updateStatus;

    private final List<UpdateCurPackBean> updateCurPackBeanList = new ArrayList<>();
    private boolean isReload = false;
    private int forceSize = 0;//强制更新应用个数
    private ArrayList<PlistPackageBean> forcePackage;
    private JsDataModel jsDataModel;
    private boolean login = false;
    private boolean showDialog = false;

    @Override
    protected boolean isNeedDoImEventBusMessage() {
        return true;
    }

    private static final String ERROR_CODE = "ANDyfc0002400001";
    private UpdateDialog appUpdateDialog;
    private AppClientUpdateBean updateBean;
    private static final String THREE = "3";
    private static final String TWO = "2";
    private static final String ONE = "1";


    public static synchronized void setIsTencentImSdkInitialized(boolean isTencentImSdkInitialized) {
        IS_TENCENT_IM_SDK_INITIALIZED = isTencentImSdkInitialized;
    }

    public static synchronized void setIsTencentImSdkInitializedSuccessed(boolean isTencentImSdkInitializedSuccessed) {
        IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED = isTencentImSdkInitializedSuccessed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpUtils.put("tagWxLogin", 0);
        removeALLActivity();
        packageForceSize = 0;
        startTimeMillis = 0;
        EventBus.getDefault().unregister(this);
        if (myWebView != null) {
            web_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }

        stopWebSocketService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProtalUtils.getInstance().isPortalApp()) {
            StatusBarUtil.setTransparentForWindow(this);
        }
        setContentView(R.layout.activity_main_xiaoke);
        mmkv = MMKV.defaultMMKV();
        initView();
        token = (String) SpUtils.get("token", "");
        String time = (String) SpUtils.get("curTimeMillis", "10000");
        long curTimeMillis = System.currentTimeMillis();
        if (TextUtils.isEmpty(token) || Utils.differHours(Long.parseLong(Objects.requireNonNull(time)), curTimeMillis) >= 360) {
            new AlertDialog.Builder(this).setCancelable(false).setMessage("您的登录信息已失效,请退出重新登录").setPositiveButton("确定", (dialog, which) -> reStartLogin()).show();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            login = intent.getBooleanExtra(KEY_LOGIN, false);
        }
        htmlZipModel = new HtmlZipModel(this, this, this, this, this, this);
        imLoginModel = new IMLoginModel(this, this);
        jsDataModel = new JsDataModel(this, token, this.toString());
        htmlZipModel.queryToolBar(token);
        OkHttpUtil.getInstance().getAcceleratedLink(token);
        boolean tencentImEnable = (boolean) SpUtils.get(KEY_TENCENT_IM_ENABLE, true);
        if (tencentImEnable) {
            initImSdk();
        } else {
            unInitImSdk();
            isVisiUnRead(0, false);
        }
        //保存完成登录,保存手机品牌信息
        String devices = (String) SpUtils.get(KEY_SAVE_DEVICES, "");

        String sdkVer = SystemUtil.getAppVersionName(this);
        if (!TextUtils.isEmpty(sdkVer) && !devices.equals(sdkVer)) {
            imLoginModel.saveClientDevices(this, token);
        }


        EventBus.getDefault().register(this);
    }

    private void initView() {

        main_layout = findViewById(R.id.main_layout);
        web_layout = findViewById(R.id.web_layout);
        web_layout.removeAllViews();
        web_layout.addView(myWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myWebView.addJavascriptInterface(new WebJsFunction(this, myWebView, this), "DorsanixJsApi");
        screen_layout = findViewById(R.id.screen_layout);
        screen_layout.setOnClickListener(view -> hideBottomSheet());
        bottomSheetBehavior = BottomSheetBehavior.from(main_layout);
        hideBottomSheet();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        radiogroup = findViewById(R.id.tabs_rg);
        iconText = findViewById(R.id.id_main_title_icon_text);
        id_main_title_left = findViewById(R.id.id_main_title_left);
        titleIv = findViewById(R.id.id_main_title_icon_iv);
        String userInfo = (String) SpUtils.get(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(userInfo)) {
            iconText.setText(userInfo.substring(0, 1));
        }
        rightBtnList = new ArrayList<>();

        RecyclerView mainTopRight = findViewById(R.id.id_main_top_right_rl);
        mainTopRightAdapter = new MainTopRightAdapter(this,rightBtnList);
        mainTopRightAdapter.setOnMusicLibraryListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mainTopRight.setLayoutManager(linearLayoutManager);
        mainTopRight.setAdapter(mainTopRightAdapter);
        id_main_title_rl = findViewById(R.id.id_main_title_rl);
        String toolBarData = mmkv.decodeString(KEY_TOOLBAR_DATA);
        if (!TextUtils.isEmpty(toolBarData)) {
            ToolBarBean toolBarBean = new Gson().fromJson(toolBarData, ToolBarBean.class);
            if (toolBarBean == null) return;
            ToolBarBean.ServiceResultBean serviceResult = toolBarBean.getServiceResult();
            if (serviceResult == null) return;
            toolBarVersion = serviceResult.getVersion();
            if (!serviceResult.isShowHeaderPortrait()) {
                id_main_title_left.setVisibility(View.INVISIBLE);
            } else {
                id_main_title_left.setVisibility(View.VISIBLE);
            }
            setToolBarData(toolBarBean);
        }
    }

    /**
     * 将BottomSheet隐藏
     */
    private void hideBottomSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentShare(ShareEvent shareEvent) {
        ArgsShareView msg = shareEvent.getMsg();

        runOnUiThread(() -> showSharePop(v -> {
            int id = v.getId();
            if (id == R.id.qywx_share) {
                switch (msg.getShareType()) {
                    case KEY_WEB:
                        WxShareUtils.QyWxshareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(), msg.getThumbImage());

                        break;
                    case KEY_TEXT:
                        WxShareUtils.QyWxShareText(this, msg.getTitle(), msg.getDescription());
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.QyWxShareImage(this, msg.getHdImage());
                        break;
                }


            } else if (id == R.id.pengyouquan) {
                switch (msg.getShareType()) {
                    case KEY_WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(), msg.getThumbImage(), 1);

                        break;
                    case KEY_TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 1);
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 1);
                        break;
                }
            } else if (id == R.id.weixinghaoyou) {

                switch (msg.getShareType()) {
                    case KEY_WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(), msg.getThumbImage(), 0);

                        break;
                    case KEY_TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 0);
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 0);
                        break;
                }
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disPlayToolBar(DisplayEvent displayEvent) {
        String disPlay = displayEvent.getDisPlay();
        if (TextUtils.isEmpty(disPlay)) {
            return;
        }
        switch (disPlay) {
            case "hidden":
                id_main_title_rl.setVisibility(View.GONE);
                break;
            case "show":
                handler.postDelayed(() -> id_main_title_rl.setVisibility(View.VISIBLE), 1000);
                break;
            case "visisable":
                id_main_title_rl.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUnReadCount(UnReadCountEvent event) {
        getUnReadCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (id_main_title_rl.getVisibility() == View.GONE) {
            id_main_title_rl.setVisibility(View.VISIBLE);
        }
        //启动Websocket长连接服务
        startWebsocketService();
    }

    public void addGroupview(RadioGroup radioGroup, List<ToolBarBean.ServiceResultBean.FormsBean> formsBeanList) {
        //在添加RadioButton之前把RadioGroup中现有的RadioButton都清掉，否则会叠加，并且点击事件无效
        radioGroup.removeAllViews();

        int i = 0;
        for (ToolBarBean.ServiceResultBean.FormsBean formsBean : formsBeanList) {
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean = formsBean.getBottombar();
            RadioButton radioButton = new RadioButton(this);
            setRadioBtnAttribute(radioButton, bottombarBean.getName(), bottombarBean, i);
            radioGroup.addView(radioButton);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            params.setMargins(DensityUtils.dp2px(this, 0), 0, -10, 0);
            radioButton.setLayoutParams(params);
            i++;
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 此处设置图标的宽度和高度
     *
     * @param radioButton
     * @param title       图标下的文字
     */
    private void setRadioBtnAttribute(RadioButton radioButton, String title, ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean, int id) {
        if (radioButton == null) return;
        radioButton.setBackgroundResource(R.drawable.radio_group_selector);
        radioButton.setTextColor(getResources().getColorStateList(R.drawable.color_radiobutton_xiaoke));
        radioButton.setTextSize(15f);
        // 去掉radioButton前面的小圆点
        radioButton.setButtonDrawable(new StateListDrawable());
        radioButton.setId(id);
        if (id == 0) {
            ViewCompat.animate(radioButton).setDuration(200).scaleX(1.2f).scaleY(1.2f).start();
            uIcheckBtn = 0;
            radioButton.setChecked(true);
        }
        radioButton.setText(title);
        radioButton.setPadding(25, 5, 25, 5);
        radioButton.setGravity(Gravity.CENTER);
        Drawable drawable = getResources().getDrawable(R.drawable.sel_face_main);
        drawable.setBounds(0, 0, DensityUtils.dp2px(this, 50), 8);
        radioButton.setCompoundDrawables(null, null, null, drawable);
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)));
    }

    @Override
    protected int cameraRequestCode() {
        return 805;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 805) {//摄像头权限请求返回
            // 摄像头权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户同意使用CAMERA
                startActivityForResult(new Intent(XiaokeMainActivity.this, MyZxingActivity.class),
                        REQUEST_CODE);
            } else {// 用户不同意，向用户展示该权限作用
                Toast.makeText(this, "请设置摄像头权限,要不您无法使用二维码扫描功能", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 806) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUpdateProgressDialog dialog = new AppUpdateProgressDialog(XiaokeMainActivity.this, updateBean);
                if (!isFinishing())
                    dialog.show();
            } else {
                Toast.makeText(this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 900) {
            reStartLogin();
        } else {
            if (requestCode == REQUEST_CODE) {
                disposeScanResult(data);
            } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {// 仅在Android M及以上版本下检测是否获取到了权限
                    if (!Settings.canDrawOverlays(XiaokeMainActivity.this)) {// 仍未取得权限
                        ToastUtils.showLongText(getString(R.string.txt_overlay_permission_deny));
                    }
                }
            }
        }
    }

    /**
     * 处理扫描结果
     *
     * @param data 携带结果信息
     */
    private void disposeScanResult(Intent data) {
        if (null != data) {
            String scanResult = "";
            //处理扫描结果
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                scanResult = bundle.getString("result_string");
                EventBus.getDefault().post(new ScanCodeEvent("recivedScanResult", scanResult));
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(XiaokeMainActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setTextName(String name) {
        iconText.setText(name.substring(0, 1));
        SpUtils.put(KEY_USER_INFO, name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键
        if (fragmentList.size() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            hideBottomSheet();
            return true;
        }
        WebFragment fragment = (WebFragment) fragmentList.get(fragmentTag).getFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && !fragment.isHidden()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime > 2000) {
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();// 显示提示消息
                        firstTime = secondTime;// 兑换上一次单击事件的时间
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int index) {
        if (fragmentList.size() == 0) return;
        ViewCompat.animate(group.getChildAt(index)).setDuration(200).scaleX(1.2f).scaleY(1.2f).start();
        ViewCompat.animate(group.getChildAt(uIcheckBtn)).setDuration(200).scaleX(1f).scaleY(1f).start();
        uIcheckBtn = index;
        ToolBarBeanMy toolBarBean = fragmentList.get(index);
        replaceFragment(fragmentList.get(fragmentTag).getFragment(), toolBarBean.getFragment(), index);
        List<String> list = new ArrayList<>();
        int[] location = new int[2];
        group.getLocationOnScreen(location);
        list.add(location[0] + DOUHAO + location[1]);
        String reportData = Utils.setReportDataApp(CLICK, toolBarBean.getName(), list);
        LogEntity logEntity = new LogEntity();
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setFromType("2");
        logEntity.setArgs(reportData);
        LogUtils.getInstance().insert(logEntity);
    }


    @Override
    public void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean) {
        if (siderbarsBean.getType().equals(TWO)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(KEY_FROM, PUSH_NEW_VIEW);
            intent.putExtra(KEY_APPID, siderbarsBean.getWeb_app_id());
            intent.putExtra(KEY_URL, siderbarsBean.getUrl_path());
            intent.putExtra(KEY_TYPE, siderbarsBean.getType());
            startActivity(intent);
        } else if (siderbarsBean.getType().equals(ONE)) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    private void ifPackage(PlistPackageBean plistPackageBean) {
        String datafromFile = FileUtils.getDatafromFile(plistPackageBean.getSoftware_id());
        if (TextUtils.isEmpty(datafromFile)) {
            downloadPackage(plistPackageBean);
            return;
        }
        PlistPackageBean cachedPackageBean = new Gson().fromJson(datafromFile, PlistPackageBean.class);
        String localPath = getFilesDir().getAbsolutePath() + PATH_APP + plistPackageBean.getApp_package_name() + XIE_GANG + plistPackageBean.getVersion();
        if (!TextUtils.isEmpty(plistPackageBean.getSoftware_type()) && plistPackageBean.getSoftware_type().equals(THREE)) {
            localPath = getFilesDir().getAbsolutePath() + PATH_APP + plistPackageBean.getApp_package_name();
        }
        File file = new File(localPath);
        if (file.exists()) {
            if (cachedPackageBean.getVersion().equals(plistPackageBean.getVersion())) {
                sizePageUI();
            } else {
                downloadPackage(plistPackageBean);
            }
        } else {
            downloadPackage(plistPackageBean);
        }
    }

    @Override
    public void onHtmlSuccess(AppZipBean appZipBean) {
        if (appZipBean == null) return;
        AppZipBean.ServiceResultBean serviceResult = appZipBean.getServiceResult();
        if (serviceResult == null) return;
        AppZipBean.ServiceResultBean.ClientInfo clientInfo = serviceResult.getClientInfo();
        if (clientInfo == null) return;
        List<AppZipBean.ServiceResultBean.WebAppsBean> webApps = serviceResult.getWebApps();

        if (clientInfo.getIp() != null) {
            SpUtils.put(KEY_SERVICE_IP, clientInfo.getIp());
        } else {
            SpUtils.put(KEY_SERVICE_IP, "");

        }
        if (packList == null) {
            packList = new ArrayList<>();
        } else {
            packList.clear();
        }
        if (forcePackage == null) {
            forcePackage = new ArrayList<>();
        } else {
            forcePackage.clear();
        }
        forceSize = 0;
        for (int i = 0; i < webApps.size(); i++) {
            PlistPackageBean plistPackageBean = new PlistPackageBean();
            plistPackageBean.setSoftware_id(TextUtils.isEmpty(webApps.get(i).getSoftware_id()) ? "" : webApps.get(i).getSoftware_id());
            plistPackageBean.setSoftware_name(TextUtils.isEmpty(webApps.get(i).getSoftware_name()) ? "" : webApps.get(i).getSoftware_name());
            plistPackageBean.setApp_package_name(TextUtils.isEmpty(webApps.get(i).getApp_package_name()) ? "" : webApps.get(i).getApp_package_name());
            plistPackageBean.setWebapp_url(TextUtils.isEmpty(webApps.get(i).getWebapp_url()) ? "" : webApps.get(i).getWebapp_url());
            plistPackageBean.setLocal_path(webApps.get(i).getLocal_path() == null ? "" : webApps.get(i).getLocal_path().toString());
            plistPackageBean.setZip_path(TextUtils.isEmpty(webApps.get(i).getZip_path()) ? "" : webApps.get(i).getZip_path());
            plistPackageBean.setVersion(TextUtils.isEmpty(webApps.get(i).getVersion()) ? "" : webApps.get(i).getVersion());
            plistPackageBean.setVersion_id(webApps.get(i).getVersion_id() == null ? "" : webApps.get(i).getVersion_id());
            plistPackageBean.setForce_update(webApps.get(i).isForce_update());
            plistPackageBean.setSoftware_type(TextUtils.isEmpty(webApps.get(i).getSoftware_type()) ? "" : webApps.get(i).getSoftware_type());
            plistPackageBean.setFile_hash_code(TextUtils.isEmpty(webApps.get(i).getFile_hash_code()) ? "" : webApps.get(i).getFile_hash_code());
            plistPackageBean.setUsing_online_url(webApps.get(i).isUsing_online_url());
            if (!plistPackageBean.isUsing_online_url()) {
                if (!packList.contains(plistPackageBean)) {
                    packList.add(plistPackageBean);
                }
                if (plistPackageBean.isForce_update()) {
                    forcePackage.add(plistPackageBean);
                }
            } else {
                //创建新文件夹数据
                FileUtils.saveDataToFile(plistPackageBean, new Gson().toJson(plistPackageBean));
            }
        }

        new Thread(() -> {
            List<WebVersionEntity> webVersionBeans = WebVersionUtils.getInstance().queryAllDevices();
            if (webVersionBeans != null && webVersionBeans.size() > 0) {
                for (int i = 0; i < webVersionBeans.size(); i++) {
                    String software_id = webVersionBeans.get(i).getSoftware_id();
                    String version = webVersionBeans.get(i).getVersion();
                    for (int j = 0; j < forcePackage.size(); j++) {
                        if (software_id.equals(forcePackage.get(j).getSoftware_id()))
                            if (version.equals(forcePackage.get(j).getVersion())) {
                                forceSize++;
                            }
                    }
                }
            }
            runOnUiThread(() -> {
                if (forceSize == forcePackage.size()) {
                    updateStatus = false;
                    showFragment(centerList);
                    calculationData();
                    htmlZipModel.updateApp(token);
                } else {
                    updateStatus = true;
                    visiUpdateUi();
                }
            });
        }).start();

    }

    private void visiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mLoadingIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
        updateDialog();
    }

    private void invisiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mLoadingIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
    }

    private void initAnimation() {
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间
        mLoadingIv.setAnimation(rotate);
    }

    private void updateDialog() {
        if (forceDialog == null) {
            forceDialog = new Dialog(this, R.style.mainDownLoadStyle);
            forceDialog.setContentView(R.layout.dialog_appupdate);
            forceDialog.setCancelable(false);
        }
        Window window = forceDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        LinearLayout ll = window.findViewById(R.id.downloading_ll);
        mLoadingIv = window.findViewById(R.id.id_loading_iv);
        initAnimation();
        ll.setVisibility(View.VISIBLE);
        forceDialog.show();
        calculationData();
    }


    @Override
    public void onHtmlFaile(String string) {
        reStartLogin();
    }

    private int packageForceSize = 0;

    private void calculationData() {
        for (int i = 0; i < packList.size(); i++) {
            ifPackage(packList.get(i));
        }
    }

    //下载离线文件包
    private void downloadPackage(PlistPackageBean plistPackageBean) {
        if (plistPackageBean == null) {
            return;
        }
        String localPath = getFilesDir().getAbsolutePath() + PATH_APP + plistPackageBean.getApp_package_name() + XIE_GANG + plistPackageBean.getVersion();
        String path = plistPackageBean.getSoftware_type().equals(THREE) ? getFilesDir().getAbsolutePath() + PATH_APP + plistPackageBean.getApp_package_name() + XIE_GANG : localPath;
        downloadWebAppPackage(plistPackageBean, path);
    }

    private void sizePageUI() {
        if (updateStatus) {
            packageForceSize++;
            if (packageForceSize == packList.size()) {
                showFragment(centerList);
                htmlZipModel.updateApp(token);
                invisiUpdateUi();
                if (updateCurPackBeanList.size() > 0) {
                    String json = new Gson().toJson(updateCurPackBeanList);
                    htmlZipModel.updatePackageInfo(token, json);
                }
            }
        }
    }


    private void downloadWebAppPackage(PlistPackageBean plistPackageBean, String unZipPath) {
        String zipPath = getCacheDir().getAbsolutePath() + "/" + plistPackageBean.getApp_package_name() + "/" + plistPackageBean.getVersion() + ".zip";
        File zipFile = new File(zipPath);
        String localMd5 = FileUtils.getFileMD5(zipFile);
        if (TextUtils.isEmpty(plistPackageBean.getFile_hash_code()) || !localMd5.equals(plistPackageBean.getFile_hash_code())) {
            DownloadUtil.getInstance().downloadSingleFile(plistPackageBean, getFilesDir() + File.separator + "Zip", new MyDownloadUtilDownloadCallBack(this, plistPackageBean, unZipPath));
        } else {
            new ZipTask(zipPath, unZipPath, plistPackageBean, handler).execute();
        }
    }

    private static final class MyDownloadUtilDownloadCallBack implements DownloadUtil.DownloadCallBack {

        private final PlistPackageBean packageBean;
        private final WeakReference<XiaokeMainActivity> activityWeakReference;
        private final String unZipPath;

        MyDownloadUtilDownloadCallBack(XiaokeMainActivity activity, PlistPackageBean plistPackageBean, String unZipPath) {
            activityWeakReference = new WeakReference<>(activity);
            this.packageBean = plistPackageBean;
            this.unZipPath = unZipPath;
        }

        @Override
        public void onError(String msg) {
            if (activityWeakReference != null) {
                if (activityWeakReference.get() != null) {
                    XiaokeMainActivity activity = activityWeakReference.get();
                    activity.sizePageUI();
                    AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(MyApplicationHelper.getInstance().getApplication());
                    appLog.setReqUrl(packageBean.getZip_path());
                    appLog.setReqParam(packageBean.getZip_path());
                    appLog.setErrLevel(WARN);
                    appLog.setErrMsg(msg);
                    appLog.setEventName("H5资源包下载失败");
                    appLog.setErrCode(ERROR_CODE);
                    appLog.setRemark(SERVICE);
                    OkHttpUtil.getInstance().sendPostRequest("https://operlog.example/log/sendAppErrorLog", appLog);
                    if (packageBean.isForce_update()) {
                        if (!activity.isFinishing() && !activity.showDialog) {
                            activity.showFileErrorDialog();
                            activity.showDialog = true;
                        }
                    }

                }
            }

        }

        @Override
        public void onSuccess(PlistPackageBean plistPackageBean, String path) {
            if (activityWeakReference != null) {
                if (activityWeakReference.get() != null) {

                    XiaokeMainActivity activity = activityWeakReference.get();
                    if (activity.updateStatus) {
                        new ZipTask(path, unZipPath, packageBean, activity.handler).execute();
                    } else {
                        LocalZipEntity localZipEntity = new LocalZipEntity();
                        localZipEntity.setPath(path);
                        localZipEntity.setSoftware_id(plistPackageBean.getSoftware_id());
                        localZipEntity.setVersion(plistPackageBean.getVersion());
                        localZipEntity.setJson(new Gson().toJson(packageBean));
                        LocalZipUtils.getInstance().insert(localZipEntity);
                    }
                }
            }
        }
    }

    @Override
    public void onQuerySuccess(ToolBarBean toolBarBean) {
        if (toolBarBean == null) return;
        if (toolBarBean.getServiceResult() == null) return;
        htmlZipModel.getOrganizationList(token);
        mmkv.encode(KEY_TOOLBAR_DATA, new Gson().toJson(toolBarBean));
        if (!toolBarBean.getServiceResult().isShowHeaderPortrait()) {
            id_main_title_left.setVisibility(View.INVISIBLE);
        } else {
            id_main_title_left.setVisibility(View.VISIBLE);
        }
        if (!toolBarVersion.equals(toolBarBean.getServiceResult().getVersion())) {
            setToolBarData(toolBarBean);
        }
        siderbarsBeanArrayList = toolBarBean.getServiceResult().getSiderbars();
        showFragment(centerList);
    }

    private void setToolBarData(ToolBarBean toolBarBean) {
        if (toolBarBean != null) {
            List<ToolBarBean.ServiceResultBean.FormsBean> formsBeanList = toolBarBean.getServiceResult().getForms();
            centerList.clear();
            List<ToolBarBean.ServiceResultBean.FormsBean> leftList = new ArrayList<>();
            rightBtnList.clear();
            if (formsBeanList == null) return;
            for (int i = 0; i < formsBeanList.size(); i++) {
                ToolBarBean.ServiceResultBean.FormsBean formsBean = formsBeanList.get(i);
                String align = formsBean.getBottombar().getAlign();
                if (TextUtils.isEmpty(align)) {
                    continue;
                } else {
                    switch (align) {
                        case "1":
                            leftList.add(formsBean);
                            break;
                        case "2":
                            centerList.add(formsBean);
                            break;
                        case "3":
                            rightBtnList.add(formsBean);
                            break;
                    }
                }
            }
            addGroupview(radiogroup, centerList);
        }

    }

    private void showFragment(List<ToolBarBean.ServiceResultBean.FormsBean> formsBeanList) {
        // Tabs already built are kept; an empty list (first build, or the reset cleared it) first
        // removes the pages left from an earlier build.
        if (fragmentList.isEmpty()) {
            for (Fragment old : getSupportFragmentManager().getFragments()) {
                if (old.getId() == R.id.ly_content) {
                    getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
                }
            }
        }
        for (int i = fragmentList.size(); i < formsBeanList.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean = formsBeanList.get(i).getBottombar();
            ToolBarBeanMy toolBarBeanMy = new ToolBarBeanMy(bottombarBean.getId(), bottombarBean.getForm_id(), bottombarBean.getName(), bottombarBean.getType(),
                    bottombarBean.getWeb_app_id(), bottombarBean.getUrl_path(), bottombarBean.getIcon(), bottombarBean.getIcon_hover(), bottombarBean.getAlign(), bottombarBean.getToolbar_type());
            if (bottombarBean.getType().equals(TWO)) {
                WebFragment webFragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("toolBarBean", toolBarBeanMy);
                bundle.putInt("id", i);
                webFragment.setArguments(bundle);
                toolBarBeanMy.setFragment(webFragment);
            }

            fragmentList.add(toolBarBeanMy);
        }
        if (fragmentList.size() > 0) {
            replaceFragment(fragmentList.get(0).getFragment(), fragmentList.get(0).getFragment(), 0);
            mainTopRightAdapter.dataNotify(rightBtnList);
        }
        if (siderbarsBeanArrayList.size() > 0) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();

            }
            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            String web_app_id = siderbarsBean.getWeb_app_id();
            String url_path = siderbarsBean.getUrl_path();
            PlistPackageBean bean = Utils.getPackageBean(web_app_id);
            if (bean != null) {
                String path = getFilesDir().getAbsolutePath() + PATH_APP + bean.getApp_package_name() + XIE_GANG + bean.getVersion() + "/index.html";
                File indexFile = new File(path);
                if (indexFile.exists()) {
                    String onlinePath = "http://127.0.0.1:7650/" + bean.getApp_package_name() + "/" + bean.getVersion() + "/" + url_path;
                    if (myWebView != null) {
                        myWebView.loadUrl(onlinePath);
                        if (isReload) {
                            myWebView.reload();
                            isReload = false;
                        }
                    }
                    titleIv.setOnClickListener(v -> {
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        List<String> list = new ArrayList<>();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        list.add(location[0] + DOUHAO + location[1]);
                        String reportData = Utils.setReportDataApp(CLICK, "侧栏", list);
                        LogEntity entity = new LogEntity();
                        entity.setTime(Long.parseLong(Utils.getDate(0)));
                        entity.setFromType("2");
                        entity.setArgs(reportData);
                        LogUtils.getInstance().insert(entity);
                    });
                }
            }
        }
        initAllLog();
    }

    private long startTimeMillis = 0;

    public void replaceFragment(Fragment fromFragment, @NonNull Fragment toFragment, int tag) {
        fragmentTag = tag;
        String web_app_id = fragmentList.get(tag).getWeb_app_id();
        if (isFinishing()) {
            Log.e("TAG", "MainActivity have no init finished and getActivity() == null");
            return;
        }
        if (fromFragment != toFragment) {
            if (!toFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fromFragment)
                        .add(R.id.ly_content, toFragment, web_app_id)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fromFragment)
                        .show(toFragment)
                        .commitAllowingStateLoss();
            }
        } else {
            if (!toFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.ly_content, toFragment, web_app_id)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(toFragment)
                        .commitAllowingStateLoss();
            }
        }

    }

    static final class MyHandler extends Handler {
        WeakReference<XiaokeMainActivity> mainActivityWeakReference;

        MyHandler(XiaokeMainActivity activity) {
            mainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            XiaokeMainActivity activity = mainActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Bundle arguments;
            switch (msg.what) {
                case 10002:
                    arguments = msg.getData();
                    if (arguments == null) {
                        activity.invisiUpdateUi();
                        return;
                    }
                    PlistPackageBean plistPackageBean = arguments.getParcelable(KEY_PACKAGE_BEAN);
                    //本地解压好后科创文件夹名
                    activity.updateCurPackBeanList.add(new UpdateCurPackBean(plistPackageBean.getSoftware_id(), plistPackageBean.getVersion_id()));
                    FileUtils.saveDataToFile(plistPackageBean, new Gson().toJson(plistPackageBean));
                    FileUtils.deleteOldFile(activity, plistPackageBean);
                    if (activity.updateStatus)
                        activity.sizePageUI();
                    break;
                case 10003:
                    //解压失败
                    arguments = msg.getData();
                    if (arguments == null) {
                        activity.invisiUpdateUi();
                        return;
                    }
                    PlistPackageBean failedBean = arguments.getParcelable(KEY_PACKAGE_BEAN);
                    String error = arguments.getString("error");
                    if (failedBean != null) {
                        String zipPath = failedBean.getZip_path();
                        String[] split = zipPath.split("\\/");
                        String filesPath = activity.getFilesDir().getAbsolutePath() + "/Zip/" + split[split.length - 1];
                        File zipFile = new File(filesPath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(MyApplicationHelper.getInstance().getApplication());
                        appLog.setReqUrl(failedBean.getZip_path());
                        appLog.setReqParam(failedBean.getZip_path());
                        appLog.setErrLevel(WARN);
                        appLog.setErrMsg(error);
                        appLog.setEventName("H5资源包解压失败");
                        appLog.setErrCode(ERROR_CODE);
                        appLog.setRemark(SERVICE);
                        OkHttpUtil.getInstance().sendPostRequest("https://operlog.example/log/sendAppErrorLog", appLog);
                    }

                    if (!activity.isFinishing() && !activity.showDialog) {
                        activity.showFileErrorDialog();
                        activity.showDialog = true;
                    }
                    break;
                case 100001:
                    File file = new File(activity.filePath);
                    if (file.exists()) {
                        activity.initOSS(file, "log");
                    }
                    break;
            }
        }
    }

    @Override
    protected void initLoginChatSDKSuccessed() {
        prepareThirdPushToken();
        getUnReadCount();
    }

    private void prepareThirdPushToken() {
        // 向IM SDK 设置第三方推送Token
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();

        if (BrandUtil.isBrandHuawei()) {// 华为离线推送，提前获取厂商Push的token
            new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = AGConnectServicesConfig.fromContext(XiaokeMainActivity.this).getString("client/app_id");// 必须加，不然报错：Failed to get token for appId is null, subjectId : HCM
                        String token = HmsInstanceId.getInstance(XiaokeMainActivity.this).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            // 因为 Push token 需要在前面，所以这里再调用一次
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else if (BrandUtil.isBrandVivo()) {// vivo离线推送

            PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                if (state == 0) {
                    PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }

                        @Override
                        public void onFail(Integer errorCode) {
                        }
                    });
                }
            });
        } else if (HeytapPushManager.isSupportPush(this)) {// oppo离线推送
            HeytapPushManager.init(this, true);
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            oppoPush.createNotificationChannel(this);
            HeytapPushManager.register(this, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPKEY, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPSECRET, oppoPush);
        }
    }

    private int allUnReadCount = 0;

    private void getUnReadCount() {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                int totalUnReadCount = Integer.parseInt(String.valueOf(count));
                allUnReadCount = totalUnReadCount;
                XiaokeMainActivity.this.isVisiUnRead(totalUnReadCount, false);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void isVisiUnRead(int count, boolean isAdd) {
        if (isAdd) {
            allUnReadCount = allUnReadCount + count;
            mainTopRightAdapter.notifyMsg(allUnReadCount, isAdd);
            // 设置华为角标
            HUAWEIHmsMessageService.updateBadge(this, allUnReadCount);
        } else {
            if (count == 0) {
                mainTopRightAdapter.notifyMsg(count, false);
                // 清除华为离线推送角标
                HUAWEIHmsMessageService.updateBadge(this, 0);
            } else {
                mainTopRightAdapter.notifyMsg(count, isAdd);
                // 设置华为角标
                HUAWEIHmsMessageService.updateBadge(this, count);
            }

        }

    }

    @Override
    public void onFocusSelected(int position) {
    }


    @Override
    public void onOrganizationFaile(String errorMsg) {
    }

    @Override
    public void onQueryFaile(String errorMsg) {
    }

    @Override
    public void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean menuBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("manageProductId", 1);
        String json = GsonUtils.getInstance().toJson(map);
        OrgDataModel model = new OrgDataModel(this);
        model.refreshToken(json);
    }

    @Override
    public void onOrganizationSuccss(HumanOrganizationBean organizationBean) {
        if (organizationBean == null) return;
        if (organizationBean.getServiceResult() == null) return;
        if (!TextUtils.isEmpty(organizationBean.getServiceResult().getName())) {
            setTextName(organizationBean.getServiceResult().getName());
        }
        if (!TextUtils.isEmpty(organizationBean.getServiceResult().getCaid())) {
            SpUtils.put(KEY_CAID, organizationBean.getServiceResult().getCaid());
        }
        if (!TextUtils.isEmpty(organizationBean.getServiceResult().getId())) {
            SpUtils.put(KEY_CAID, organizationBean.getServiceResult().getId());
        }
        if (login) {
            List<String> list = new ArrayList<>();
            String reportData = Utils.setReportDataApp(KEY_LOGIN, (String) SpUtils.get(KEY_CAID, ""), list);
            LogEntity entity = new LogEntity();
            entity.setTime(Long.parseLong(Utils.getDate(0)));
            entity.setFromType("2");
            entity.setArgs(reportData);
            LogUtils.getInstance().insert(entity);
        }
    }

    @Override
    public void onRefreshFailed(String errorMsg) {
    }

    @Override
    public void onRefreshSuccess(RefreshOrgBen info) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onYaoFaCaiInfoSuccess(YfcUserBean bean) {
        if (bean == null) return;
        if (bean.getServiceResult() == null) return;
        final String[] sonNames = getResources().getStringArray(R.array.son_list);
        final List<YfcUserBean.ServiceResultBean.RoleBean> roleBeans = bean.getServiceResult().getRole();
        final ArrayList<String> roleNames = new ArrayList<>();
        for (final String name : sonNames) {
            for (int i = 0; i < roleBeans.size(); i++) {
                if (name.equals(roleBeans.get(i).getRoleName())) {
                    roleNames.add(name);
                }
            }
        }
    }

    @Override
    public void onYaoFaCaiInfoFaile(String errorMsg) {
        Toast.makeText(this, "" + errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateSuccess(AppClientUpdateBean bean) {
        if (bean == null) return;
        if (bean.getServiceResult() == null) return;
        int versionCode = HeaderUtils.getAppVersionCode(this);
        updateBean = bean;
        if (bean.getServiceResult().getCurrent_inner_version() > versionCode) {
            appUpdateDialog = new UpdateDialog(this, bean);
            appUpdateDialog.show();
            appUpdateDialog.setUpdateCancel(v -> appUpdateDialog.dismiss());
            appUpdateDialog.showUpdateDialog(v -> {
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bean.getServiceResult().getCurrent_version() + FILE_SUFFIX);
                    String updateFileCode = FileUtils.getFileMD5(file);
                    String downCode = bean.getServiceResult().getFile_hash_code();
                    if (!TextUtils.isEmpty(updateFileCode) && updateFileCode.equals(downCode) && file.exists()) {
                        startActivity(Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + bean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                    } else {
                        appUpdateDialog.dismiss();
                        AppUpdateProgressDialog dialog = new AppUpdateProgressDialog(this, bean);
                        if (!isFinishing())
                            dialog.show();
                    }

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
                }
            });
        }
    }

    @Override
    public void onUpdateFaile(String errorMsg) {

    }

    @Override
    public void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean topRightMenuBean) {
        if (rightBtnList == null) return;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(KEY_FROM, PUSH_NEW_VIEW);
        intent.putExtra(KEY_APPID, topRightMenuBean.getBottombar().getWeb_app_id());
        intent.putExtra(KEY_URL, topRightMenuBean.getBottombar().getUrl_path());
        intent.putExtra(KEY_TYPE, topRightMenuBean.getBottombar().getType());

        startActivity(intent);
    }

    @Override
    public void onSaveDevicesSuccess(SaveClientDevicesBean bean){
        String sdkVer = SystemUtil.getAppVersionName(this);
        SpUtils.put(KEY_SAVE_DEVICES, sdkVer);
    }

    @Override
    public void onSaveDevicesFaile(String msg) {
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean bean) {

    }

    @Override
    public void onSaveFaile(String message) {

    }

    private static final String KEY_TENCENT_IM_ENABLE = "tencentImEnable";

    @Override
    protected void doTencentIMOnlineStatusAction(TencentIMEvent event) {
        if (event.getStatus() == 200) {
            startTimeMillis = System.currentTimeMillis();
            List<String> list = new ArrayList<>();
            String reportData = Utils.setReportDataApp("switchBack", (String) SpUtils.get(KEY_CAID, ""), list);
            LogEntity entity = new LogEntity();
            entity.setFromType("2");
            entity.setTime(Long.parseLong(Utils.getDate(0)));
            entity.setArgs(reportData);
            LogUtils.getInstance().insert(entity);
        } else {
            ImLoginBean.ServiceResultBean serviceResult = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
            boolean tencentImEnable = (boolean) SpUtils.get(KEY_TENCENT_IM_ENABLE, true);
            if (tencentImEnable && null != serviceResult) {
                if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED){
                    initLoginChatSDK(serviceResult.getUserId(), serviceResult.getUserSig());
                }else{
                    getUnReadCount();
                }

            }

            // 切回前台超过15分钟则重新拉取离线包配置
            long curSwitchFrontTime = System.currentTimeMillis();
            if(startTimeMillis>0){
                if(curSwitchFrontTime-startTimeMillis>900000L){
                    if (!TextUtils.isEmpty(token) && htmlZipModel != null) {
                        packageForceSize=0;
                        fragmentList.clear();
                        uIcheckBtn=0;
                        radiogroup.check(0);
                        isReload = true;
                        htmlZipModel.updateZipSetting(token);
                    }
                }
            }

            List<String> list = new ArrayList<>();
            String reportData = Utils.setReportDataApp("switchFront", (String) SpUtils.get(KEY_CAID, ""), list);
            LogEntity entity = new LogEntity();
            entity.setFromType("2");
            entity.setTime(Long.parseLong(Utils.getDate(0)));
            entity.setArgs(reportData);
            LogUtils.getInstance().insert(entity);
        }
    }

    @Override
    public void webCallSn(String data) {

    }

    @Override
    public void webCallAppV2(String data) {
        BaseArgsV2 baseArgsV2 = JSON.parseObject(data, BaseArgsV2.class);
        String sn = baseArgsV2.getSn();
        String command = baseArgsV2.getCommand();
        baseArgsV2.setSn(sn + DOUHAO + command);
        if (GET_APP_PROXY_DATA.equals(command)) {
            jsDataModel.getJsDataV2(baseArgsV2);
        }
    }

    @Override
    public void webCallApp(String data) {
        BaseArgs baseArgs = new Gson().fromJson(data, BaseArgs.class);
        String command = baseArgs.getCommand();
        String sn = baseArgs.getSn();

        switch (command) {
            case GET_APP_PROXY_DATA: {
                FromJsBean fromJsBean = new Gson().fromJson(data, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
            }
            break;
            case "refreshToken": {
                FromJsBeanRefreshToken fromJsBean = new Gson().fromJson(data, FromJsBeanRefreshToken.class);
                jsDataModel.refreshToken(fromJsBean);
            }
            break;
            case "getAppInfo": {
                appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
            }
            break;
            case "queryNetStatus": {
                int verify = NetWorkInfoUtils.verify(this);
                boolean isNet = verify > -1;
                int netStatus = 0;
                if (isNet) {
                    netStatus = 1;
                }
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put("status", netStatus);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
            }
            break;
            case "scanQRCode": {
                scanZing(sn);
            }
            break;
            default: {
                appCallWeb(sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
            }

            break;
        }
    }

    @Override
    public void onResponseSuccess(String oriSn, String response, boolean isCallWebResult) {

        appCallWeb(oriSn, response);
    }

    @Override
    public void onResponseFailed(String oriSn, String response) {

        appCallWeb(oriSn, response);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent websocketResponseEvent) {
        if (null != websocketResponseEvent && this.toString().equals(websocketResponseEvent.from)) {
            appCallWeb(websocketResponseEvent.oriSn, websocketResponseEvent.responseStr, websocketResponseEvent.version);
        }
    }


    private void showAppMsg(String msg) {
        JSONObject appMsgJsonObj = null;
        try {
            appMsgJsonObj = JSONObject.parseObject(msg);
        } catch (Exception e) {
            Log.e("kdkdkd ", "MainActivity.showAppMsg error return:" + e.getMessage());
        }
        if (null == appMsgJsonObj) {
            Log.e("kdkdkd", "MainActivity.showAppMsg return:" + msg);
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean grantState = Settings.canDrawOverlays(XiaokeMainActivity.this);
            if (!grantState) {
                ToastUtils.showLongText(getString(R.string.txt_overlay_permission_tips));
                try {//引导用户授权"显示在其他应用上层"权限
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
        }
        CC.obtainBuilder("GFComponent")
                .setActionName("action_show_marquee_msg")
                .addParam("appMsg", msg)
                .build()
                .callAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAppMsg(AppWebSocketMessageEvent appWebSocketMessageEvent) {
        if (null != appWebSocketMessageEvent && !TextUtils.isEmpty(appWebSocketMessageEvent.getMsg())) {
            showAppMsg(appWebSocketMessageEvent.getMsg());
        } else {
            Log.e("cexo", "MainScreenActivity.showAppMsg():" + appWebSocketMessageEvent);
        }
    }

    private void startWebsocketService() {
        startAppMsgWebsocketService();
        startWebsocketsProxyService();
    }

    private void startAppMsgWebsocketService() {
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            return;
        }

        try {
            if (!AppUtils.isServiceRunning(XiaokeMainActivity.this, "com.dorsanix.client.component.service.WebsocketsService")) {
                Intent intentService = new Intent(this, WebsocketsService.class);
                startService(intentService);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog(TAG, "startAppMsgWebsocketService", e.getMessage(), WARN);
        }
    }

    private void startWebsocketsProxyService() {
        WebsocketsProxyService.startWebsocketProxyService(this);
    }

    private void stopWebSocketService() {
        stopAppMsgWebsocketService();
        stopWebsocketsProxyService();
    }

    private void stopAppMsgWebsocketService() {
        Intent intentService = new Intent(this, WebsocketsService.class);
        stopService(intentService);
    }

    private void stopWebsocketsProxyService() {
        Intent intentService = new Intent(this, WebsocketsProxyService.class);
        stopService(intentService);
    }

}
