/*
 * Runs the main portal screen: a shared WebView in main_layout that shows the first side menu
 * entry, a row of top tabs each backed by a WebFragment, and top-right buttons, all built from a
 * toolbar query. onCreate checks the stored token, then queryToolBar leads to onQuerySuccess,
 * which splits the forms into tabs and buttons, builds the fragments and asks for the package
 * setting. onHtmlSuccess compares the forced packages with the downloaded-version table. It either
 * shows the tabs at once or opens a blocking dialog while ifPackage, downLoadPackage, ZipTask and
 * MyHandler bring packages up to date, each one counted by sizePageUI. Bridge commands from the
 * page go through JsDataModel and come back through appCallWeb, and EventBus events drive
 * location, sharing, chat state, toolbar display and styling. The shared state is fragmentList,
 * fragmentTag and uIcheckBtn for the tabs, and packList, forcePackage, updateStatus and
 * packageForceSize for the packages.
 */
package com.dorsanix.portal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.activity.SettingActivity;
import com.dorsanix.client.component.activity.SmallVideoActivity;
import com.dorsanix.client.component.activity.WebActivity;
import com.dorsanix.client.component.adapter.MainDrOrganizationAdapter;
import com.dorsanix.client.component.adapter.MainDrawerAdapter;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppLogoutEvent;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.OpenSideMenuEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.ScanZingEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.StartLocationEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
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
import com.dorsanix.client.component.service.LocationService;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.thirdpush.HUAWEIHmsMessageService;
import com.dorsanix.client.component.thirdpush.OPPOPushImpl;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.DrawableUtil;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImUtils.BrandUtil;
import com.dorsanix.client.component.utils.Logger;
import com.dorsanix.client.component.utils.MapUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.utils.wxUtuls.WxShareUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.client.component.view.OrgSelectPopupWindow;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.portal.R;
import com.dorsanix.portal.httpservice.UrlHelper;
import com.dorsanix.portal.model.PortalModel;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mmkv.MMKV;
import com.vivo.push.PushClient;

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

