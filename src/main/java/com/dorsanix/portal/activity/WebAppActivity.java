/*
 * Hosts a product's H5 web app in a WebFragment, driven by a PortalH5ToAppBean passed as JSON in
 * the appMsg extra. onCreate records the bean as the current product and stores its token. For
 * product type 3 it builds the start page from locally cached package and database data. Otherwise
 * it asks PortalModel for the product's web app list, and handleDataAndGetUrl persists each app
 * and builds a versioned start URL. Leaving by back, the close button or a failure clears this
 * product's H5 cache entries and the token before finishing.
 */
package com.dorsanix.portal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.portal.LocalProductBean;
import com.dorsanix.client.component.fragment.WebFragment;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalSqliteUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.portal.R;
import com.dorsanix.portal.model.PortalModel;

import java.net.URI;
import java.util.List;

public class WebAppActivity extends BaseWebActivity implements  WebJsFunction.CallbackJsFun{
    /**
     * Set by handleDataAndGetUrl to the last listed web app whose host equals the host of the
     * product's webUrl. Its version is then inserted into the start URL.
     */
    PlistPackageBean beanWeb = null;
    private static final String KEY_TOOL_BAR_BEAN = "toolBarBean";
    private static final String XIE_GANG = "/";
    private static final String HTTP = "http://";
    private PortalH5ToAppBean portalBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app);
        ImageView close = findViewById(R.id.close);
        TextView title = findViewById(R.id.title);
        close.setOnClickListener(v -> onBackPressed());
        PortalModel portalModel = new PortalModel();
        if (getIntent() != null){
            String appMsg = getIntent().getStringExtra("appMsg");
            if (!TextUtils.isEmpty(appMsg)){
                portalBean = GsonUtils.getInstance().fromJson(appMsg, PortalH5ToAppBean.class);
            }
        }
        // Without parsed args nothing is loaded, and the activity stays open with an empty web
        // area.
        if (portalBean == null || portalBean.getArgs() == null){
            return;
        }
        ProtalUtils.getInstance().setCurrentProductDatas(portalBean);
        SpUtils.put("token", ProtalUtils.getInstance().getCurrentOpenProductsToken());
        title.setText(portalBean.getArgs().getProductName());

        // Type 3 takes the start page from cached data only: the package description saved under
        // homeSourcePackageId and the product row whose data field holds the stored args.
        if (ProtalUtils.getInstance().getProductType() == 3){
            PortalH5ToAppBean appBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
            String appPlistPackageBeanMsg = (String) SpUtils.get(appBean.getArgs().getHomeSourcePackageId(),"");
            if (TextUtils.isEmpty(appPlistPackageBeanMsg)){
                return;
            }
            PlistPackageBean localWebAppPlistPackageBean = GsonUtils.getInstance().fromJson(appPlistPackageBeanMsg, PlistPackageBean.class);
            LocalProductBean localProductsById = ProtalSqliteUtils.getInstance().getLocalProductsById(appBean.getArgs().getId());
            PortalH5ToAppBean.ArgsBean localAppArgsBean = GsonUtils.getInstance().fromJson(localProductsById.data, PortalH5ToAppBean.ArgsBean.class);
            ToolBarBeanMy toolBarBean =new ToolBarBeanMy();
            toolBarBean.setWebAppVersion(localWebAppPlistPackageBean.getVersion());
            //h5 app的id  重要参数
            toolBarBean.setWeb_app_id(localWebAppPlistPackageBean.getSoftware_id());
            // A missing home URL means the cached args are unusable. The user is told to log in
            // again, and the cache and token are dropped before closing.
            if (localAppArgsBean == null || TextUtils.isEmpty(localAppArgsBean.getHomeIndexUrl())){
                ToastUtils.showText("资源已更新，请重新登录");
                clearCache();
                ProtalUtils.getInstance().clearToken();
                finish();
                return;
            }
            // Strips one leading slash, e.g. /index.html becomes index.html.
            if (localAppArgsBean.getHomeIndexUrl().startsWith(XIE_GANG)){
                toolBarBean.setUrl_path(localAppArgsBean.getHomeIndexUrl().substring(1));
            }else {
                toolBarBean.setUrl_path(localAppArgsBean.getHomeIndexUrl());
            }
            WebFragment webFragment = new WebFragment();
            Bundle bun = new Bundle();
            bun.putParcelable(KEY_TOOL_BAR_BEAN, toolBarBean);
            webFragment.setArguments(bun);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_layout, webFragment).commitAllowingStateLoss();
            return;
        }
        // Other product types fetch the web app list from the server by product id, and the result
        // arrives through this callback.
        portalModel.getH5Resource(new HtmlContract.HtmlCodeView() {
            @Override
            public void onHtmlSuccess(AppZipBean httpResult) {
                if (httpResult != null && httpResult.getServiceResult() != null){
                    handleDataAndGetUrl(httpResult.getServiceResult());
                }
            }

            @Override
            public void onHtmlFaile(String where) {
                ToastUtils.showText("当前网络请求失败，请稍后再试");
                // Cleanup and finish are posted to the UI thread, so they run on the main thread
                // whichever thread delivered the failure.
                runOnUiThread(() -> {
                    //缓存清掉
                    clearCache();
                    ProtalUtils.getInstance().clearToken();
                    finish();
                });
            }
        }, portalBean.getArgs().getId());
    }

    private void handleDataAndGetUrl(AppZipBean.ServiceResultBean serviceBean){
        List<AppZipBean.ServiceResultBean.WebAppsBean> webApps = serviceBean.getWebApps();
        String webUrl = portalBean.getArgs().getWebUrl();
       String urlHost =  getHost(webUrl);
        // Called once before the loop. Each app is then written back with insertOrUpdate under the
        // same product id.
        ProtalSqliteUtils.getInstance().setStatueDelete(portalBean.getArgs().getId());
        for (int j = 0; j < webApps.size(); j ++){
            PlistPackageBean bean = new PlistPackageBean();
            // Null or empty fields become empty strings, so the saved JSON and database rows carry
            // no nulls for these properties.
            bean.setSoftware_id(TextUtils.isEmpty(webApps.get(j).getSoftware_id())? "": webApps.get(j).getSoftware_id());
            bean.setSoftware_name(TextUtils.isEmpty(webApps.get(j).getSoftware_name())? "": webApps.get(j).getSoftware_name());
            bean.setApp_package_name(TextUtils.isEmpty(webApps.get(j).getApp_package_name())? "": webApps.get(j).getApp_package_name());
            bean.setWebapp_url(TextUtils.isEmpty(webApps.get(j).getWebapp_url())? "": webApps.get(j).getWebapp_url());
            bean.setLocal_path(webApps.get(j).getLocal_path() == null ? "" : webApps.get(j).getLocal_path().toString());
            bean.setZip_path(TextUtils.isEmpty(webApps.get(j).getZip_path())? "": webApps.get(j).getZip_path());
            bean.setVersion(TextUtils.isEmpty(webApps.get(j).getVersion())? "": webApps.get(j).getVersion());
            bean.setVersion_id(webApps.get(j).getVersion_id() == null ? "" : webApps.get(j).getVersion_id());
            bean.setForce_update(webApps.get(j).isForce_update());
            bean.setSoftware_type(TextUtils.isEmpty(webApps.get(j).getSoftware_type())? "": webApps.get(j).getSoftware_type());
            bean.setFile_hash_code(TextUtils.isEmpty(webApps.get(j).getFile_hash_code())? "": webApps.get(j).getFile_hash_code());
            bean.setUsing_online_url(webApps.get(j).isUsing_online_url());
            // If several apps share the product's host, the last one in the list wins; an empty host
            // matches none.
            String urlHostBean =  getHost(bean.getWebapp_url());
            if (!urlHost.isEmpty() && urlHostBean.equals(urlHost)){
                beanWeb = bean;
            }
            // The package JSON is written to file when no description is stored yet under the
            // software id, or when the stored version differs from the one just received. An
            // unchanged version skips the write.
            String appPlistPackageBeanMsg = (String) SpUtils.get(bean.getSoftware_id(), "");
            if (TextUtils.isEmpty(appPlistPackageBeanMsg)){
                FileUtils.saveDataToFile(bean,new Gson().toJson(bean));
            }else {
                PlistPackageBean appPlistPackageBean = GsonUtils.getInstance().fromJson(appPlistPackageBeanMsg, PlistPackageBean.class);
                if(!appPlistPackageBean.getVersion().equals(webApps.get(j).getVersion())){
                    FileUtils.saveDataToFile(bean,new Gson().toJson(bean));
                }
            }

            if (portalBean != null ){
                if (portalBean.getArgs() != null){
                    if (!TextUtils.isEmpty(portalBean.getArgs().getId())){
                        ProtalSqliteUtils.getInstance().insertOrUpdate(portalBean.getArgs().getId(), bean);
                    }
                }
            }
        }
        ToolBarBeanMy toolBarBean = new ToolBarBeanMy();
        if (beanWeb != null){
           webUrl =  webUrl.replace(urlHost, urlHost + XIE_GANG + beanWeb.getVersion());
            toolBarBean.setWebAppVersion(beanWeb.getVersion());
        }
        // Without a matching app the unmodified webUrl is used, and no web app version is set.
        toolBarBean.setPortal(12);
        toolBarBean.setUrl_path(webUrl);
        WebFragment webFragment = new WebFragment();
        Bundle bun = new Bundle();
        bun.putParcelable(KEY_TOOL_BAR_BEAN, toolBarBean);
        webFragment.setArguments(bun);
        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved by the time the async result arrives.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.web_layout, webFragment).commitAllowingStateLoss();
    }

    /**
     * Returns the host of the given URL, or an empty string when it has none or it looks like an
     * html page.
     */
    public String getHost(String url) {
        if (!StringUtils.startsWithIgnoreCase(url, HTTP) && !StringUtils.startsWithIgnoreCase(url, "https://")) {
            url = HTTP + url;
        }
        String host = "";
        try {
            URI uri = new URI(url);
            host = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (host == null || StringUtils.endsWithIgnoreCase(host, ".html") || StringUtils.endsWithIgnoreCase(host, ".htm")) {
            return "";
        }
        return host;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always closes the activity instead of navigating inside the web page, after clearing
     * this product's H5 cache entries and the token.
     */
    @Override
    public void onBackPressed()
    {
        clearCache();
        ProtalUtils.getInstance().clearToken();
        finish();
    }
    /**
     * Reads the JSON string list stored under h5Cache-<productId> and clears each entry keyed
     * productId-name. For example, product p1 with ["a","b"] clears p1-a and p1-b. A missing
     * product or an empty list does nothing.
     */
    public void clearCache() {
        PortalH5ToAppBean portalH5ToAppBean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        if (portalH5ToAppBean == null || portalH5ToAppBean.getArgs() == null){
            return;
        }
        String productId = portalH5ToAppBean.getArgs().getId();
        String json = (String) SpUtils.get("h5Cache-" + productId, "");
        JSONArray jsonArray = JSONArray.parseArray(json);
        if (jsonArray != null && jsonArray.size() > 0){
            List<String> strings = jsonArray.toJavaList(String.class);
            for (String s:strings) {
                SpUtils.clearH5Cache(productId + "-" +s, false);
            }
        }
    }
    /**
     * The web-to-app callbacks are accepted but do nothing here.
     */
    @Override
    public void webCallSn(String sn) {

    }

    @Override
    public void webCallApp(String function) {

    }

    @Override
    public void webCallAppV2(String jsonFuncParam) {

    }
}
