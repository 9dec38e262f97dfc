/*
 * Runs the portal home screen: the inherited WebView with a JavaScript bridge, a tab bar of web
 * fragments, a sidebar page and a top-right button list, all built from server data. Startup goes
 * onCreate → PortalModel.getH5Resource → onHtmlSuccess, where a background thread compares the
 * offered H5 packages with locally recorded versions and then either calls requestMenuH5 directly
 * or downloads and unzips packages first. The download path is ifPackage → downLoadPackage →
 * downLoadWebAppPackage → ZipTask → MyHandler → sizePageUI, and sizePageUI requests the menu once
 * every queued package is counted. requestMenuH5 caches the toolbar JSON in MMKV, rebuilds tabs
 * only on a version change, and showFragment attaches the fragments. Page calls arrive through
 * webCallApp and webCallAppV2, and answers, including websocket proxy results delivered over
 * EventBus, go back through appCallWeb.
 */
package com.dorsanix.portal.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.SmallVideoActivity;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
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
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.interfacee.contract.ThirdModulePurviewContract;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ProtalSqliteUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.portal.R;
import com.dorsanix.portal.bean.ShowH5Xieyi;
import com.dorsanix.portal.contract.PortalContract;
import com.dorsanix.portal.httpservice.UrlHelper;
import com.dorsanix.portal.model.PortalModel;
import com.dorsanix.portal.utils.PermissionPageManagement;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the JavaScript callback target for WebJsFunction, the view for JsDataModel results, and
 * the view for the H5 package list that PortalModel.getH5Resource returns.
 */