public class PortalMainScreenActivity extends BaseWebActivity
        implements RadioGroup.OnCheckedChangeListener, MainDrawerAdapter.OnMusicLibraryListener, HtmlContract.HtmlCodeView,
        HtmlContract.UpdateJsonInfoCodeView, HtmlContract.QueryToolBarMenusInfoCodeView, MainDrOrganizationAdapter.OnOrganizationLibraryListener,
        HtmlContract.OrganizationInfoCodeView, OrgDataContract.RefreshDataView, HtmlContract.YaoFaCaiInfoView, HtmlContract.AppClientUpdate, MainTopRightAdapter.OnListener,
        ImLoginContract.SaveClientDevicesView, JsDataContract.JsGetDataView, WebJsFunction.CallbackJsFun {
    private static final String TAG = "PortalMainScreen";
    public static final String AND = "AND";
    public static final String WARN = "warn";
    public static final int OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG = 2003;
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FROM = "from";
    private static final String KEY_CAID = "caId";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_IMAGE = "image";
    private static final String TEXT = "text";
    private static final String WEB = "web";
    private static final String CLICK = "click";
    private static final String KEY_BAIDU_MAP = "BaiduMap";

    /**
     * Log tag and message prefixes for the location listener. They are joined with the location
     * type, its description or an exception message, then written to the local log and sent
     * remotely with Http.sendLog at WARN level.
     */
    public static final String BAIDU_MAP = "BaiduMap";
    public static final String APP_ID = "appId:";
    public static final String BD_LOCATION = "bdLocation:";
    public static final String LOCATION_ERROR = "location Error, ErrCode:";
    public static final String LOCATION_ERROR_111 = "location Error111, ErrCode:";
    public static final String ERR_INFO = ", errInfo:";
    public static final String LOCATION_ERROR_222 = "location Error222:";
    public static final String LINE_BREAK = "\n";

    /**
     * Minimum number of doctor organizations needed before the org-switch button is kept in the
     * top-right list. With a null list or fewer entries, isNeedHideOrgSelectEntrance drops it.
     * Example: one organization gives 1 < 2, so the button is hidden.
     */
    public static final int SHOW_ORG_SELECT_MIN_COUNT = 2;

    /**
     * Intent extras read in onCreate. The first holds the serializable organization list, the
     * second the selected index, which defaults to 0. Both are later handed to
     * OrgSelectPopupWindow.
     */
    public static final String EXTRA_DOCTOR_ORGANIZE_LIST = "extra_doctor_organize_list";
    public static final String EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION = "extra_current_doctor_org_select_position";

    /**
     * Toolbar位置（1左，2居中，3右）
     */
    public static final String TYPE_LEFT = "1";
    public static final String TYPE_CENTER = "2";
    public static final String TYPE_RIGHT = "3";
    /**
     * Path segment under getFilesDir() where packages are unzipped. H5 packages go to
     * <filesDir>/App/<package>/<version>, and software type "3" goes to <filesDir>/App/<package>
     * with no version folder.
     */
    private static final String APP = "/App/";

    /**
     * Error code attached to the remote log entry for both a failed package download and a failed
     * unzip.
     */
    private static final String ERROR_CODE = "ANDyfc0002400001";
    private static final String FILE_SUFFIX = ".apk";
    /**
     * Bundle key under which ZipTask's result message carries the PlistPackageBean. MyHandler
     * reads it for both the success and the failure message.
     */
    private static final String PACKAGE_BEAN = "packageBean";

    private HtmlZipModel htmlZipModel;
    private JsDataModel jsDataModel;
    private IMLoginModel imLoginModel;
    private RadioGroup radiogroup;
    public DrawerLayout mDrawerlayout;
    private FrameLayout ly_content;
    private RelativeLayout id_main_title_rl;
    private View line_main_title;
    private RelativeLayout id_main_rootview_rl;
    /**
     * One entry per center tab, in the same order as the RadioButtons. A button's id equals its
     * index here, so onCheckedChanged uses checkedId directly as the list index. It is cleared on
     * destroy and by the long-background reset, which makes showFragment build it again.
     */
    private final List<ToolBarBeanMy> fragmentList = new ArrayList<>();
    private RelativeLayout id_main_title_left;
    private TextView iconText;
    private UpdateDialog appUpdateDialog;
    private ImageView mLoadingIv;
    /**
     * Last update response, kept so that granting storage permission (request 806) can open the
     * progress dialog for it.
     */
    private AppClientUpdateBean updateBean;
    /**
     * Non-cancelable dialog shown while forced packages are brought up to date. updateDialog
     * creates it lazily, and visiUpdateUi or invisiUpdateUi dismisses it and sets it back to null.
     */
    private Dialog forceDialog;
    /**
     * Packages served from local files, that is every package not marked using_online_url, rebuilt
     * by onHtmlSuccess. Its size is the target count in sizePageUI.
     */
    private ArrayList<PlistPackageBean> packList;
    /**
     * True while the blocking dialog waits for packages. It gates counting both in sizePageUI and
     * in the unzip-success branch of MyHandler.
     */
    private boolean updateStatus;
    /**
     * Index in fragmentList of the tab last passed to replaceFragment. onCheckedChanged uses it as
     * the fragment to hide on the next switch, and onKeyDown uses it to find the visible tab.
     */
    private int fragmentTag;
    /**
     * Forms whose bottombar align is "2", one per RadioButton. setToolBarData refills it only when
     * the toolbar version changes.
     */
    private final ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerList = new ArrayList<>();
    private RecyclerView mainTopRight;
    /**
     * Forms whose align is "3", passed to MainTopRightAdapter in initView. setToolBarData clears
     * and refills it, and showFragment hands it to dataNotify.
     */
    private List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList;
    private MainTopRightAdapter mainTopRightAdapter;
    private final static String DOU_HAO = ",";
    /**
     * Side menu entries from the toolbar response, replaced on each onQuerySuccess. Only the first
     * entry is loaded into myWebView, and an empty list skips the side page entirely.
     */
    private List<ToolBarBean.ServiceResultBean.SiderbarsBean> siderbarsBeanArrayList = new ArrayList<>();
    /**
     * 当前选中的RadioButton
     */
    private int uIcheckBtn = 0;
    /**
     * setToolBarData runs only when the response version differs from this value. It starts empty,
     * so any non-empty response version rebuilds the tabs.
     */
    private String toolBarVersion = "";
    private RotateAnimation rotate;
    /**
     * Set by the long-background reset in onTencentIM. loadSlideWebView then reloads the page once
     * after loadUrl and clears the flag.
     */
    private boolean isReload = false;
    /**
     * Number of forced packages whose downloaded version already matches. It is counted on a
     * worker thread in onHtmlSuccess and compared with forcePackage.size() on the UI thread.
     */
    private int forceSize = 0;
    /**
     * Login extra from the intent. When true, onOrganizationSuccss stores a "login" report entry
     * in the local log table.
     */
    private boolean login = false;
    /**
     * Forced packages that must be ready before the tabs show without the blocking dialog. Which
     * packages land here depends on isFirstRequestH5Resource.
     */
    private ArrayList<PlistPackageBean> forcePackage;
    /**
     * Set after the file error dialog has been shown once, so later download or unzip failures do
     * not open more of these dialogs.
     */
    private boolean showDialog = false;
    /**
     * Tally of granted results for request 801, reset to 0 after each result is handled.
     */
    protected int grantedCount = 0;
    /**
     * Keyed by the caller's from string; configNav stores the latest style for each key.
     */
    private HashMap<String, ToolbarStyleBean> tbStyleMap = new HashMap<>();//某些页面可能需要单独设置导航样式

    /**
     * On the first package response, only forced packages with index_flag 1 block the UI. On every
     * later response, all forced packages do.
     */
    private boolean isFirstRequestH5Resource = true;

    private LinearLayout main_layout;//H5容器布局
    /**
     * Bridge object exposed to the page as DorsanixJsApi. This activity receives its callbacks:
     * webCallApp, webCallAppV2, configNav and webCallSn.
     */
    private WebJsFunction webJsFunction;

    private MMKV mmkv;
    /**
     * The only command webCallAppV2 handles, and the first case in webCallApp.
     */
    private static final String GET_APP_PROXY_DATA = "getAppProxyData";

    /**
     * Value of the from extra when WebActivity is opened from a side menu entry or a top-right
     * button.
     */
    private static final String PUSH_NEW_VIEW = "pushNewView";
    private static final String SERVICE = "service";

    /**
     * 腾讯IM未读消息数
     */
    private int allUnReadCount;

    /**
     * Header icon. Its click opens the drawer through titleIvOnClickListener unless the slide view
     * is hidden or the app config hides the top tab and slide.
     */
    private ImageView titleIv;

    /**
     * SpUtils key. When it is false, onCreate de-initializes the IM SDK and sets the unread badge
     * to 0.
     */
    private static final String TENCENT_IM_ENABLE = "tencentImEnable";

    /**
     * Side menu types compared in onTabSelected ("1" opens settings, "2" opens a web page).
     * Software type "3" is unzipped without a version folder.
     */
    private static final String ONE = "1";
    private static final String TWO = "2";
    private static final String THREE = "3";
    private static final String XIE_GANG = "/";

    /**
     * Receives ZipTask results (what 10002 on success, 10003 on failure) and runs the delayed
     * "show" of the header. It holds the activity only weakly.
     */
    private final MyHandler handler = new MyHandler(this);
    private static final String KEY_APPID = "appid";

    /**
     * Fetched from DorsanixCloudApplication in startLocation and set to null in stopLocation.
     * While it is non-null, mLocationListener is registered on it.
     */
    private LocationService locationService;

    /**
     * Turns each location callback into a LocationEvent for subscribers and then stops location.
     * The event carries coordinates when the type is a success code and the coordinates validate,
     * and an error text otherwise.
     */
    BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // AppId is read only to tag the remote log entries.
            String appId = (String) SpUtils.get("AppId", "");
            Http.sendLog("MainActivity.onLocDiagnosticMessage() 11", APP_ID + appId,
                    BD_LOCATION + (location != null ? GsonUtils.getInstance().toJson(location) : ""), WARN);
            Log.e(BAIDU_MAP, BD_LOCATION + location);
            // 61、161、66 为定位成功的返回类型
            if (location != null && (location.getLocType() == 61 || location.getLocType() == 161 || location.getLocType() == 66)) {
                // The success branch also logs its type and description, both locally and remotely
                // at WARN level.
                String locInfo = LOCATION_ERROR_111 + location.getLocType() + ERR_INFO + location.getLocTypeDescription();
                Log.e(BAIDU_MAP, locInfo);
                Http.sendLog("MainActivity.onLocDiagnosticMessage() 22", APP_ID + appId, locInfo, WARN);
                try {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    // Coordinates are posted only when MapUtils.validate accepts them. Otherwise
                    // subscribers get the failed5 message instead of a position.
                    if (MapUtils.validate(latitude, longitude)) {
                        EventBus.getDefault().post(new LocationEvent(longitude, latitude));
                    } else {
                        LocationEvent event = new LocationEvent(getString(R.string.txt_location_failed5));
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception e) {
                    // Any exception while reading the coordinates or posting the event becomes an
                    // error LocationEvent: the generic failure text, an arrow and the exception
                    // message.
                    Http.sendLog("MainActivity.onLocDiagnosticMessage() 33", APP_ID + appId, LOCATION_ERROR_222 + e.getMessage(), WARN);
                    Log.e(BAIDU_MAP, LOCATION_ERROR_222 + e.getMessage());
                    LocationEvent event = new LocationEvent(getString(R.string.txt_location_failed) + "--->" + e.getMessage());
                    EventBus.getDefault().post(event);
                }
            } else {
                Http.sendLog("MainActivity.onLocDiagnosticMessage() 44", APP_ID + appId, LOCATION_ERROR_111, WARN);
                // The error text starts with the generic failure string. Types 167, 63 and 62 each
                // append one more specific string, while other types and a null location keep only
                // the generic text.
                StringBuilder errorMsg = new StringBuilder(getString(R.string.txt_location_failed));
                if (location != null) {
                    if (location.getLocType() == 167) {
                        errorMsg.append(getString(R.string.txt_location_failed2));
                    } else if (location.getLocType() == 63) {
                        errorMsg.append(getString(R.string.txt_location_failed3));
                    } else if (location.getLocType() == 62) {
                        errorMsg.append(getString(R.string.txt_location_failed4));
                    }
                }
                LocationEvent event = new LocationEvent(errorMsg.toString());
                EventBus.getDefault().post(event);
            }
            // Stopping after every callback unregisters the listener and sets locationService to
            // null. Each fix therefore needs a new StartLocationEvent.
            stopLocation();
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            // Builds a diagnostic text from the locType and diagnosticType pair, and pairs not
            // listed leave only the header. Example: locType 62 with diagnosticType 5 appends
            // results_5 followed by the message with no line break, while every other listed pair
            // inserts a line break.
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            StringBuilder diagnostic = new StringBuilder(getString(R.string.txt_locate_diagnostic_results));
            if (locType == 161) {
                if (diagnosticType == 1) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_1));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                } else if (diagnosticType == 2) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_2));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                }
            } else if (locType == 67) {
                if (diagnosticType == 3) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_3));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                }
            } else if (locType == 62) {
                if (diagnosticType == 4) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_4));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_5));
                    diagnostic.append(diagnosticMessage);
                } else if (diagnosticType == 6) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_6));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                } else if (diagnosticType == 7) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_7));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                } else if (diagnosticType == 9) {
                    diagnostic.append(getString(R.string.txt_locate_diagnostic_results_8));
                    diagnostic.append(LINE_BREAK + diagnosticMessage);
                }
            } else if (locType == 167 && diagnosticType == 8) {
                diagnostic.append(getString(R.string.txt_locate_diagnostic_results_9));
                diagnostic.append(LINE_BREAK + diagnosticMessage);
            }
            // The diagnostic is only logged, locally and remotely; no event is posted. Subscribers
            // learn of a failure only through onReceiveLocation.
            Http.sendLog("MainActivity.onLocDiagnosticMessage() 55", APP_ID + SpUtils.get("AppId", ""),
                    LOCATION_ERROR + diagnostic, WARN);
            Log.e(BAIDU_MAP, LOCATION_ERROR + diagnostic);
        }
    };

    /**
     * Static and synchronized on the class, so the flag is shared by all instances and outlives a
     * recreated activity. onTencentIM sets it to true on status 2003.
     */
    public static synchronized void setTencentImSdkInitializedSuccessed(boolean initialized) {
        IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED = initialized;
    }

    public static synchronized void setTencentImSdkInitialized(boolean initialized) {
        IS_TENCENT_IM_SDK_INITIALIZED = initialized;
    }

    /**
     * 腾讯IM初始成功
     */
    private static boolean IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED;
    /**
     * 腾讯IM初始流程开始
     */
    private static boolean IS_TENCENT_IM_SDK_INITIALIZED;

    /**
     * Delivered by EventBus on the main thread. A null event or an empty message is dropped before
     * parsing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAppMsg(AppWebSocketMessageEvent event) {
        if (event == null || TextUtils.isEmpty(event.getMsg())) {
            Log.e("lcdev", "MainScreenActivity.showAppMsg():" + event);
            return;
        }
        showAppMsg(event.getMsg());
    }

    /**
     * The message must parse as a JSON object. It is parsed only as a check: the raw string, not
     * the parsed object, is what gets forwarded.
     */
    private void showAppMsg(String appMsg) {
        JSONObject appMsgM = null;
        try {
            appMsgM = JSONObject.parseObject(appMsg);
        } catch (Exception e) {
            Log.e("kdkdkd ", "MainActivity.showAppMsg error return:" + e.getMessage());
        }
        if (appMsgM == null) {
            Log.e("kdkdkd", "MainActivity.showAppMsg return:" + appMsg);
            return;
        }
        // From Android M, overlay permission is required. Without it the user is sent to the
        // overlay settings screen and this message is dropped rather than queued; onActivityResult
        // only shows a toast if permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showLongText(getString(R.string.txt_overlay_permission_tips));
                try {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Reached only with overlay permission granted, or below M. The original string is passed
        // as the "appMsg" parameter, and the call is asynchronous.
        CC.obtainBuilder("GFComponent")
                .setActionName("action_show_marquee_msg")
                .addParam("appMsg", appMsg)
                .build().callAsync();
    }

    /**
     * Called from every onResume. The message service is started only when
     * AppUtils.isServiceRunning does not find SERVICE_NAME running.
     */
    private void startWebsocketService() {
        startAppMsgWebsocketService();
        startWebsocketsProxyService();
    }

    private void startAppMsgWebsocketService() {
        // When the config flag isYangCangTvType is set, the message websocket is not started;
        // startWebsocketService still starts the proxy service.
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) return;
        try {
            if (!AppUtils.isServiceRunning(this, SERVICE_NAME)) {
                Intent i = new Intent(this, WebsocketsService.class);
                startService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog(TAG, "startAppMsgWebsocketService", e.getMessage(), WARN);
        }
    }

    private void startWebsocketsProxyService() {
        WebsocketsProxyService.startWebsocketProxyService(this);
    }

    /**
     * Stops both services without any check, from onDestroy. Stopping a service that is not
     * running has no effect.
     */
    private void stopWebSocketService() {
        stopAppMsgWebsocketService();
        stopWebsocketsProxyService();
    }

    private void stopAppMsgWebsocketService() {
        Intent i = new Intent(this, WebsocketsService.class);
        stopService(i);
    }

    private void stopWebsocketsProxyService() {
        Intent i = new Intent(this, WebsocketsProxyService.class);
        stopService(i);
    }

    /**
     * Resets the session counters, unregisters from EventBus, releases the shared WebView and
     * stops location and both services. If onCreate returned early for an expired login,
     * jsDataModel is still null, which the check below covers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SpUtils.put("tagWxLogin", 0);
        packageForceSize = 0;
        startTimeMillis = 0;
        EventBus.getDefault().unregister(this);

        if (myWebView != null) {
            // The WebView is removed from its parent before destroy(), so the destroyed view is no
            // longer attached to main_layout.
            main_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }

        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
        }
        if (jsDataModel != null) {
            jsDataModel.release();
        }
        stopLocation();
        stopWebSocketService();
        // Clearing the tab list also drops the references to its WebFragments.
        fragmentList.clear();
        dissDoctorOrgSelectDialog();
    }

    private void stopLocation() {
        // Does nothing when location was never started or is already stopped. This lets the calls
        // from each location callback and from onDestroy overlap.
        if (locationService != null && mLocationListener != null) {
            locationService.unregisterListener(mLocationListener); //注销掉监听
            locationService.stop(); //停止定位服务
            // Fetched (and its listener registered) again by the next startLocation.
            locationService = null;
            Log.e(KEY_BAIDU_MAP, "PortalMainActivity.stopLocation()");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect. A
        // configured mainThemeResId greater than 0 overrides R.style.MainTheme.
        if (DorsanixCloudApplication.getAppConfigDataBean().mainThemeResId > 0) {
            setTheme(DorsanixCloudApplication.getAppConfigDataBean().mainThemeResId);
        } else {
            setTheme(R.style.MainTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mmkv = MMKV.defaultMMKV();

        // Unchecked cast of the serializable extra. It is null when the caller passed no list, and
        // isNeedHideOrgSelectEntrance treats null as fewer than two organizations.
        doctorOrganizes = (List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO>) getIntent().getSerializableExtra(EXTRA_DOCTOR_ORGANIZE_LIST);
        currentDoctorOrgSelectPosition = getIntent().getIntExtra(EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION, 0);

        // initView runs before the token check, so the views and the JavaScript bridge exist even
        // when the expired-login dialog ends this method early.
        initView();
        tokenStr = (String) SpUtils.get("token", "");
        String lastTime = (String) SpUtils.get("curTimeMillis", "10000");
        long currentTimeMillis = System.currentTimeMillis();

        // Either an empty token or Utils.differHours between the stored curTimeMillis and now
        // reaching 360 shows a non-cancelable dialog whose only button calls Utils.reStartLogin.
        // The rest of onCreate is then skipped, including model creation and EventBus
        // registration.
        if (TextUtils.isEmpty(tokenStr) || Utils.differHours(Long.parseLong(Objects.requireNonNull(lastTime)), currentTimeMillis) >= 360) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("您的登录信息已失效,请退出重新登录")
                    .setPositiveButton("确定", (dialog, which) -> Utils.reStartLogin()).show();
            return;
        }
        if (getIntent() != null) {
            login = getIntent().getBooleanExtra(KEY_LOGIN, false);
        }

        // The activity is passed for all six constructor arguments, so it receives whichever
        // HtmlContract callbacks the model invokes.
        htmlZipModel = new HtmlZipModel(this, this, this,
                this, this, this);

        imLoginModel = new IMLoginModel(this, this);
        // this.toString() identifies this instance. onWebsocketEvent answers only proxy results
        // whose from field equals it.
        jsDataModel = new JsDataModel(this, tokenStr, this.toString());
        // The toolbar query starts the chain: onQuerySuccess builds the tabs and then requests the
        // package setting.
        htmlZipModel.queryToolBar(tokenStr);
        OkHttpUtil.getInstance().getAcceleratedLink(tokenStr);
        // With the flag off, the IM SDK is de-initialized and the badge is set to 0 through the
        // non-additive path of isVisiUnRead.
        boolean tencentImEnable = (boolean) SpUtils.get(TENCENT_IM_ENABLE, false);
        if (tencentImEnable) {
            initImSdk();
        } else {
            unInitImSdk();
            isVisiUnRead(0, false);
        }
        PortalModel portalModel = new PortalModel();
        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
            // Device registration is skipped when the apps version string is empty, or when it
            // equals the value already stored under saveDevices-<id>. On success the new value is
            // stored, so the next launch skips the request.
            String tempCode = (String) SpUtils.get(KEY_SAVE_DEVICES + portalH5ToAppBean.getArgs().getId(), "");
            String appsVersions = ProtalUtils.getInstance().getAppsVersions(portalH5ToAppBean.getArgs().getProductName());
            if (!TextUtils.isEmpty(appsVersions)) {
                if (!tempCode.equals(appsVersions)) {
                    portalModel.saveClientDevicesProtal(this, tokenStr, portalH5ToAppBean, new ImLoginContract.SaveClientDevicesView() {
                        @Override
                        public void onSaveDevicesSuccess(SaveClientDevicesBean saveClientDevicesBean) {
                            PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
                            if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
                                SpUtils.put(KEY_SAVE_DEVICES + portalH5ToAppBean.getArgs().getId(), ProtalUtils.getInstance().getAppsVersions(portalH5ToAppBean.getArgs().getProductName()));
                            }
                        }

                        @Override
                        public void onSaveDevicesFaile(String message) {
                            Log.w("ZT5", "tester  " + message);
                        }
                    });
                }
            }
        }

        // Registration comes last, so events arrive only after the models exist. The early-return
        // path for an expired login never registers.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartLocationEvent(StartLocationEvent event) {
        startLocation();
    }

    /**
     * The listener is registered when the service is fetched; stopLocation lets both go. On M and above,
     * start waits for the location permissions, and the result handler for 801 starts it.
     */
    private void startLocation() {
        // The service is reused while locationService is non-null, so the listener is registered
        // only once per start/stop cycle.
        if (locationService == null) {
            locationService = DorsanixCloudApplication.locationService;
            //注册监听
            locationService.registerListener(mLocationListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // start is posted to the UI thread. When permissions are missing, checkPermission
                // has already requested them with code 801, and the result handler starts
                // location.
                runOnUiThread(() -> locationService.start());
            }
        } else {
            runOnUiThread(() -> locationService.start());
        }
        Log.e(KEY_BAIDU_MAP, "PortalMainActivity.startLocation()");
    }

    /**
     * Collects whichever of the coarse and fine location permissions are missing and requests only
     * those, with code 801. It returns true only when nothing had to be requested, and always
     * returns true below M.
     */
    protected boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissionList.toArray(new String[0]), 801);
                return false;
            }
        }
        return true;
    }

    /**
     * Fully qualified class name that AppUtils.isServiceRunning checks. It must match
     * WebsocketsService's actual name, or the service is started again on every resume.
     */
    private static final String SERVICE_NAME = "com.dorsanix.client.component.service.WebsocketsService";

    /**
     * Moves the inherited myWebView into main_layout and gives it the DorsanixJsApi bridge, then
     * wires the tab group, drawer, header and top-right list. loadSlideWebView later loads the
     * first side menu entry into this same WebView.
     */
    private void initView() {
        main_layout = findViewById(R.id.main_layout);
        line_main_title = findViewById(R.id.line_main_title);
        ly_content = findViewById(R.id.ly_content);
        id_main_rootview_rl = findViewById(R.id.id_main_rootview_rl);
        main_layout.removeAllViews();
        main_layout.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webJsFunction = new WebJsFunction(this, myWebView, this);
        myWebView.addJavascriptInterface(webJsFunction, "DorsanixJsApi");

        radiogroup = findViewById(R.id.tabs_rg);

        mDrawerlayout = findViewById(R.id.id_drawer_layout);
        mDrawerlayout.setDrawerLockMode(DorsanixCloudApplication.getAppConfigDataBean().isMainDrawerLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        iconText = findViewById(R.id.id_main_title_icon_text);
        id_main_title_left = findViewById(R.id.id_main_title_left);

        titleIv = findViewById(R.id.id_main_title_icon_iv);
        String userName = (String) SpUtils.get(KEY_USER_INFO, "");
        // The header text shows the first character of the cached user name. The name is trimmed
        // only for the emptiness test, so leading spaces still affect which character is shown.
        if (userName != null && !TextUtils.isEmpty(userName.trim())) {
            iconText.setText(userName.substring(0, 1));
        }
        rightBtnList = new ArrayList<>();
        mainTopRight = findViewById(R.id.id_main_top_right_rl);
        // The top-right buttons stay invisible until showFragment runs, so nothing shows before
        // the toolbar arrives.
        mainTopRight.setVisibility(View.INVISIBLE);
        mainTopRightAdapter = new MainTopRightAdapter(this, rightBtnList);
        mainTopRightAdapter.setOnMusicLibraryListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mainTopRight.setLayoutManager(linearLayoutManager);
        mainTopRight.setAdapter(mainTopRightAdapter);
        id_main_title_rl = findViewById(R.id.id_main_title_rl);
        if (DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {
            hideSlideView();
            hideTopTabView();
        }
    }

    /**
     * Ignored until initView has set the drawer. On the main thread, runOnUiThread runs the open
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openSideMenu(OpenSideMenuEvent event) {
        if (mDrawerlayout == null)
            return;
        runOnUiThread(() -> mDrawerlayout.openDrawer(GravityCompat.START));
    }

    /**
     * Passes the event's sn to the inherited scanZing, just as the "scanQRCode" bridge command
     * does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanZing(ScanZingEvent event) {
        if (event == null)
            return;
        scanZing(event.getSn());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appLogout(AppLogoutEvent event) {
        Utils.reStartLogin();
    }

    /**
     * The button id picks the target. The weixinghaoyou button calls WxShareUtils with scene 0,
     * pengyouquan with scene 1, and qywx_share uses the QyWx variants, which take no scene. Share
     * types other than web, text and image do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentShare(ShareEvent event) {
        ArgsShareView msg = event.getMsg();
        runOnUiThread(() -> showSharePop(view -> {
            int id = view.getId();
            if (id == R.id.weixinghaoyou) {
                switch (msg.getShareType()) {
                    case WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(),
                                msg.getDescription(), msg.getThumbImage(), 0);
                        break;
                    case TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 0);
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 0);
                        break;
                }
            } else if (id == R.id.pengyouquan) {
                switch (msg.getShareType()) {
                    case WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(),
                                msg.getDescription(), msg.getThumbImage(), 1);
                        break;
                    case TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 1);
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 1);
                        break;
                }
            } else if (id == R.id.qywx_share) {
                switch (msg.getShareType()) {
                    case WEB:
                        WxShareUtils.QyWxshareWeb(this, msg.getWebpageUrl(), msg.getTitle(),
                                msg.getDescription(), msg.getThumbImage()
                        );
                        break;
                    case TEXT:
                        WxShareUtils.QyWxShareText(this, msg.getTitle(), msg.getDescription());
                        break;
                    case KEY_IMAGE:
                        WxShareUtils.QyWxShareImage(this, msg.getHdImage()
                        );
                        break;
                }
            }
        }));
    }

    /**
     * Prefix of the SpUtils key that holds, per portal args id, the last apps version string
     * registered with the server.
     */
    private static final String KEY_SAVE_DEVICES = "saveDevices-";

    /**
     * Offline-flagged events are status codes: 2003 records init success and logs in, 2000 shows
     * the init error only if success was never recorded, 2004 asks IMLoginModel to log in when a
     * token exists, and 2001 shows the kicked-offline dialog. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onTencentIM(TencentIMEvent event) {
        if (!event.isOnLine()) {
            switch (event.getStatus()) {
                case 2003:
                    setTencentImSdkInitializedSuccessed(true);
                    loginImSdk();
                    break;
                case 2000:
                    if (!IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED)
                        showTencentImErrorDialog(true, getString(R.string.txt_tencent_init_failed));
                    break;
                case 2004:
                    if (!TextUtils.isEmpty(tokenStr) && imLoginModel != null)
                        imLoginModel.imLogin(tokenStr);
                    break;
                case 2001:
                    showTencentImErrorDialog(true, getString(R.string.txt_tencent_kicked_offline_tips));
                    break;
            }
        } else {
            // Status 200 marks the app going to the background. The time is kept in
            // startTimeMillis so the foreground branch can measure how long it was away.
            if (event.getStatus() == 200) {
                startTimeMillis = System.currentTimeMillis();
                // A "switchBack" report goes into the local LogUtils table with fromType "2",
                // using the cached caId as the store id.
                String storeId = (String) SpUtils.get(KEY_CAID, "");
                List<String> areaList = new ArrayList<>();
                String reportData = Utils.setReportDataApp("switchBack", storeId, areaList);
                LogEntity logEntity = new LogEntity();
                logEntity.setFromType("2");
                logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                logEntity.setArgs(reportData);
                LogUtils.getInstance().insert(logEntity);
            } else {
                // On return to the foreground, the chat SDK logs in again from the cached
                // imLoginInfo when it is not logged in; otherwise only the unread count is
                // refreshed.
                ImLoginBean.ServiceResultBean serviceResultBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                boolean tencentImEnable = (boolean) SpUtils.get(TENCENT_IM_ENABLE, false);
                if (tencentImEnable && serviceResultBean != null) {
                    if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                        initLoginChatSDK(serviceResultBean.getUserId(), serviceResultBean.getUserSig());
                    } else {
                        getUnReadCount();
                    }
                }
                long endTimeMillis = System.currentTimeMillis();
                // After more than 900000 ms (15 minutes) in the background, the tabs and package
                // state are reset and the package list is fetched again. startTimeMillis of 0
                // means no background time has been recorded, so there is no reset.
                if (startTimeMillis > 0 && (endTimeMillis - startTimeMillis) > 900000L) {
                    if (!TextUtils.isEmpty(tokenStr)) {
                        if (htmlZipModel != null) {
                            // Clearing fragmentList and packageForceSize makes showFragment
                            // rebuild the tabs and sizePageUI count from zero. check(0) reaches
                            // onCheckedChanged while the list is empty, so it returns before any
                            // transaction.
                            packageForceSize = 0;
                            fragmentList.clear();
                            uIcheckBtn = 0;
                            radiogroup.check(0);
                            isReload = true;
                            htmlZipModel.updateZipSetting(tokenStr);
                        }
                    }
                }

                String storeId = (String) SpUtils.get(KEY_CAID, "");
                List<String> areaList = new ArrayList<>();
                // After any reset, a "switchFront" report is stored the same way as the background
                // one.
                String reportData = Utils.setReportDataApp("switchFront", storeId, areaList);
                LogEntity logEntity = new LogEntity();
                logEntity.setFromType("2");
                logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                logEntity.setArgs(reportData);
                LogUtils.getInstance().insert(logEntity);
            }
        }
    }

    /**
     * Three values are accepted. "visisable" and "hidden" change the header at once, "show" makes
     * it visible after 1000 ms through handler, and anything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disPlayToolBar(DisplayEvent event) {
        String display = event.getDisPlay();
        if (TextUtils.isEmpty(display)) return;
        switch (display) {
            case "visisable":
                id_main_title_rl.setVisibility(View.VISIBLE);
                break;
            case "hidden":
                id_main_title_rl.setVisibility(View.GONE);
                break;
            case "show":
                handler.postDelayed(() -> id_main_title_rl.setVisibility(View.VISIBLE), 1000);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUnReadCount(UnReadCountEvent unReadCountEvent) {
        getUnReadCount();
    }


    /**
     * Shows a header left GONE again unless the current page style asks for it hidden or the app
     * config hides the top tab. It then makes sure both websocket services run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (id_main_title_rl.getVisibility() == View.GONE) {
            if ((currentTbStyleBean == null || !currentTbStyleBean.isHidden()) && !DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {
                id_main_title_rl.setVisibility(View.VISIBLE);
            }
        }
        startWebsocketService();
    }

    /**
     * Creates one RadioButton per center form, with its id equal to its index, so checkedId
     * doubles as the fragmentList index. Example: three center forms give ids 0, 1 and 2, and
     * button 0 starts checked and scaled to 1.2.
     */
    public void addGroupview(RadioGroup radioGroup, List<ToolBarBean.ServiceResultBean.FormsBean> centerList) {
        radioGroup.removeAllViews();
        for (int m = 0; m < centerList.size(); m++) {
            ToolBarBean.ServiceResultBean.FormsBean item = centerList.get(m);
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = item.getBottombar();
            RadioButton rb = new RadioButton(this);
            setRadioBtnAttribute(rb, bottombar.getName(), m);
            radioGroup.addView(rb);//循环添加上去
            // The params read back here are the LinearLayout params set inside
            // setRadioBtnAttribute. Only the right margin changes, to -10 px, so neighbouring
            // buttons overlap slightly.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb.getLayoutParams();
            params.setMargins(DensityUtils.dp2px(this, 0.0f), 0, -10, 0);
            rb.setLayoutParams(params);
        }
        // The listener is attached only after the loop. Checking button 0 inside
        // setRadioBtnAttribute therefore fires no onCheckedChanged, and the first fragment is shown
        // by showFragment instead.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * A null button is ignored. Button 0 is also checked, scaled up and recorded in uIcheckBtn, so
     * the first tab change later scales that button back down.
     */
    private void setRadioBtnAttribute(final RadioButton radioButton, String titleName, int id) {
        if (radioButton == null)
            return;
        radioButton.setBackgroundResource(R.drawable.radio_group_selector);
        radioButton.setTextColor(getResources().getColorStateList(DorsanixCloudApplication.getAppConfigDataBean().color_radiobutton));
        radioButton.setTextSize(15);
        // An empty StateListDrawable removes the radio circle. The sel_face_main underline, 50 dp
        // wide and 8 px tall, becomes the bottom compound drawable.
        radioButton.setButtonDrawable(new StateListDrawable());
        radioButton.setId(id);
        if (id == 0) {
            ViewCompat.animate(radioButton).setDuration(200).scaleX(1.2f).scaleY(1.2f).start();
            uIcheckBtn = 0;
            radioButton.setChecked(true);
        }
        radioButton.setText(titleName);
        radioButton.setPadding(25, 5, 25, 5);
        radioButton.setGravity(Gravity.CENTER);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sel_face_main, null);
        drawable.setBounds(0, 0, DensityUtils.dp2px(this, 50), 8);
        radioButton.setCompoundDrawables(null, null, null, drawable);
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1)));
    }

    /**
     * Handles three request codes. 806 (storage, from the update dialog) opens the download
     * progress dialog for updateBean. 801 (location) starts location only if every requested
     * permission was granted and otherwise posts LocationEvent(true). 905 (camera) retries the
     * scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 806) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUpdateProgressDialog progressDialog = new AppUpdateProgressDialog(this, updateBean);
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } else {
                // PERMISSION_DENIED
                Toast.makeText(this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 801) {
            // Example: both location permissions were requested and only coarse was granted, so
            // grantedCount is 1 against permissions.length 2 and LocationEvent(true) is posted
            // instead of starting location.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            if (grantedCount == permissions.length) {
                locationService.start();
            } else {
                LocationEvent event = new LocationEvent(true);
                EventBus.getDefault().post(event);
            }
            grantedCount = 0;
        } else if (requestCode == 905) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doScanQrCode();
            } else {
                Toast.makeText(this, "你拒绝了权限申请，无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result code 900 from any child activity is checked before the request code; it closes the
     * drawer and restarts login. Request 302 is the scanner started by doScanQrCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (900 == resultCode) {
            if (null != mDrawerlayout
                    && mDrawerlayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerlayout.closeDrawer(GravityCompat.START);
            }
            Utils.reStartLogin();
        } else if (requestCode == 302) {
            //二维码回调
            if (intent != null) {
                //处理扫描结果
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                // result_type 1 posts the scanned text as a "recivedScanResult" ScanCodeEvent, and
                // 2 shows a parse-failure toast. A missing bundle or any other type does nothing.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    ScanCodeEvent event = new ScanCodeEvent("recivedScanResult", result);
                    EventBus.getDefault().post(event);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtils.showLongText(getString(R.string.txt_overlay_permission_deny));
                }
            }
        }
    }

    /**
     * Callers pass a non-empty name. The method shows its first character and caches the full name
     * under userInfo for the next initView.
     */
    private void setTextName(String name) {
        iconText.setText(name.substring(0, 1));
        SpUtils.put(KEY_USER_INFO, name);
    }

    /**
     * Before any tab exists, keys get default handling, and an open drawer consumes the key by
     * closing. For Back while the current tab is visible, a press more than 2000 ms after
     * firstTime shows a toast and stores the time; a press within 2000 ms falls through to default
     * handling. Example: presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only toast
     * twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragmentList.size() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (mDrawerlayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerlayout.closeDrawer(GravityCompat.START);
            return true;
        }
        WebFragment currentFragment = (WebFragment) fragmentList.get(fragmentTag).getFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (currentFragment != null && !currentFragment.isHidden()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime > 2000) {
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        firstTime = secondTime;
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * checkedId is both the child index and the fragmentList index. The previous button
     * (uIcheckBtn) scales back to 1.0 and the new one to 1.2, then the switch hides the tab at
     * fragmentTag.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (fragmentList.size() == 0) {
            return;
        }
        ViewCompat.animate(group.getChildAt(checkedId)).setDuration(200).scaleX(1.2f).scaleY(1.2f).start();
        ViewCompat.animate(group.getChildAt(uIcheckBtn)).setDuration(200).scaleX(1.0f).scaleY(1.0f).start();
        uIcheckBtn = checkedId;
        ToolBarBeanMy toolBarBean = fragmentList.get(checkedId);
        replaceFragment(fragmentList.get(fragmentTag).getFragment(), toolBarBean.getFragment(), checkedId);
        // Each tab click is stored as a "click" report with the tab name and the group's screen
        // position as "x,y", for example "0,210".
        List<String> areaList = new ArrayList<>();
        int[] points = new int[2];
        group.getLocationOnScreen(points);
        String triggerPoint = points[0] + DOU_HAO + points[1];
        areaList.add(triggerPoint);
        String reportData = Utils.setReportDataApp(CLICK, toolBarBean.getName(), areaList);
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        logEntity.setOperation(CLICK);
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(reportData);
        LogUtils.getInstance().insert(logEntity);
        // For portal apps whose APP_TYPE equals LANGZHI_YUNFU_APP_TYPE, a tab whose name contains
        // 直播 also opens SmallVideoActivity with the tab's web_app_id, in addition to the fragment
        // switch.
        if (ProtalUtils.getInstance().isPortalApp() && toolBarBean.getName().contains("直播")
                && DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE.equals(UrlHelper.LANGZHI_YUNFU_APP_TYPE)) {
            Intent intent = new Intent(this, SmallVideoActivity.class);
            intent.putExtra("webAppId", toolBarBean.getWeb_app_id());
            startActivity(intent);
        }
    }

    /**
     * Side menu entries of type "2" open WebActivity with their web app id, url path and type, and
     * type "1" opens SettingActivity. Other types do nothing.
     */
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
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Decides whether a package is ready. A cached JSON record for its software_id, an existing
     * unzip folder and an equal version count as ready through sizePageUI; a missing record, a
     * missing folder or another version leads to downLoadPackage. Example: cached version 1.0.2
     * against server 1.0.3 downloads.
     */
    private void ifPackage(PlistPackageBean packageBean) {
        String packageBeanString = FileUtils.getDatafromFile(packageBean.getSoftware_id());

        if (TextUtils.isEmpty(packageBeanString)) {
            //缓存的对象为空，重新下载解压
            downLoadPackage(packageBean);
            return;
        }
        PlistPackageBean cachedPackageBean = new Gson().fromJson(packageBeanString, PlistPackageBean.class);
        String unZipPathDirH5 = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion();
        String unZipPathDirFlutter = unZipPathDirH5;

        if (!TextUtils.isEmpty(packageBean.getSoftware_type()) && packageBean.getSoftware_type().equals(THREE)) {
            unZipPathDirFlutter = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name();
        }
        File file = new File(unZipPathDirFlutter);
        if (file.exists()) {
            if (cachedPackageBean.getVersion().equals(packageBean.getVersion())) {
                sizePageUI();
            } else {
                downLoadPackage(packageBean);
            }
        } else {
            downLoadPackage(packageBean);
        }
    }

    /**
     * Rebuilds packList and forcePackage from the server list, turning null strings into empty
     * ones. Packages marked using_online_url have their record written straight to the per-package
     * file and are left out of both lists, so they are never downloaded here.
     */
    @Override
    public void onHtmlSuccess(AppZipBean bean) {
        if (bean == null)
            return;
        AppZipBean.ServiceResultBean serviceResultBean = bean.getServiceResult();
        if (serviceResultBean == null)
            return;
        List<AppZipBean.ServiceResultBean.WebAppsBean> data = serviceResultBean.getWebApps();
        if (null == packList) {
            packList = new ArrayList<>();
        } else {
            packList.clear();
        }
        if (null == forcePackage) {
            forcePackage = new ArrayList<>();
        } else {
            forcePackage.clear();
        }

        forceSize = 0;
        for (int m = 0; m < data.size(); m++) {
            PlistPackageBean packageBean = new PlistPackageBean();
            packageBean.setSoftware_id(TextUtils.isEmpty(data.get(m).getSoftware_id()) ? "" : data.get(m).getSoftware_id());
            packageBean.setSoftware_name(TextUtils.isEmpty(data.get(m).getSoftware_name()) ? "" : data.get(m).getSoftware_name());
            packageBean.setApp_package_name(TextUtils.isEmpty(data.get(m).getApp_package_name()) ? "" : data.get(m).getApp_package_name());
            packageBean.setWebapp_url(TextUtils.isEmpty(data.get(m).getWebapp_url()) ? "" : data.get(m).getWebapp_url());
            packageBean.setLocal_path(data.get(m).getLocal_path() == null ? "" : data.get(m).getLocal_path().toString());
            packageBean.setZip_path(TextUtils.isEmpty(data.get(m).getZip_path()) ? "" : data.get(m).getZip_path());
            packageBean.setVersion(TextUtils.isEmpty(data.get(m).getVersion()) ? "" : data.get(m).getVersion());
            packageBean.setVersion_id(data.get(m).getVersion_id() == null ? "" : data.get(m).getVersion_id());
            packageBean.setForce_update(data.get(m).isForce_update());
            packageBean.setSoftware_type(TextUtils.isEmpty(data.get(m).getSoftware_type()) ? "" : data.get(m).getSoftware_type());
            packageBean.setFile_hash_code(TextUtils.isEmpty(data.get(m).getFile_hash_code()) ? "" : data.get(m).getFile_hash_code());
            packageBean.setUsing_online_url(data.get(m).isUsing_online_url());
            packageBean.setIndex_flag(data.get(m).getIndex_flag());
            if (!packageBean.isUsing_online_url()) {
                // contains relies on PlistPackageBean.equals, so entries it considers equal are
                // added only once.
                if (!packList.contains(packageBean)) {
                    packList.add(packageBean);
                }
                // Example: on the first response a forced package with index_flag 0 does not
                // block, while on later responses the same package joins forcePackage.
                if (isFirstRequestH5Resource) {
                    if (packageBean.isForce_update() && packageBean.getIndex_flag() == 1) {
                        forcePackage.add(packageBean);
                    }
                } else {
                    if (packageBean.isForce_update()) {
                        forcePackage.add(packageBean);
                    }
                }
            } else {
                FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
            }
        }
        isFirstRequestH5Resource = false;
        // The downloaded-version table is read off the main thread. forceSize counts the
        // forcePackage entries whose software_id and version match a row marked downloaded.
        // Example: 3 forced packages and 2 matching rows give 2 != 3, so the blocking dialog
        // appears.
        new Thread(() -> {
            List<WebVersionEntity> webVersionEntities = WebVersionUtils.getInstance().queryAllDevices();
            if (webVersionEntities != null && webVersionEntities.size() > 0) {
                for (int n = 0; n < webVersionEntities.size(); n++) {
                    String softwareId = webVersionEntities.get(n).getSoftware_id();
                    String version = webVersionEntities.get(n).getVersion();
                    for (int j = 0; j < forcePackage.size(); j++) {
                        if (webVersionEntities.get(n).isIs_downloaded()) {
                            if (softwareId.equals(forcePackage.get(j).getSoftware_id()) && version.equals(forcePackage.get(j).getVersion())) {
                                forceSize++;
                            }
                        }
                    }
                }
            }
            runOnUiThread(() -> {
                // When every forced package is already present, the tabs show at once and the
                // remaining packages are checked without blocking. Otherwise updateStatus turns on
                // the counting in sizePageUI and the non-cancelable dialog is shown.
                if (forceSize == forcePackage.size()) {
                    updateStatus = false;
                    showFragment(centerList);
                    // calculationData still walks every package. With updateStatus false, ready
                    // packages are not counted and missing ones download in the background.
                    calculationData();
                    htmlZipModel.updateApp(tokenStr);
                } else {
                    updateStatus = true;
                    visiUpdateUi();
                }
            });

        }).start();

    }

    /**
     * Drops any dialog still up from an earlier round before updateDialog builds a fresh one, so
     * the spinner view and its animation belong to the new window.
     */
    private void visiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mLoadingIv.clearAnimation();//停止动画
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
        updateDialog();
    }


    /**
     * Closes the blocking dialog and stops its spinner. With no dialog, or while finishing, it
     * leaves things unchanged.
     */
    private void invisiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mLoadingIv.clearAnimation();//停止动画
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
    }

    /**
     * An endless linear full turn every 2000 ms around the view's center; a repeat count of -1
     * repeats indefinitely.
     */
    private void initAnimation() {
        rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间
        mLoadingIv.setAnimation(rotate);
    }

    /**
     * Clears the dim, shows the downloading layout and starts the spinner, then calculationData
     * checks every package. Each ready, failed or unzipped package reports to sizePageUI until the
     * count reaches packList.size().
     */
    private void updateDialog() {

        if (forceDialog == null) {
            forceDialog = new Dialog(this, R.style.mainDownLoadStyle);
            forceDialog.setContentView(R.layout.dialog_appupdate);
            forceDialog.setCancelable(false);
        }

        if (!isFinishing()) {
            Window window = forceDialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
            LinearLayout linearLayout_hide = window.findViewById(R.id.downloading_ll);
            mLoadingIv = window.findViewById(R.id.id_loading_iv);
            initAnimation();
            linearLayout_hide.setVisibility(View.VISIBLE);
            forceDialog.show();
            calculationData();
        }
    }


    /**
     * Any failure to get the package list sends the user back to login.
     */
    @Override
    public void onHtmlFaile(String message) {
        Utils.reStartLogin();
    }

    /**
     * Time in ms of the last Back press that only showed the toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long firstTime = 0;

    /**
     * Runs ifPackage for each entry in packList, in order, on the calling thread.
     */
    private void calculationData() {
        for (int i = 0; i < packList.size(); i++) {
            ifPackage(packList.get(i));
        }
    }


    /**
     * Packages counted by sizePageUI in the current blocking round. It is reset on destroy and by
     * the long-background reset.
     */
    private int packageForceSize = 0;
    /**
     * Set when the app goes to the background, and reset to 0 on destroy.
     */
    private long startTimeMillis = 0;

    /**
     * Targets the same folder that ifPackage checks, with a trailing slash for type "3".
     * software_type is never null here because onHtmlSuccess turns null into an empty string.
     */
    private void downLoadPackage(PlistPackageBean packageBean) {
        if (packageBean == null) {
            return;
        }
        String unZipPathDirH5 = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion();
        String unZipPathDirFlutter = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + XIE_GANG;
        String finalUnZipPath = packageBean.getSoftware_type().equals(THREE) ? unZipPathDirFlutter : unZipPathDirH5;
        downLoadWebAppPackage(packageBean, finalUnZipPath);
    }

    /**
     * Counts packages that are ready while the blocking update dialog is up (updateStatus true);
     * outside that gate it does nothing. It is reached from ifPackage for a package that is
     * already current, from a failed download, and from a successful unzip. A failed unzip does
     * not count; the error dialog is shown instead. Example: packList holds 4 packages, 2 are
     * already current and 2 are downloaded and unzipped. That makes 2 + 2 = 4 calls, and the
     * fourth one shows the tabs and closes the dialog.
     */
    private void sizePageUI() {
        if (updateStatus) {
            packageForceSize++;
            if (packageForceSize == packList.size()) {
                showFragment(centerList);
                // The client update request is sent only after the packages are ready, in this
                // path as well as in the non-blocking path of onHtmlSuccess.
                htmlZipModel.updateApp(tokenStr);
                invisiUpdateUi();
            }
        }
    }

    /**
     * A zip already at <cacheDir>/<name>/<version>.zip whose MD5 matches the server hash is
     * unzipped directly. Otherwise the package is downloaded into <filesDir>/Zip and unzipped on
     * success, and an empty server hash always forces a download.
     */
    private void downLoadWebAppPackage(PlistPackageBean packageBean, String finalUnZipPath) {
        String localPath = getCacheDir().getAbsolutePath() + "/" + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion() + ".zip";
        File finalFile = new File(localPath);
        String localMd5 = FileUtils.getFileMD5(finalFile);
        if (!TextUtils.isEmpty(packageBean.getFile_hash_code()) && localMd5.equals(packageBean.getFile_hash_code())) {
            new ZipTask(localPath, finalUnZipPath, packageBean, handler).execute();
        } else {
            DownloadUtil.getInstance().downloadSingleFile(packageBean, getFilesDir() + File.separator + "Zip", new MyDownloadUtilDownloadCallBack(this, packageBean, finalUnZipPath));
        }
    }

    /**
     * Static, with a WeakReference, so a pending download does not keep the activity alive.
     * Callbacks that arrive after the activity is gone do nothing.
     */
    private static final class MyDownloadUtilDownloadCallBack implements DownloadUtil.DownloadCallBack {

        private final WeakReference<PortalMainScreenActivity> portalMainScreenActivityWeakReference;
        private final PlistPackageBean packageBean;
        private final String unZipPath;

        MyDownloadUtilDownloadCallBack(PortalMainScreenActivity portalMainScreenActivity, PlistPackageBean
                packageBean, String unZipPath) {
            this.portalMainScreenActivityWeakReference = new WeakReference<>(portalMainScreenActivity);
            this.packageBean = packageBean;
            this.unZipPath = unZipPath;
        }

        @Override
        public void onError(String error) {
            // A failed download still counts toward sizePageUI, so the blocking dialog can close.
            // The failure is reported remotely when isSendLog is set, and a forced package also
            // shows the file error dialog once.
            if (portalMainScreenActivityWeakReference != null && portalMainScreenActivityWeakReference.get() != null) {
                PortalMainScreenActivity portalMainScreenActivity = portalMainScreenActivityWeakReference.get();
                portalMainScreenActivity.sizePageUI();
                AppLog log = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
                log.setReqUrl(packageBean.getZip_path());
                log.setReqParam(packageBean.getZip_path());
                log.setErrLevel(WARN);
                log.setErrMsg(error);
                log.setEventName("PortalMainScreenActivity H5资源包下载失败");
                log.setErrCode(ERROR_CODE);
                log.setRemark(SERVICE);
                if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog)
                    OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, log);
                if (packageBean.isForce_update() && !portalMainScreenActivity.isFinishing()) {
                    if (!portalMainScreenActivity.showDialog) {
                        portalMainScreenActivity.showFileErrorDialog();
                        portalMainScreenActivity.showDialog = true;
                    }
                }
            }
        }

        @Override
        public void onSuccess(PlistPackageBean singlePackageBean, String localPath) {
            if (portalMainScreenActivityWeakReference != null && portalMainScreenActivityWeakReference.get() != null) {
                PortalMainScreenActivity portalMainScreenActivity = portalMainScreenActivityWeakReference.get();
                // The unzip result returns through the activity's handler. The downloaded zip is
                // also recorded in LocalZipUtils with its path, id, version and the package JSON.
                new ZipTask(localPath, unZipPath, packageBean, portalMainScreenActivity.handler).execute();
                LocalZipEntity localZipEntity = new LocalZipEntity();
                localZipEntity.setPath(localPath);
                localZipEntity.setSoftware_id(singlePackageBean.getSoftware_id());
                localZipEntity.setVersion(singlePackageBean.getVersion());
                localZipEntity.setJson(new Gson().toJson(packageBean));
                LocalZipUtils.getInstance().insert(localZipEntity);
            }
        }
    }

    /**
     * Requests the organization list and shows or hides the portrait. It rebuilds the tab data
     * only on a version change, asks for the package setting, stores the side menu list and builds
     * the fragments.
     */
    @Override
    public void onQuerySuccess(ToolBarBean info) {
        if (info == null)
            return;
        if (info.getServiceResult() == null) {
            return;
        }
        htmlZipModel.getOrganizationList(tokenStr);
        if (!info.getServiceResult().isShowHeaderPortrait()) {
            id_main_title_left.setVisibility(View.INVISIBLE);
        } else {
            id_main_title_left.setVisibility(View.VISIBLE);
        }
        if (!toolBarVersion.equals(info.getServiceResult().getVersion())) {
            setToolBarData(info);
        }
        htmlZipModel.updateZipSetting(tokenStr);
        siderbarsBeanArrayList = info.getServiceResult().getSiderbars();
        // Fragments are created here, before the package response arrives. The package path later
        // calls showFragment again, which re-shows tab 0 and loads the side page again.
        showFragment(centerList);
    }

    /**
     * Splits the forms by bottombar align into left, center and top-right lists, skipping null
     * items and null bottombars. An empty align stops the whole pass, leaving the lists partly
     * filled and the radio group unchanged; null forms return right after the lists are cleared.
     */
    private void setToolBarData(ToolBarBean info) {
        if (info != null) {
            List<ToolBarBean.ServiceResultBean.FormsBean> formsBeans = info.getServiceResult().getForms();
            centerList.clear();
            List<ToolBarBean.ServiceResultBean.FormsBean> leftList = new ArrayList<>();
            rightBtnList.clear();
            if (formsBeans == null)
                return;
            for (int i = 0; i < formsBeans.size(); i++) {
                ToolBarBean.ServiceResultBean.FormsBean item = formsBeans.get(i);
                if (item == null) {
                    continue;
                }
                ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = item.getBottombar();
                if (bottombar == null) {
                    continue;
                }
                String align = bottombar.getAlign();
                if (TextUtils.isEmpty(align)) {
                    //数据返回错误直接返回
                    return;
                }
                // Example: aligns 2, 2 and 3 give two tabs and one right button. A right button
                // whose name contains txt_switch_org is dropped when there are fewer than two
                // organizations.
                switch (align) {
                    case TYPE_LEFT:
                        leftList.add(item);
                        break;
                    case TYPE_CENTER:
                        centerList.add(item);
                        break;
                    case TYPE_RIGHT:
                        if (!isNeedHideOrgSelectEntrance(item))
                            rightBtnList.add(item);
                        break;
                }
            }
            addGroupview(radiogroup, centerList);
        }
    }

    private boolean isNeedHideOrgSelectEntrance(ToolBarBean.ServiceResultBean.FormsBean item) {
        if (item.getBottombar().getName().contains(getString(R.string.txt_switch_org))) {
            if (doctorOrganizes == null || doctorOrganizes.size() < SHOW_ORG_SELECT_MIN_COUNT)
                return true;
        }
        return false;
    }

    /**
     * Builds one entry per center tab. Only bottombar type "2" gets a WebFragment; other types
     * keep a null fragment. The bundle carries the tab's index as "id". Tabs already in
     * fragmentList are kept, so a second call adds none; when it is empty (first build, or the
     * reset cleared it), pages left from an earlier build are removed first.
     */
    private void showFragment(List<ToolBarBean.ServiceResultBean.FormsBean> data) {
        mainTopRight.setVisibility(View.VISIBLE);
        if (fragmentList.isEmpty()) {
            FragmentTransaction removeOld = getSupportFragmentManager().beginTransaction();
            for (Fragment old : getSupportFragmentManager().getFragments()) {
                if (old.getId() == R.id.ly_content) removeOld.remove(old);
            }
            removeOld.commitAllowingStateLoss();
        }
        for (int i = fragmentList.size(); i < data.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean item = data.get(i);
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean = item.getBottombar();
            ToolBarBeanMy toolBarBean = new ToolBarBeanMy(bottombarBean.getId(), bottombarBean.getForm_id(), bottombarBean.getName(), bottombarBean.getType(),
                    bottombarBean.getWeb_app_id(), bottombarBean.getUrl_path(), bottombarBean.getIcon(), bottombarBean.getIcon_hover(), bottombarBean.getAlign(), bottombarBean.getToolbar_type());

            if (bottombarBean.getType().equals("2")) {
                WebFragment webFragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("toolBarBean", toolBarBean);
                bundle.putInt("id", i);
                webFragment.setArguments(bundle);
                toolBarBean.setFragment(webFragment);
            }
            fragmentList.add(toolBarBean);
        }
        // Tab 0 is shown with itself as from, so nothing is hidden, and the top-right adapter is
        // refreshed with rightBtnList.
        if (fragmentList.size() > 0) {
            replaceFragment(fragmentList.get(0).getFragment(), fragmentList.get(0).getFragment(), 0);
            mainTopRightAdapter.dataNotify(rightBtnList);
        }
        // With side menu entries, the calling thread pauses 800 ms and then the first entry is
        // loaded. Its package from Utils.getPackageBean sets the bridge's version, package name
        // and software id, and its index.html under <filesDir>/App/<name>/<version> loads directly
        // if present; otherwise it is downloaded and unzipped first.
        if (siderbarsBeanArrayList.size() > 0) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                Logger.e(e.getMessage());
            }
            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            String webAppId = siderbarsBean.getWeb_app_id();
            String urlPath = siderbarsBean.getUrl_path();
            PlistPackageBean packageBean = Utils.getPackageBean(webAppId);
            if (null != packageBean) {
                if (null != webJsFunction) {
                    webJsFunction.setH5Ver(packageBean.getVersion());
                    webJsFunction.setH5PackageName(packageBean.getApp_package_name());
                    webJsFunction.setSoftwareId(packageBean.getSoftware_id());
                }
                String baseDir = getFilesDir().getAbsolutePath() + APP;
                File file = new File(baseDir + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion() +
                        "/index.html");
                if (file.exists()) {
                    loadSlideWebView(urlPath, packageBean);
                } else {
                    DownloadUtil.getInstance().downloadSingleFile(packageBean, getFilesDir() + File.separator + "Zip", new DownloadUtil.DownloadCallBack() {
                        @Override
                        public void onError(String error) {
                            Http.sendLog("MainActivity.DownloadUtil", GsonUtils.getInstance().toJson(packageBean), "error:" + error, WARN);
                            Log.e(TAG, "MainActivity DownloadUtil.getInstance().downloadSingleFile error:" + error);
                            ToastUtils.showText(getString(R.string.txt_zip_file_failed));
                        }

                        @Override
                        public void onSuccess(PlistPackageBean singlePackageBean, String localZipPath) {
                            String unzipFilePath = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion();
                            new Thread(() -> {
                                // If the zip no longer exists and FileUtils.isUnzipped reports the
                                // folder complete, the page loads without unzipping. Otherwise the
                                // zip is unzipped here on the worker thread.
                                if (!new File(localZipPath).exists() && FileUtils.isUnzipped(new File(unzipFilePath))) {
                                    runOnUiThread(() -> loadSlideWebView(urlPath, packageBean));
                                } else {
                                    // zipH5File returns an error text, empty on success. An error
                                    // is logged remotely and shown as a toast; success loads the
                                    // page on the UI thread.
                                    String error = FileUtils.zipH5File(localZipPath, unzipFilePath);
                                    if (!isFinishing()) {
                                        hideLoading();
                                        runOnUiThread(() -> {
                                            if (!TextUtils.isEmpty(error)) {
                                                Http.sendLog("MainActivity.DownloadUtil zip", GsonUtils.getInstance().toJson(packageBean), "error:" + error, WARN);
                                                ToastUtils.showText(getString(R.string.txt_zip_file_failed));
                                            } else {
                                                loadSlideWebView(urlPath, packageBean);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                }
            }
            if (!DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {
                titleIv.setOnClickListener(titleIvOnClickListener);
            }
        }
        initAllLog();
    }

    /**
     * Opens the drawer and stores a "click" report named 侧栏 with the icon's screen position.
     */
    private final View.OnClickListener titleIvOnClickListener = v -> {
        mDrawerlayout.openDrawer(GravityCompat.START);
        List<String> areaList = new ArrayList<>();
        int[] points = new int[2];
        v.getLocationOnScreen(points);
        String triggerPoint = points[0] + DOU_HAO + points[1];
        areaList.add(triggerPoint);
        String reportData = Utils.setReportDataApp(CLICK, "侧栏", areaList);
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        logEntity.setOperation(CLICK);
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(reportData);
        LogUtils.getInstance().insert(logEntity);
    };

    /**
     * The URL is LOCAL_HOST, a colon, PORT, then /<package>/<version>/<url_path>. Example: PORT
     * 8080, package demo, version 1.0 and path index.html give LOCAL_HOST +
     * ":8080/demo/1.0/index.html".
     */
    private void loadSlideWebView(String url_path, PlistPackageBean packageBean) {
        String localUrl = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/" + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion() + XIE_GANG + url_path;
        if (myWebView != null) {
            myWebView.loadUrl(localUrl);
            if (isReload) {
                myWebView.reload();
                isReload = false;
            }
        }
    }

    /**
     * Shows tab `id` in ly_content and hides `from`. fragmentTag is updated before the finishing
     * check. The fragment is tagged with its web_app_id. When from and to are the same fragment
     * (the initial show), or no fragment was shown yet, nothing is hidden. A tab without a
     * fragment changes nothing.
     */
    public void replaceFragment(Fragment from, Fragment to, int id) {
        if (to == null) return;
        fragmentTag = id;
        String web_app_id = fragmentList.get(id).getWeb_app_id();
        if (isFinishing()) {
            Log.e("TAG", "MainActivity have no init finished and getActivity() == null");
            return;
        }
        if (from != null && from != to) {
            if (!to.isAdded()) {
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // was saved; such a change may be lost if the state is later restored.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(from).add(R.id.ly_content, to, web_app_id);
                transaction.commitAllowingStateLoss();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(from).show(to);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (!to.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.ly_content, to, web_app_id);
                transaction.commitAllowingStateLoss();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(to);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * A failed toolbar query shows the inherited dialog on the UI thread, and no tabs are built.
     */
    @Override
    public void onQueryFaile(String message) {
        runOnUiThread(() -> {
            showDialog();
        });
    }

    /**
     * After the chat login succeeds, vendor push tokens are handed to the chat SDK and the unread
     * badge is refreshed.
     */
    @Override
    protected void initLoginChatSDKSuccessed() {
        prepareThirdPushToken();
        getUnReadCount();
    }

    /**
     * First pushes any token ThirdPushTokenMgr already holds, then asks the first matching vendor
     * SDK in branch order for a token; only one branch runs.
     */
    private void prepareThirdPushToken() {
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        if (BrandUtil.isBrandHuawei()) {
            // HmsInstanceId.getToken blocks, so it runs on a new thread. The app id comes from the
            // AGConnect config key client/app_id, and a non-empty token is stored and pushed to
            // the chat SDK again.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = AGConnectServicesConfig.fromContext(PortalMainScreenActivity.this).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(PortalMainScreenActivity.this).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        Log.e("lcdev", "MainActivity.prepareThirdPushToken() error:" + e.getMessage());
                    }
                }
            }.start();
        } else if (BrandUtil.isBrandVivo()) {
            // The registration id is queried through PushQueryListener only when turnOnPush
            // reports state 0.
            PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                if (state == 0) {
                    PushClient.getInstance(getApplicationContext()).getRegId(new PushQueryListener(this));
                }
            });
        } else if (HeytapPushManager.isSupportPush(this)) {
            HeytapPushManager.init(this, true);
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            oppoPush.createNotificationChannel(this);
            HeytapPushManager.register(this, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPKEY,
                    DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPSECRET, oppoPush);
        } else if (MzSystemUtils.isBrandMeizu(this)) {
            PushManager.register(DorsanixCloudApplication.getApplicationsContext(),
                    DorsanixCloudApplication.getAppConfigDataBean().MZ_PUSH_APPID,
                    DorsanixCloudApplication.getAppConfigDataBean().MZ_PUSH_APPKEY);
        }
    }

    /**
     * The chat SDK's total unread count replaces allUnReadCount and updates the top-right badge
     * and HUAWEIHmsMessageService.updateBadge. An error leaves both unchanged.
     */
    private void getUnReadCount() {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                allUnReadCount = Integer.parseInt(String.valueOf(count));
                isVisiUnRead(allUnReadCount, false);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Example: with a stored total of 3, isVisiUnRead(2, true) shows 5 and stores 5.
     * isVisiUnRead(0, false) shows 0 and leaves the stored total untouched, as every non-additive
     * call does.
     */
    private void isVisiUnRead(int count, boolean isAdd) {
        if (isAdd) {
            allUnReadCount += count;
            mainTopRightAdapter.notifyMsg(allUnReadCount, true);
            HUAWEIHmsMessageService.updateBadge(this, allUnReadCount);
        } else if (count == 0) {
            mainTopRightAdapter.notifyMsg(0, false);
            HUAWEIHmsMessageService.updateBadge(this, 0);
        } else {
            mainTopRightAdapter.notifyMsg(count, false);
            HUAWEIHmsMessageService.updateBadge(this, count);
        }
    }

    /**
     * V2 messages handle only getAppProxyData; other commands are ignored. The sn is rewritten to
     * "<sn>,<command>" before the request, for example "a1" becomes "a1,getAppProxyData".
     */
    @Override
    public void webCallAppV2(String message) {
        BaseArgsV2 baseArgsV2 = JSON.parseObject(message, BaseArgsV2.class);
        String sn = baseArgsV2.getSn();
        String command = baseArgsV2.getCommand();
        baseArgsV2.setSn(sn + DOU_HAO + command);
        if (command.equals(GET_APP_PROXY_DATA)) {
            jsDataModel.getJsDataV2(baseArgsV2);
        }
    }

    /**
     * Dispatches on the command. An unknown command is answered with the
     * txt_h5_protocol_not_achieved error data, so the page still gets a reply under its sn.
     */
    @Override
    public void webCallApp(String message) {
        BaseArgs baseArgs = new Gson().fromJson(message, BaseArgs.class);
        String command = baseArgs.getCommand();
        String sn = baseArgs.getSn();
        switch (command) {
            case GET_APP_PROXY_DATA:
                FromJsBean fromJsBean = new Gson().fromJson(message, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
                break;
            case "refreshToken":
                FromJsBeanRefreshToken fromJsBeanRefreshToken = new Gson().fromJson(message, FromJsBeanRefreshToken.class);
                jsDataModel.refreshToken(fromJsBeanRefreshToken);
                break;
            case "getAppInfo":
                String localWebInfoAll = LocalWebInfoUtil.getLocalWebInfoAll();
                appCallWeb(sn, localWebInfoAll);
                break;
            case "scanQRCode":
                scanZing(sn);
                break;
            default:
                String appErrorData = Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved));
                appCallWeb(sn, appErrorData);
                break;
        }
    }

    @Override
    public void webCallSn(String sn) {
    }

    /**
     * An update is offered only when the server's inner version is greater than this build's
     * version code; for example, installed 120 against server 121 shows the dialog, and server 120
     * shows nothing. Confirming with storage permission installs a matching APK from the downloads
     * folder or else opens the download dialog. Without permission it requests code 806.
     */
    @Override
    public void onUpdateSuccess(AppClientUpdateBean info) {
        if (info == null)
            return;
        if (info.getServiceResult() == null) {
            return;
        }
        int versionCode = HeaderUtils.getAppVersionCode(this);
        updateBean = info;
        if (info.getServiceResult().getCurrent_inner_version() > versionCode) {
            appUpdateDialog = new UpdateDialog(this, info);
            appUpdateDialog.show();
            appUpdateDialog.setUpdateCancel(v -> appUpdateDialog.dismiss());
            appUpdateDialog.showUpdateDialog(v -> {
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    File file =new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getServiceResult().getCurrent_version() + FILE_SUFFIX);
                    String localMd5=FileUtils.getFileMD5(file);
                    String file_hash_code=info.getServiceResult().getFile_hash_code();
                    // These two if statements have no braces. Only when the MD5 is non-empty and
                    // matches and the file exists does it start the install and return; every
                    // other case falls through to the download.
                    if (!TextUtils.isEmpty(localMd5)&& localMd5.equals(file_hash_code))
                        if (file.exists()){
                            Intent installAppIntent = Utils.getInstallApkIntent(this,
                                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/" + info.getServiceResult().getCurrent_version() + FILE_SUFFIX);
                            startActivity(installAppIntent);
                            return;
                        }
                    appUpdateDialog.dismiss();
                    AppUpdateProgressDialog progressDialog = new AppUpdateProgressDialog(this, info);
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
                }
            });
        }
    }

    /**
     * Selecting an organization posts {"manageProductId":1} through OrgDataModel.refreshToken; the
     * selected bean is not part of the request. Success restarts the app in onRefreshSuccess.
     */
    @Override
    public void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean dataOwnerOrgListBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("manageProductId", 1);
        String postMsg = GsonUtils.getInstance().toJson(map);
        new OrgDataModel(this).refreshToken(postMsg);
    }

    /**
     * Both caid and id are written to the caId key. When both are present, id is written second
     * and wins, and that value becomes the store id in later reports.
     */
    @Override
    public void onOrganizationSuccss(HumanOrganizationBean bean) {
        if (bean == null)
            return;
        if (bean.getServiceResult() == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getServiceResult().getCaid())) {
            SpUtils.put(KEY_CAID, bean.getServiceResult().getCaid());
        }
        //判断id如果有则存id
        if (!TextUtils.isEmpty(bean.getServiceResult().getId())) {
            SpUtils.put(KEY_CAID, bean.getServiceResult().getId());
        }
        if (login) {
            String storeId = (String) SpUtils.get(KEY_CAID, "");
            List<String> areaList = new ArrayList<>();
            String reportData = Utils.setReportDataApp(KEY_LOGIN, storeId, areaList);
            LogEntity logEntity = new LogEntity();
            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setArgs(reportData);
            logEntity.setFromType("2");
            logEntity.setOperation(KEY_LOGIN);
            LogUtils.getInstance().insert(logEntity);
        }
        if (!TextUtils.isEmpty(bean.getServiceResult().getName())) {
            setTextName(bean.getServiceResult().getName());
        }
    }

    @Override
    public void onOrganizationFaile(String message) {

    }

    /**
     * Relaunches the launcher activity with CLEAR_TOP and then kills the current process, so the
     * app starts again in a new process.
     */
    @Override
    public void onRefreshSuccess(RefreshOrgBen info) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRefreshFailed(String message) {

    }


    @Override
    public void onYaoFaCaiInfoSuccess(YfcUserBean info) {

    }

    @Override
    public void onYaoFaCaiInfoFaile(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onFocusSelected(int pos) {

    }

    /**
     * A button whose name equals txt_scan_qr starts the scanner. Any other button opens
     * WebActivity with its web app id, url path and type.
     */
    @Override
    public void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formBean) {
        if (rightBtnList == null)
            return;
        if (formBean == null || formBean.getBottombar() == null) return;
        if (getString(R.string.txt_scan_qr).equals(formBean.getBottombar().getName())) {
            doScanQrCode();
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(KEY_FROM, PUSH_NEW_VIEW);
            intent.putExtra(KEY_APPID, formBean.getBottombar().getWeb_app_id());
            intent.putExtra(KEY_URL, formBean.getBottombar().getUrl_path());
            intent.putExtra(KEY_TYPE, formBean.getBottombar().getType());
            startActivity(intent);
        }

    }

    /**
     * With camera permission, HWQrcodeActivity starts for request 302. Otherwise an explanation
     * view is shown and the camera is requested with 905, whose grant calls this method again.
     */
    private void doScanQrCode() {
        if (checkSinglePermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, HWQrcodeActivity.class);
            startActivityForResult(intent, 302);
        } else {
            Utils.showPermissionMsgView(this,
                    "\u8bbe\u522b\u6743\u9650\u4f7f\u7528\u8bf4\u660e",
                    "\u7528\u4e8e\u4f7f\u7528\u62cd\u6444\u5934\u50cf\u3001\u626b\u63cf\u4e8c\u7ef4\u7801\u7b49\u529f\u80fd\u3002\u4e3a\u4e86\u5b9e\u73b0\u4e0a\u8bc9\u529f\u80fd\uff0c\u5e94\u7528\u5c06\u5f00\u542f\u60a8\u7684\u6444\u50cf\u5934\uff0c\u6536\u96c6\u56fe\u7247\u7b49\u4fe1\u606f\uff0c\u82e5\u62d2\u7edd\u6388\u6743\uff0c\u5c06\u5f71\u54cd\u4e0a\u8bc9\u52a8\u80fd\u7684\u4f7f\u7528\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u5176\u4ed6\u529f\u80fd\u7684\u4f7f\u7528",
                    null);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 905);
        }
    }

    @Override
    protected boolean isNeedDoImEventBusMessage() {
        return true;
    }

    /**
     * Proxy results are posted to every subscriber. Only those tagged with this instance's
     * toString, the id given to JsDataModel, go back to the page with the original sn and version.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        if (event == null)
            return;
        if (this.toString().equals(event.from)) {
            appCallWeb(event.oriSn, event.responseStr, event.version);
        }
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean info) {

    }

    @Override
    public void onSaveFaile(String message) {

    }

    @Override
    public void onUpdateFaile(String message) {

    }

    /**
     * Stores the same saveDevices-<id> value as the inline callback in onCreate.
     */
    @Override
    public void onSaveDevicesSuccess(SaveClientDevicesBean info) {
        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null) {
            SpUtils.put(KEY_SAVE_DEVICES + portalH5ToAppBean.getArgs().getId(), ProtalUtils.getInstance().getAppsVersions(portalH5ToAppBean.getArgs().getProductName()));
        }
    }

    @Override
    public void onSaveDevicesFaile(String message) {

    }

    @Override
    public void onResponseSuccess(String sn, String responseStr, boolean lowVersion) {
        appCallWeb(sn, responseStr);
    }

    @Override
    public void onResponseFailed(String sn, String error) {
        appCallWeb(sn, error);
    }

    /**
     * Type 1 toggles the header bar and its line, and type 2 toggles the drawer. Other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appTopTabShowEvent(AppFunctionShowEvent event) {
        if (event == null) return;
        switch (event.getType()) {
            case 1:
                if (event.isShow()) {
                    showTopTabView();
                } else {
                    hideTopTabView();
                }
                break;
            case 2:
                if (event.isShow()) {
                    showSlideView();
                } else {
                    hideSlideView();
                }
                break;
        }
    }

    private void hideTopTabView() {
        if (id_main_title_rl != null) {
            id_main_title_rl.setVisibility(View.GONE);
        }
        if (line_main_title != null) {
            line_main_title.setVisibility(View.GONE);
        }
    }

    private void showTopTabView() {
        if (id_main_title_rl != null) {
            id_main_title_rl.setVisibility(View.VISIBLE);
        }
        if (line_main_title != null) {
            line_main_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Locks the drawer closed and removes the header icon's click listener, so neither a swipe nor
     * the icon opens the drawer.
     */
    private void hideSlideView() {
        if (mDrawerlayout != null) {
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            titleIv.setOnClickListener(null);
        }
    }

    /**
     * Ignored when the app config locks the drawer, so an event cannot lift that lock.
     */
    private void showSlideView() {
        if (mDrawerlayout != null && !DorsanixCloudApplication.getAppConfigDataBean().isMainDrawerLocked) {
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            titleIv.setOnClickListener(titleIvOnClickListener);
        }
    }

    /**
     * Remembers the latest style for each page key and applies it only when it differs from the
     * style in effect, as judged by ToolbarStyleBean.equals.
     */
    @Override
    public void configNav(String from, ToolbarStyleBean tbStyleBean) {
        if (TextUtils.isEmpty(from) || tbStyleBean == null) {
            return;
        }
        ToolbarStyleBean savedTbStyleBean = tbStyleMap.get(from);
        if (!tbStyleBean.equals(savedTbStyleBean)) {
            tbStyleMap.put(from, tbStyleBean);
        }
        if (!tbStyleBean.equals(currentTbStyleBean)) {
            changeNavStyle(tbStyleBean);
        }
    }

    /**
     * currentTbStyleBean is set before the UI work is posted, so the same style arriving again
     * meanwhile is skipped. The work updates the content position, status bar padding and icon
     * colours; with a background colour it also styles the status bar, button icons, header
     * background and header margin. It then sets header visibility, hides the line and recolours
     * the tabs.
     */
    private void changeNavStyle(ToolbarStyleBean tbStyleBean) {
        if (tbStyleBean != null && !tbStyleBean.equals(currentTbStyleBean)) {
            currentTbStyleBean = tbStyleBean;
            try {
                runOnUiThread(() -> {
                    updateRootView(tbStyleBean);
                    main_layout.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);

                    if (!TextUtils.isEmpty(tbStyleBean.getInverseColor())) {
                        iconText.setTextColor(Color.parseColor(tbStyleBean.getInverseColor()));
                    }
                    DrawableUtil.getChangeColorDrawable(titleIv.getDrawable(), tbStyleBean.getFontColor());

                    Log.e(TAG, "MainActivity.changeNavStyle()");
                    if (!TextUtils.isEmpty(tbStyleBean.getBgColor())) {
                        initStatusBarStyle(tbStyleBean);
                        mainTopRightAdapter.setIconColor(tbStyleBean.getFontColor());
                        id_main_title_rl.setBackgroundColor(Color.parseColor(tbStyleBean.getBgColor()));
                        Log.e(TAG, "MainActivity.changeNavStyle() 1111:" + tbStyleBean.getBgColor());
                        ((RelativeLayout.LayoutParams) id_main_title_rl.getLayoutParams()).setMargins(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
                    }
                    if (id_main_title_rl != null)
                        id_main_title_rl.setVisibility(tbStyleBean.isHidden() ? View.GONE : View.VISIBLE);
                    if (line_main_title != null) line_main_title.setVisibility(View.GONE);

                    updateRadioView(tbStyleBean);
                });
            } catch (Exception e) {
                Log.e(TAG, "MainActivity.changeNavStyle() error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private ToolbarStyleBean currentTbStyleBean;

    /**
     * Applies the style's alpha and background colour to the status bar through ImmersionBar.
     */
    private void initStatusBarStyle(ToolbarStyleBean styleBean) {
        Log.e(TAG, "MainActivity.initStatusBarStyle():" + styleBean);
        if (styleBean == null) return;
        ImmersionBar.with(this).statusBarAlpha((float) styleBean.getAlpha())
                .statusBarColor(styleBean.getBgColor())
                .init();
    }

    /**
     * A null style or webviewY 1 places the content below the header. Any other value aligns the
     * content to the parent's top.
     */
    private void updateRootView(ToolbarStyleBean tbStyleBean) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ly_content.getLayoutParams();
        if (tbStyleBean == null || tbStyleBean.getWebviewY() == 1) {
            params.addRule(RelativeLayout.BELOW, R.id.id_main_title_rl);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        ly_content.setLayoutParams(params);
        id_main_rootview_rl.requestLayout();
    }

    /**
     * A full colour state list takes precedence over a single font colour. Only the single colour
     * also recolours the underline; its bounds are set again in every case because the drawable is
     * new.
     */
    private void updateRadioView(ToolbarStyleBean tbStyleBean) {
        int count = radiogroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = radiogroup.getChildAt(i);
            if (child != null && child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;
                Drawable drawable = getResources().getDrawable(R.drawable.sel_face_main);
                if (tbStyleBean.getFontColorStateList() != null) {
                    radioButton.setTextColor(tbStyleBean.getFontColorStateList());
                } else if (!TextUtils.isEmpty(tbStyleBean.getFontColor())) {
                    radioButton.setTextColor(Color.parseColor(tbStyleBean.getFontColor()));
                    drawable = DrawableUtil.getChangeColorDrawable(drawable, tbStyleBean.getFontColor());
                }
                drawable.setBounds(0, 0, DensityUtils.dp2px(this, 50), 8);
                radioButton.setCompoundDrawables(null, null, null, drawable);
            }
        }
        radiogroup.invalidate();
    }

    /**
     * Popup built by showDoctorOrgSelectDialog from doctorOrganizes and
     * currentDoctorOrgSelectPosition, both taken from the intent in onCreate.
     */
    private OrgSelectPopupWindow doctorOrgSelectDialog;
    private List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> doctorOrganizes;
    private int currentDoctorOrgSelectPosition;

    /**
     * Replaces any open popup with a new one anchored to the adapter's switch-org view. It does
     * nothing until that view exists.
     */
    private void showDoctorOrgSelectDialog() {
        if (mainTopRightAdapter == null || mainTopRightAdapter.getSwitchOrgView() == null) return;
        dissDoctorOrgSelectDialog();
        doctorOrgSelectDialog = new OrgSelectPopupWindow(this, doctorOrganizes, currentDoctorOrgSelectPosition, 280);
        doctorOrgSelectDialog.showAsDropDown(mainTopRightAdapter.getSwitchOrgView(), 8, 0, 5);
    }

    /**
     * Only a popup that is showing is dismissed and released.
     */
    private void dissDoctorOrgSelectDialog() {
        if (doctorOrgSelectDialog != null && doctorOrgSelectDialog.isShowing()) {
            doctorOrgSelectDialog.dismiss();
            doctorOrgSelectDialog = null;
        }
    }

    /**
     * Static handler holding the activity weakly. Messages that arrive after the activity is gone
     * or finishing are dropped.
     */
    static final class MyHandler extends Handler {
        WeakReference<PortalMainScreenActivity> mainActivityWeakReference;

        MyHandler(PortalMainScreenActivity activity) {
            this.mainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PortalMainScreenActivity portalMainActivity = mainActivityWeakReference.get();
            if (portalMainActivity == null || portalMainActivity.isFinishing()) return;
            switch (msg.what) {
                // 解压成功
                case 10002:
                    Bundle bundle = msg.getData();
                    // A missing bundle only closes the dialog. Otherwise the package record is
                    // written to its file, older versions are removed by FileUtils.deleteOldFile,
                    // and the package counts toward sizePageUI while the blocking dialog is up.
                    if (bundle == null) {
                        portalMainActivity.invisiUpdateUi();
                        return;
                    }
                    PlistPackageBean unzippedBean = bundle.getParcelable(PACKAGE_BEAN);
                    FileUtils.saveDataToFile(unzippedBean, new Gson().toJson(unzippedBean));
                    //删除老的
                    FileUtils.deleteOldFile(portalMainActivity, unzippedBean);
                    if (portalMainActivity.updateStatus)
                        portalMainActivity.sizePageUI();

                    break;
                // 解压失败
                case 10003:
                    Bundle messageData = msg.getData();
                    if (messageData == null) {
                        portalMainActivity.invisiUpdateUi();
                        return;
                    }
                    // The zip named by the last "/" segment of zip_path is deleted from
                    // <filesDir>/Zip, and the failure is reported remotely. Example: a zip_path
                    // ending in demo_1.0.zip deletes <filesDir>/Zip/demo_1.0.zip.
                    PlistPackageBean packageBean = messageData.getParcelable(PACKAGE_BEAN);
                    if (packageBean != null) {
                        String zipPath = packageBean.getZip_path();
                        String[] split = zipPath.split("\\/");
                        String fileName = split[split.length - 1];
                        String localPath = portalMainActivity.getFilesDir().getAbsolutePath() + "/Zip/" + fileName;
                        File fileDel = new File(localPath);
                        if (fileDel.exists()) {
                            fileDel.delete();
                        }
                        AppLog log = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
                        log.setReqUrl(packageBean.getZip_path());
                        log.setReqParam(packageBean.getZip_path());
                        log.setErrLevel(WARN);
                        log.setErrMsg(messageData.getString("error"));
                        log.setEventName("H5资源包解压失败");
                        log.setErrCode(ERROR_CODE);
                        log.setRemark(SERVICE);
                        OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, log);
                    }
                    // The showDialog flag is shared with download failures, so the error dialog
                    // appears only once for both kinds of failure.
                    if (!portalMainActivity.isFinishing()) {
                        if (!portalMainActivity.showDialog) {
                            portalMainActivity.showFileErrorDialog();
                            portalMainActivity.showDialog = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