public class PortalActivity extends BaseWebActivity implements WebJsFunction.CallbackJsFun,
        JsDataContract.JsGetDataView, HtmlContract.HtmlCodeView {

    private static final String TAG = "PortalActivity";
    /**
     * Used both as the logged operation name and as the event name passed to
     * Utils.setReportDataApp when a tab is clicked.
     */
    private static final String CLICK = "click";
    /**
     * Separator that webCallAppV2 puts between the original sn and the command, so a reply carries
     * both.
     */
    private static final String DOU_HAO = ",";
    /**
     * Folder segment under getFilesDir() where unzipped packages live, for example
     * files/App/<package>/<version>/index.html.
     */
    private static final String KEY_APP = "/App/";
    /**
     * Software type whose package unzips straight into files/App/<package>/ with no version
     * folder; ifPackage and downLoadPackage both test for it.
     */
    private static final String THREE = "3";
    private static final String GET_APP_PROXY_DATA = "getAppProxyData";

    /**
     * Holds the WebView; onDestroy empties it before destroying the WebView.
     */
    private LinearLayout main_layout;

    private RadioGroup radiogroup;
    public DrawerLayout mDrawable;
    private RelativeLayout id_main_title_left;
    private RecyclerView mainTopRight;
    private MainTopRightAdapter mainTopRightAdapter;
    /**
     * The same list instance is handed to MainTopRightAdapter in initView and setToolBarData
     * clears and refills it in place, so it must not be reassigned after initView or the adapter
     * would keep showing the old list.
     */
    private List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList;

    /**
     * Packages that are not served from an online URL, deduplicated with contains; its size is the
     * denominator of the download progress.
     */
    private ArrayList<PlistPackageBean> packList;
    /**
     * Packages that must be present before the menu loads: those flagged force_update, plus, for
     * product type "2", those with no local version record.
     */
    private ArrayList<PlistPackageBean> forcePackage;
    private TextView textView;
    private LinearLayout downloading_ll;

    private LinearLayout ast_open_permiss_root;
    private TextView go_open;

    private LinearLayout permiss_msg_root;
    private TextView toast_title, toast_content;

    /**
     * 1000 * 60 * 60 * 48 = 172,800,000 ms, which still fits in an int, so the int multiplication
     * does not overflow before widening to long.
     */
    private final long time48 = 1000 * 60 * 60 * 48;

    /**
     * Index of the tab button currently drawn enlarged; mediaRadioGroupClickItem shrinks it back
     * when another tab is picked. Button ids equal their index, so this is also the checked id.
     */
    private int uCheckBtn = 0;


    /**
     * True while a required-download run is active. Only then does sizePageUI count progress, and
     * only then does a finished download unzip at once instead of being stored in LocalZipUtils.
     */
    private boolean updateStatus;
    private JsDataModel jsDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protal);
        // Registration lets onWebsocketEvent receive proxy results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        textView = findViewById(R.id.loading_text);
        downloading_ll = findViewById(R.id.downloading_ll);
        hideLoadingView();

        ast_open_permiss_root = findViewById(R.id.ast_open_permiss_root);
        ast_open_permiss_root.setVisibility(View.GONE);

        go_open = findViewById(R.id.go_open);
        go_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionPageManagement.goToSetting(PortalActivity.this);
            }
        });


        permiss_msg_root = findViewById(R.id.permiss_msg_root);
        toast_title = findViewById(R.id.toast_title);
        toast_content = findViewById(R.id.toast_content);
        permiss_msg_root.setVisibility(View.GONE);

        // The identifier passed here is this.toString(), the same value onWebsocketEvent compares
        // with the event's from field, so proxy replies reach only this instance.
        jsDataModel = new JsDataModel(this, "", this.toString(), false);

        // Must be set before initView, which reads the cached toolbar JSON from it.
        mmkv = MMKV.defaultMMKV();


        // initView needs myWebView from BaseWebActivity and finds every view that the later
        // callbacks use, so it runs before any request is sent.
        initView();

        showLoadingView();

        PortalModel portalModel = new PortalModel();
        // Starts the startup chain; the answer arrives in onHtmlSuccess, or in onHtmlFaile, which
        // goes straight to requestMenuH5.
        portalModel.getH5Resource(this, "DorsanixPortal");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != myWebView) {
            // The WebView is detached from its parent before destroy, and the field is nulled so
            // later callbacks such as showFragment skip it.
            main_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        EventBus.getDefault().unregister(this);
        // Stops both services that onResume starts.
        stopWebSocketService();
        HeaderUtils.resetData();
    }

    /**
     * When true, every package record is only written to file, none is queued for download, and
     * the update check in onHtmlSuccess always chooses the direct requestMenuH5 path.
     */
    private boolean isUserAssetsH5 = false;

    /**
     * 请求menu.H5数据
     */
    private void requestMenuH5() {

        // Sends two independent requests; only the toolbar result drives the UI, and the
        // permission check only shows a toast on failure.
        PortalModel portalModel = new PortalModel();
        portalModel.queryToolBar(new PortalContract.QueryToolBarMenusInfoCodeView() {
            @Override
            public void onQuerySuccess(ToolBarBean bean) {

                if (bean == null) return;
                if (bean.getServiceResult() == null) return;

                // Caching the whole bean lets initView build the tabs on the next launch before
                // the network answers.
                mmkv.encode("DorsanixPortal_Client_AndroidtoolBarData", new Gson().toJson(bean));

                if (!bean.getServiceResult().isShowHeaderPortrait()) {
                    id_main_title_left.setVisibility(View.INVISIBLE);
                } else {
                    id_main_title_left.setVisibility(View.VISIBLE);
                }

                // toolBarVersion is set only from the cache in initView, so with no cache it is ""
                // and any version from the server rebuilds the tabs; with an equal version the
                // tabs built from the cache are kept.
                if (!toolBarVersion.equals(bean.getServiceResult().getVersion())) {
                    setToolBarData(bean);
                }

                // Replaced before showFragment, which loads the first sidebar entry from this
                // list.
                siderbarsBeanArrayList = bean.getServiceResult().getSiderbars();

                // centerList was filled by setToolBarData, either just now or from the cache in
                // initView.
                showFragment(centerList);
            }

            @Override
            public void onQueryFaile(String message) {
                ToastUtils.showText(message);
            }
        });

        portalModel.queryThirdModulePurview(new ThirdModulePurviewContract.QueryThirdModulePurview() {
            @Override
            public void onQueryThirdModulePurviewSuccess(QueryThirdModulePurviewBean bean) {

                // A reply with opFlag false is treated like a failed request.
                if (!bean.isOpFlag()) {

                    Toast.makeText(PortalActivity.this, R.string.txt_query_third_module_purview_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onQueryThirdModulePurviewFailed(String info) {

                Toast.makeText(PortalActivity.this, R.string.txt_query_third_module_purview_failed, Toast.LENGTH_LONG).show();
            }
        });

    }


    private List<ToolBarBean.ServiceResultBean.SiderbarsBean> siderbarsBeanArrayList = new ArrayList<>();

    /**
     * Builds one ToolBarBeanMy per tab form in the same order as the radio buttons, so a button's
     * id indexes fragmentList directly. Only type "2" entries get a WebFragment here, and entries
     * are appended to fragmentList, not replacing earlier ones.
     */
    private void showFragment(final List<ToolBarBean.ServiceResultBean.FormsBean> lists) {

        hideLoadingView();

        mainTopRight.setVisibility(View.VISIBLE);

        ToolBarBeanMy toolBarBeanMy;
        WebFragment webFragment;
        for (int i = 0; i < lists.size(); i++) {

            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = lists.get(i).getBottombar();
            toolBarBeanMy = new ToolBarBeanMy(bottombar.getId(), bottombar.getForm_id(), bottombar.getName(),
                    bottombar.getType(), bottombar.getWeb_app_id(), bottombar.getUrl_path(), bottombar.getIcon(),
                    bottombar.getIcon_hover(),
                    bottombar.getAlign(), bottombar.getToolbar_type());
            toolBarBeanMy.setPortal(11);

            if (bottombar.getType().equals("2")) {
                webFragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("toolBarBean", toolBarBeanMy);
                // Passes the tab position to the fragment together with its toolbar data.
                bundle.putInt("id", i);
                webFragment.setArguments(bundle);
                toolBarBeanMy.setFragment(webFragment);
            }

            fragmentList.add(toolBarBeanMy);
        }

        if (fragmentList.size() > 0) {
            // Passing the same fragment as both hide and show takes the branch that only adds or
            // shows it, which is how the first tab appears.
            replaceFragment(fragmentList.get(0).getFragment(), fragmentList.get(0).getFragment(), 0);
            // The right-hand list was refilled by setToolBarData; this tells the adapter to redraw
            // it.
            mainTopRightAdapter.dataNotify(rightBtnList);
        }

        if (siderbarsBeanArrayList.size() > 0) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            String web_app_id = siderbarsBean.getWeb_app_id();
            String url_path = siderbarsBean.getUrl_path();

            // The sidebar page is loaded only if a package record exists and its index.html is
            // unzipped, for example files/App/abc/1.2/index.html, which gives the URL
            // LOCAL_HOST:PORT/abc/1.2/<url_path> on the configured local host.
            PlistPackageBean sponsorPlist = Utils.getPackageBean(web_app_id);

            if (null != sponsorPlist) {
                String path = getFilesDir().getAbsolutePath() + KEY_APP;
                String indexPath = path + sponsorPlist.getApp_package_name() + "/" + sponsorPlist.getVersion() + "/" + "index.html";
                if (new File(indexPath).exists()) {
                    String sponserUrl = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST
                            + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT
                            + "/" + sponsorPlist.getApp_package_name() + "/" + sponsorPlist.getVersion()
                            + "/" + url_path;

                    if (myWebView != null) {
                        // Clearing the cache first makes the WebView fetch the page from the local
                        // host instead of reusing an earlier cached copy.
                        myWebView.clearCache(true);
                        myWebView.loadUrl(sponserUrl);
                    }
                }
            }
        }

        initAllLog();

    }

    /**
     * Index of the fragment now shown; replaceFragment sets it and mediaRadioGroupClickItem reads
     * it to know which fragment to hide.
     */
    private int fragmentTag;



    private final List<ToolBarBeanMy> fragmentList = new ArrayList<>();

    /**
     * tag must be a valid index into fragmentList, since its web_app_id becomes the fragment tag
     * in the FragmentManager. Hidden fragments are never removed, so each tab keeps its page
     * state.
     */
    public void replaceFragment(Fragment hide, Fragment fragment, int tag) {

        // A tab without a fragment changes nothing.
        if (fragment == null) return;

        // Stored before the isFinishing check, so the index is updated even when no transaction
        // runs.
        fragmentTag = tag;

        String fragmentId = fragmentList.get(tag).getWeb_app_id();

        if (isFinishing()) {
            Log.e(TAG, "MainScreenActivity have no init finished and getActivity() == null");
            return;
        }

        if (hide != null && hide != fragment) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(hide).add(R.id.ly_content,
                        fragment,
                        fragmentId)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(hide).show(
                        fragment)
                        .commitAllowingStateLoss();
            }
        } else {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.ly_content,
                        fragment,
                        fragmentId)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }


    private String toolBarVersion = "";


    /**
     * Forms whose bottombar align is "2"; these become the radio-button tabs.
     */
    private final ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerList = new ArrayList<>();

    /**
     * Splits the forms by align: "2" goes to centerList, "3" to rightBtnList, and any other value
     * is ignored.
     */
    private void setToolBarData(ToolBarBean messageBean) {

        if (null != messageBean) {

            List<ToolBarBean.ServiceResultBean.FormsBean> lists = messageBean.getServiceResult().getForms();

            // Both lists are cleared before the null check, so a reply without forms leaves them
            // empty while the radio group keeps its old buttons.
            centerList.clear();
            rightBtnList.clear();

            if (null == lists) {
                return;
            }

            ToolBarBean.ServiceResultBean.FormsBean formsBean;
            for (int i = 0; i < lists.size(); i++) {
                formsBean = lists.get(i);
                String align = formsBean.getBottombar().getAlign();
                // An empty align ends the method at once: later forms are dropped and addGroupview
                // is not called.
                if (TextUtils.isEmpty(align)) {
                    return;
                }

                switch (align) {
                    case "2":
                        centerList.add(formsBean);
                        break;
                    case "3":
                        rightBtnList.add(formsBean);
                        break;
                }
            }

            // rightBtnList is not pushed to its adapter here; showFragment calls dataNotify.
            addGroupview(radiogroup, centerList);
        }
    }

    public void addGroupview(RadioGroup rg, List<ToolBarBean.ServiceResultBean.FormsBean> data) {
        // Old buttons are removed so a rebuild does not stack a second set. Each button's id is
        // its position i, which is what makes the checked id a direct index into fragmentList.
        rg.removeAllViews();
        RadioButton radioButton;
        String name;


        int i = 0;
        for (ToolBarBean.ServiceResultBean.FormsBean formsBean : data) {
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean = formsBean.getBottombar();

            radioButton = new RadioButton(this);
            name = bottombarBean.getName();
            setRadioBtnAttribute(radioButton, name, i);
            rg.addView(radioButton);
            // Params are read back after addView because RadioGroup turns plain LinearLayout
            // params into its own LayoutParams, which still extend LinearLayout.LayoutParams, so
            // the cast holds. The -10 px right margin lets neighbouring buttons overlap slightly.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            params.setMargins(DensityUtils.dp2px(this, 0), 0, -10, 0);
            radioButton.setLayoutParams(params);
            i++;
        }
        // The first button was checked inside setRadioBtnAttribute before it was added, so on a
        // first build that selection does not reach this listener; showFragment shows the first
        // fragment itself.
        rg.setOnCheckedChangeListener(this::mediaRadioGroupClickItem);
    }


    /**
     * 选择项点击监听事件
     *
     * @param rg group
     * @param uCheckId   选择ID
     */
    private void mediaRadioGroupClickItem(RadioGroup rg, int uCheckId) {

        // Ignores clicks that arrive before showFragment has filled the list.
        if (fragmentList.size() == 0) {
            return;
        }

        // uCheckId works as a child index because ids were assigned 0..n-1 in addGroupview.
        ViewCompat.animate(rg.getChildAt(uCheckId))
                .setDuration(200)
                .scaleX(1.2f)
                .scaleY(1.2f)
                .start();


        ViewCompat.animate(rg.getChildAt(uCheckBtn))
                .setDuration(200)
                .scaleX(1f)
                .scaleY(1f)
                .start();

        uCheckBtn = uCheckId;

    ToolBarBeanMy mediaCenterBean = fragmentList.get(uCheckId);

    // Hides the fragment at fragmentTag and shows the chosen one, which also updates fragmentTag.
    replaceFragment(fragmentList.get(fragmentTag).getFragment(), mediaCenterBean.getFragment(), uCheckId);
    List<String> locations = new ArrayList<>();

    int[] location = new int[2];
    rg.getLocationOnScreen(location);
        // Records the group's screen position as "x,y", for example a group at (0, 1200) gives
        // "0,1200".
        locations.add(location[0] + "," + location[1]); //position
        String reportData = Utils.setReportDataApp(CLICK, mediaCenterBean.getName(), locations);

    LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        logEntity.setOperation(CLICK);
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(reportData);
    LogUtils.getInstance().insert(logEntity);

        // Only in this process name does a tab whose name contains the given text also open
        // SmallVideoActivity, in addition to the fragment switch above.
        if (DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME.equals("com.dorsanix.client")) {
        if (mediaCenterBean.getName().contains("直播")) {
            Intent intentTv = new Intent(this, SmallVideoActivity.class);
            intentTv.putExtra("webAppId", mediaCenterBean.getWeb_app_id());
            startActivity(intentTv);
        }
    }
}


/**
 * 设置选择项属性
 */
    private void setRadioBtnAttribute(RadioButton radioButton, String name, int id) {
        if (radioButton == null) return;
        radioButton.setBackgroundResource(R.drawable.radio_group_selector);
        radioButton.setTextColor(getResources().getColor(DorsanixCloudApplication.getAppConfigDataBean().color_radiobutton));
        radioButton.setTextSize(15);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // An empty StateListDrawable removes the default radio circle, so only the text and the
        // bottom indicator show.
        radioButton.setButtonDrawable(stateListDrawable);
        radioButton.setId(id);
        // The first button is pre-enlarged and checked, and uCheckBtn is reset so the first click
        // shrinks button 0 back.
        if (id == 0) {

            ViewCompat.animate(radioButton)
                    .setDuration(200)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .start();

            uCheckBtn = 0;
            radioButton.setChecked(true);
        }
        radioButton.setText(name);
        radioButton.setPadding(25, 5, 25, 5);
        radioButton.setGravity(Gravity.CENTER);
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.sel_face_main, null);

        if (d != null) {
            // Indicator bounds are 50 dp wide by 8 px high, drawn under the text; the drawable's
            // selector states decide when it is visible.
            d.setBounds(0, 0, DensityUtils.dp2px(this, 50), 8);
        }

        radioButton.setCompoundDrawables(null, null, null, d);
        // Weight 1 with wrap_content width shares the leftover width evenly among the tabs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        radioButton.setLayoutParams(layoutParams);
    }

    private MMKV mmkv;

    private void initView() {

        main_layout = findViewById(R.id.main_menu_layout);
        main_layout.removeAllViews();
        // myWebView comes from BaseWebActivity and must already exist; it fills the menu layout.
        main_layout.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registers the bridge under the name pages use to call webCallApp and webCallAppV2.
        myWebView.addJavascriptInterface(new WebJsFunction(this,
                myWebView, this, false),
                "DorsanixJsApi");


        try {
            // Looked up by reflection and enabled only when the app is built debuggable; any
            // failure is just logged.
            Method setWebContentsDebuggingEnabled = myWebView.getClass()
                    .getMethod("setWebContentsDebuggingEnabled", boolean.class);
            setWebContentsDebuggingEnabled.setAccessible(true);
            boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            setWebContentsDebuggingEnabled.invoke(myWebView, debuggable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("ZT5", "js has error " + e.getMessage());
        }

        radiogroup = findViewById(R.id.tabs_rg);
        mDrawable = findViewById(R.id.id_drawer_layout);
        mDrawable.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        TextView id_main_title_icon_text = findViewById(R.id.id_main_title_icon_text);

        id_main_title_left = findViewById(R.id.id_main_title_left);


        ImageView id_main_title_icon_iv = findViewById(R.id.id_main_title_icon_iv);

        id_main_title_icon_text.setText("朗");


        rightBtnList = new ArrayList<>();

        mainTopRight = findViewById(R.id.id_main_top_right_rl);
        mainTopRight.setVisibility(View.INVISIBLE);

        mainTopRightAdapter = new MainTopRightAdapter(this, rightBtnList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        mainTopRight.setLayoutManager(linearLayoutManager);
        mainTopRight.setAdapter(mainTopRightAdapter);

        id_main_title_icon_iv.setOnClickListener(view -> mDrawable.openDrawer(Gravity.START));


        // Restores the last toolbar before the network answers and records its version so
        // requestMenuH5 can skip an identical rebuild.
        String toolbarStr = mmkv.decodeString("DorsanixPortal_Client_AndroidtoolBarData");
        if (!TextUtils.isEmpty(toolbarStr)) {
            ToolBarBean toolBarBean = new Gson().fromJson(toolbarStr, ToolBarBean.class);

            if (toolBarBean == null) return;
            if (toolBarBean.getServiceResult() == null) return;

            toolBarVersion = toolBarBean.getServiceResult().getVersion();

            if (!toolBarBean.getServiceResult().isShowHeaderPortrait()) {
                id_main_title_left.setVisibility(View.INVISIBLE);
            } else {
                id_main_title_left.setVisibility(View.VISIBLE);
            }

            setToolBarData(toolBarBean);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        Http.getInstance().clearConnect();
        ProtalUtils.getInstance().setCurrentProductDatas(null);
        //说明权限请求成功了
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ast_open_permiss_root.getVisibility() == View.VISIBLE) {
            ast_open_permiss_root.setVisibility(View.GONE);
            startDownload();
        }
        // Every resume hides the loading bar if it is showing.
        if (downloading_ll.getVisibility() == View.VISIBLE) {
            hideLoadingView();
        }
        //开启websocket服务
        startWebsocketService();
    }


    @Override
    public void webCallAppV2(String jsData) {
        // The new sn is "<oriSn>,<command>", for example "17,getAppProxyData", so the reply
        // carries the command. Only getAppProxyData is handled; other commands are ignored.
        BaseArgsV2 baseArgsV2 = JSON.parseObject(jsData, BaseArgsV2.class);
        String oriSn = baseArgsV2.getSn();
        String reqConn = baseArgsV2.getCommand();
        baseArgsV2.setSn(oriSn + DOU_HAO + reqConn);//给sn添加reqConn标记
        if (reqConn.equals(GET_APP_PROXY_DATA)) {
            jsDataModel.getJsDataV2ForPortalMainPage(baseArgsV2);
        }
    }

    @Override
    public void webCallApp(String jsData) {

        // Parsed once as BaseArgs to read the command, then again into the type that command
        // needs. Unknown commands are ignored.
        BaseArgs baseArgs = new Gson().fromJson(jsData, BaseArgs.class);
        String command = baseArgs.getCommand();
        String sn = baseArgs.getSn();
        switch (command) {

            case "getAppProxyData":
                FromJsBean fromJsBean = new Gson().fromJson(jsData, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
                break;
            case "getAppInfo":
                // Answered at once through appCallWeb with the caller's own sn.
                String localWebInfo = LocalWebInfoUtil.getLocalWebInfoPortal();
                appCallWeb(sn, localWebInfo);
                break;
            case "cmdOpenNewWindow":
                Gson gson = new Gson();
                ShowH5Xieyi show = gson.fromJson(jsData, ShowH5Xieyi.class);
                String url = show.getArgs().getUrl();
                // The page's url is opened in a separate WebViewCryActivity rather than in this
                // WebView.
                Intent intent = new Intent(PortalActivity.this, WebViewCryActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void webCallSn(String sn) {
    }

    @Override
    public void onResponseSuccess(String comm, String data, boolean flag) {
        // comm is passed through as the sn for appCallWeb, so the reply reaches the waiting page
        // callback.
        appCallWeb(comm, data);
    }

    @Override
    public void onResponseFailed(String msg, String path) {
        appCallWeb(msg, path);
    }

    @Override
    public void onHtmlSuccess(AppZipBean appZipBean) {
        // A missing bean or service result shows a dialog and stops the startup chain here.
        if (appZipBean == null) {
            showDialog();
            return;
        }
        AppZipBean.ServiceResultBean serviceResultBean = appZipBean.getServiceResult();
        if (serviceResultBean == null) {
            showDialog();
            return;
        }
        List<AppZipBean.ServiceResultBean.WebAppsBean> webApps = serviceResultBean.getWebApps();
        // Lists are reused across calls and cleared, so a repeated reply does not keep stale
        // packages.
        if (null == packList) packList = new ArrayList<>();
        else packList.clear();

        if (null == forcePackage) forcePackage = new ArrayList<>();
        else forcePackage.clear();

        // Read once; when no portal data is set, every package record is written to
        // ProtalSqliteUtils under the client key.
        PortalH5ToAppBean h5Data = ProtalUtils.getInstance().getPortalH5ToAppBean();

        // Reset before the background count below, which compares this total with
        // forcePackage.size().
        forceSize = 0;
        for (int i = 0; i < webApps.size(); i++) {
            PlistPackageBean packageBean = new PlistPackageBean();
            // Null or empty fields are stored as "", so the equals calls made later on ids and
            // versions do not hit null.
            packageBean.setSoftware_id(TextUtils.isEmpty(webApps.get(i).getSoftware_id()) ? "" : webApps.get(i).getSoftware_id());
            packageBean.setSoftware_name(TextUtils.isEmpty(webApps.get(i).getSoftware_name()) ? "" : webApps.get(i).getSoftware_name());
            packageBean.setApp_package_name(TextUtils.isEmpty(webApps.get(i).getApp_package_name()) ? "" : webApps.get(i).getApp_package_name());
            packageBean.setWebapp_url(TextUtils.isEmpty(webApps.get(i).getWebapp_url()) ? "" : webApps.get(i).getWebapp_url());
            packageBean.setLocal_path(webApps.get(i).getLocal_path() == null ? "" : webApps.get(i).getLocal_path().toString());
            packageBean.setZip_path(TextUtils.isEmpty(webApps.get(i).getZip_path()) ? "" : webApps.get(i).getZip_path());
            packageBean.setVersion(TextUtils.isEmpty(webApps.get(i).getVersion()) ? "" : webApps.get(i).getVersion());
            packageBean.setVersion_id(webApps.get(i).getVersion_id() == null ? "" : webApps.get(i).getVersion_id());
            packageBean.setForce_update(webApps.get(i).isForce_update());
            packageBean.setSoftware_type(TextUtils.isEmpty(webApps.get(i).getSoftware_type()) ? "" : webApps.get(i).getSoftware_type());
            packageBean.setFile_hash_code(TextUtils.isEmpty(webApps.get(i).getFile_hash_code()) ? "" : webApps.get(i).getFile_hash_code());
            packageBean.setUsing_online_url(webApps.get(i).isUsing_online_url());


            if (isUserAssetsH5) {
                FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
            } else {
                // Packages with an online URL only have their record saved and are never
                // downloaded; the others are queued, and forced ones are also put in forcePackage.
                if (!packageBean.isUsing_online_url()) {
                    if (!packList.contains(packageBean)) {
                        packList.add(packageBean);
                    }
                    if (packageBean.isForce_update()) {
                        forcePackage.add(packageBean);
                    }
                } else {
                    FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
                }
            }

            if (h5Data == null) {
                ProtalSqliteUtils.getInstance().insertOrUpdate("DorsanixPortal_Client_Android", packageBean);
            }
        }


        // The version table is queried off the main thread, and the decision is handed back with
        // runOnUiThread.
        new Thread(() -> {
            List<WebVersionEntity> allDevices = WebVersionUtils.getInstance().queryAllDevices();
            if (null != allDevices) {
                int sizeNum;

                PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();

                boolean productType2 = false;
                //产品APP且productType为2时，本地没有对应版本记录的资源包都加入强制更新列表
                if (ProtalUtils.getInstance().isPortalApp() && portalH5ToAppBean != null && portalH5ToAppBean.getArgs() != null && "2".equals(portalH5ToAppBean.getArgs().getProductType())) {
                    for (PlistPackageBean packageBean : packList) {
                        sizeNum = 0;
                        for (WebVersionEntity webVersionEntity : allDevices) {
                            String software_id = packageBean.getSoftware_id();
                            String webSoftware_id = webVersionEntity.getSoftware_id();
                            String version = packageBean.getVersion();
                            String webVersion = webVersionEntity.getVersion();
                            // sizeNum counts records that do not match both id and version; when
                            // it equals the record count, for example 3 of 3, nothing matched and
                            // the package is forced.
                            if (!(software_id.equals(webSoftware_id) && version.equals(webVersion))) {
                                sizeNum++;
                            }
                        }
                        if (sizeNum == allDevices.size()) {
                            forcePackage.add(packageBean);
                            productType2 = true;
                        }
                    }
                }

                //统计本地已有对应版本的强制更新包数量
                if (!productType2) {
                    for (int h = 0; h < allDevices.size(); h++) {
                        String webSoftware_id = allDevices.get(h).getSoftware_id();
                        String webVersion = allDevices.get(h).getVersion();
                        for (int i = 0; i < forcePackage.size(); i++) {
                            String software_id = forcePackage.get(i).getSoftware_id();
                            String version = forcePackage.get(i).getVersion();
                            if (webSoftware_id.equals(software_id) && webVersion.equals(version)) {
                                forceSize++;
                            }
                        }
                    }
                }

            }
            runOnUiThread(() -> {
                //强制更新包本地都已存在，不用启动更新了。
                if (forceSize == forcePackage.size() || isUserAssetsH5) {
                    updateStatus = false;
                    requestMenuH5();
                } else {
                    updateStatus = true;
                    calculationData();
                }
            });
        }).start();


    }

    private int forceSize = 0;

    private void calculationData() {
        showPermission();
    }


    /**
     * Each queued package is checked; progress is counted through sizePageUI whether it was
     * current already or finished unzipping.
     */
    private void startDownload() {
        showLoadingView();
        if (null != packList) {
            for (int i = 0; i < packList.size(); i++) {
                ifPackage(packList.get(i));
            }
        }

    }

    private void showPermission() {

        // Hides any permission prompt and starts the download immediately.
        ast_open_permiss_root.setVisibility(View.GONE);
        startDownload();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        hidePermisssMsgView();
        // Code 1 is the request code checked here; a denial stores the time under refusePermission
        // and shows the prompt, whose button opens settings so onResume can resume.
        if (requestCode == 1) {  //刚才的识别码
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                Toast.makeText(this, "请设置存储权限,要不您无法下载资源", Toast.LENGTH_LONG).show();
                SpUtils.put("refusePermission", System.currentTimeMillis());

                askUserOpenPermission();
            }

        }

    }


    private void askUserOpenPermission() {
        hideLoadingView();
        ast_open_permiss_root.setVisibility(View.VISIBLE);
    }


    private void showLoadingView() {
        downloading_ll.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        downloading_ll.setVisibility(View.GONE);
    }

    private void showPermisssMsgView() {
        permiss_msg_root.setVisibility(View.VISIBLE);
        toast_title.setText("存储权限使用说明");
        toast_content.setText("用户下载该app的资源，是用户获取更优质的和最新的体验。");
    }

    private void hidePermisssMsgView() {
        permiss_msg_root.setVisibility(View.GONE);
    }


    /**
     * Packages finished in this run, counted by sizePageUI against packList.size().
     */
    private int packageForceSize = 0;


    private void ifPackage(PlistPackageBean packageBean) {

        // The record saved after a successful unzip is keyed by software_id; with no record the
        // package is downloaded again.
        String datafromFile = FileUtils.getDatafromFile(packageBean.getSoftware_id());
        if (TextUtils.isEmpty(datafromFile)) {//为空重新下载
            downLoadPackage(packageBean);
            return;
        }
        PlistPackageBean plistPackageBean = new Gson().fromJson(datafromFile, PlistPackageBean.class);
        String app_package_name = packageBean.getApp_package_name();
        String version = packageBean.getVersion();
        String path = getFilesDir().getAbsolutePath() + KEY_APP + app_package_name + "/" + version;
        // Must match the folder layout downLoadPackage unzips to, or a present package would look
        // missing.
        if (!TextUtils.isEmpty(packageBean.getSoftware_type()) && packageBean.getSoftware_type().equals(THREE)) {
            path = getFilesDir().getAbsolutePath() + KEY_APP + app_package_name;
        }

        if (new File(path).exists()) {//如果文件存在，判断本地版本和下载版本是否一样
            // Compares the saved record's version with the offered one; an equal version with an
            // existing folder counts as done without downloading.
            if (plistPackageBean.getVersion().equals(packageBean.getVersion())) {
                //本地已是当前版本，计入进度
                sizePageUI();
            } else {  //本地和当前的版本不一致
                downLoadPackage(packageBean);
            }

        } else {
            downLoadPackage(packageBean);
        }

    }

    private void sizePageUI() {
        // Counts only during a download run. Example: 3 of 8 packages gives floor(37.5) = 37.0,
        // shown as "(37.0%)" because a double is concatenated.
        if (updateStatus) {
            packageForceSize++;
            if (null != packList && packList.size() > 0) {
                double forceSizeDouble = packageForceSize;
                double size = packList.size();
                double percentage = Math.floor(forceSizeDouble / size * 100);//floor取基本整数
                textView.setText(getString(R.string.loading_resources) + "(" + percentage + "%)");
            }
            // A forced package whose download fails, or a package whose unzip fails, is never
            // counted here; their error dialog is shown instead.
            if (null != packList && packageForceSize == packList.size()) {
                requestMenuH5();
            }
        }
    }

    private void downLoadPackage(PlistPackageBean packageBean) {
        if (packageBean != null) {
            // Unzip target is files/App/<package>/<version>, or files/App/<package>/ for type "3",
            // the same paths ifPackage checks.
            String unZipPath = getFilesDir().getAbsolutePath() + KEY_APP + packageBean.getApp_package_name() + "/" + packageBean.getVersion();
            if (!TextUtils.isEmpty(packageBean.getSoftware_type()) && packageBean.getSoftware_type().equals(THREE)) {
                unZipPath = getFilesDir().getAbsolutePath() + KEY_APP + packageBean.getApp_package_name() + "/";
            }
            //下载更新包资源
            downLoadWebAppPackage(packageBean, unZipPath);
        }
    }

    /**
     * Static with a weak reference so pending messages do not keep the activity alive; messages
     * for a dead or finishing activity are dropped. It receives the results of the ZipTask runs it
     * is given to.
     */
    static final class MyHandler extends Handler {
        WeakReference<PortalActivity> portalActivityWeakReference;

        MyHandler(PortalActivity portalActivity) {
            portalActivityWeakReference = new WeakReference<>(portalActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PortalActivity portalActivity = portalActivityWeakReference.get();
            if (portalActivity == null || portalActivity.isFinishing()) {
                return;
            }


            switch (msg.what) {
                case 10002: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        if (!portalActivity.isFinishing() && !portalActivity.showDialog) {
                            portalActivity.showFileErrorDialog();
                            portalActivity.showDialog = true;
                        }
                        return;
                    }
                    PlistPackageBean packageBean = data.getParcelable("packageBean");
                    // Notes the software and version id of each package unzipped in this run.
                    portalActivity.updateCurPackBeanList.add(new UpdateCurPackBean(packageBean.getSoftware_id(), packageBean.getVersion_id()));

                    // Saving the record is what lets ifPackage treat the package as current next
                    // time.
                    FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
                    //文件解压完已执行，将老文件删除
                    FileUtils.deleteOldFile(portalActivity, packageBean);

                    portalActivity.sizePageUI();
                }
                break;
                case 10003: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        if (!portalActivity.isFinishing() && !portalActivity.showDialog) {
                            portalActivity.showFileErrorDialog();
                            portalActivity.showDialog = true;
                        }
                        return;
                    }
                    PlistPackageBean packageBean = data.getParcelable("packageBean");
                    if (packageBean != null) {
                        //解压失败，删除已下载的zip文件
                        String[] split = packageBean.getZip_path().split("\\/");
                        String fileName = split[split.length - 1];
                        String downPath = portalActivity.getFilesDir().getAbsolutePath() + "/Zip/" + fileName;
                        File file = new File(downPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
                        appLog.setReqUrl(packageBean.getZip_path());
                        appLog.setReqParam(packageBean.getZip_path());
                        appLog.setErrLevel("warn");
                        appLog.setErrMsg(data.getString("error"));
                        appLog.setEventName("H5资源包解压失败");
                        appLog.setErrCode("ANDyfc0002400001");
                        appLog.setRemark("service");
                        OkHttpUtil.getInstance().sendPostRequest(UrlHelper.SERVICE_LOG_URL, appLog);
                    }


                    // showDialog limits the error dialog to one showing per activity instance; it
                    // is never reset in this class.
                    if (!portalActivity.isFinishing() && !portalActivity.showDialog) {
                        portalActivity.showFileErrorDialog();
                        portalActivity.showDialog = true;
                    }
                }
                break;
            }
        }
    }

    private boolean showDialog = false;
    /**
     * Created with the activity at field initialisation and passed to every ZipTask.
     */
    private final MyHandler handler = new MyHandler(this);


    private void downLoadWebAppPackage(final PlistPackageBean packageBean, final String unZipPath) {
        // A zip left in the cache folder whose MD5 equals the expected hash is unzipped directly,
        // skipping the download.
        String filePath = getCacheDir().getAbsolutePath() + "/" + packageBean.getApp_package_name() + "/" + packageBean.getVersion() + ".zip";

        String fileMD5 = FileUtils.getFileMD5(new File(filePath));
        if (!TextUtils.isEmpty(packageBean.getFile_hash_code()) && fileMD5.equals(packageBean.getFile_hash_code())) {
            ZipTask zipTask = new ZipTask(filePath, unZipPath, packageBean, handler);
            zipTask.execute();
        } else {
            //执行下载任务
            DownloadUtil.getInstance().downloadSingleFile(packageBean, getFilesDir() + File.separator + "Zip",
                    new DownloadUtil.DownloadCallBack() {
                        @Override
                        public void onError(String msg) {
                            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
                            appLog.setReqUrl(packageBean.getZip_path());
                            appLog.setReqParam(packageBean.getZip_path());
                            appLog.setErrLevel("warn");
                            appLog.setErrMsg(msg);
                            appLog.setEventName("H5资源包下载失败");
                            appLog.setErrCode("ANDyfc0002400001");
                            appLog.setRemark("service");
                            OkHttpUtil.getInstance().sendPostRequest(UrlHelper.SERVICE_LOG_URL, appLog);

                            // Only forced packages raise the error dialog; any other failed package
                            // is counted as done, so the run goes on without it.
                            if (packageBean.isForce_update()) {
                                //展示文件错误的对话框
                                if (!isFinishing() && !showDialog) {
                                    showFileErrorDialog();
                                    showDialog = true;
                                }
                            } else {
                                sizePageUI();
                            }
                        }


                        @Override
                        public void onSuccess(PlistPackageBean bean, String filePath) {


                            // During a download run the zip is unzipped at once; otherwise it is
                            // stored in LocalZipUtils with the package JSON for later use.
                            if (updateStatus) {
                                ZipTask zipTask = new ZipTask(filePath, unZipPath, packageBean, handler);
                                zipTask.execute();
                            } else {
                                LocalZipEntity localZipEntity = new LocalZipEntity();
                                localZipEntity.setPath(filePath);
                                localZipEntity.setSoftware_id(bean.getSoftware_id());
                                localZipEntity.setVersion(bean.getVersion());
                                localZipEntity.setJson(new Gson().toJson(packageBean));
                                LocalZipUtils.getInstance().insert(localZipEntity);
                            }


                        }
                    });
        }

    }


    private final List<UpdateCurPackBean> updateCurPackBeanList = new ArrayList<>();


    @Override
    public void onHtmlFaile(String flag) {
        // With no package list the startup chain goes straight to the menu using whatever is
        // already present locally.
        requestMenuH5();
    }

    private void startWebsocketService() {
        startAppMsgWebsocketService();
        startWebsocketsProxyService();
    }

    private void startAppMsgWebsocketService() {
        // Skipped entirely when the app config marks the TV type.
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) return;
        try {
            // The running check uses the class name as a string, so it must match
            // WebsocketsService's real package and name.
            if (!AppUtils.isServiceRunning(this, "com.dorsanix.client.component.service.WebsocketsService")) {
                startService(new Intent(this, WebsocketsService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog(TAG, "startAppMsgWebsocketService", e.getMessage(), "warn");
        }
    }

    private void startWebsocketsProxyService() {
        WebsocketsProxyService.startWebsocketProxyService(this);
    }

    /**
     * Called from onDestroy so neither service outlives the activity that started it.
     */
    private void stopWebSocketService() {
        stopAppMsgWebsocketService();
        stopWebsocketsProxyService();
    }

    private void stopAppMsgWebsocketService() {
        stopService(new Intent(this, WebsocketsService.class));
    }

    private void stopWebsocketsProxyService() {
        stopService(new Intent(this, WebsocketsProxyService.class));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent webSocketProxyResultEvent) {

        // Runs on the main thread; events whose from field is another instance's identifier are
        // ignored, and matching ones are passed to the page with their original sn and version.
        if (webSocketProxyResultEvent == null) return;

        if (this.toString().equals(webSocketProxyResultEvent.from)) {
            appCallWeb(webSocketProxyResultEvent.oriSn, webSocketProxyResultEvent.responseStr, webSocketProxyResultEvent.version);
        }
    }
}
