/*
 * Builds one WebView per tab, binds the host activity as the callback of the page's JavaScript
 * bridge, and loads the address pageUrl derives from the tab's ToolBarBeanMy. The host must be a
 * BaseWebActivity that also implements WebJsFunction.CallbackJsFun, otherwise the casts in
 * onCreateView throw ClassCastException.
 */
package com.dorsanix.client.component.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorsanix.client.component.AppConfigDataBean;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.Utils;

import java.io.File;

/**
 * 一个标签页的 H5 页面。参数 "toolBarBean" (ToolBarBeanMy), "id" 是标签序号。H5 包已解压时显示本地服务上的
 * LOCAL_HOST:PORT/<包名>/<版本>/<url_path>, 否则在线地址 (webapp_url/<url_path>); portal 为 12 时 url_path 本身就是在线地址。
 * 页面的 DorsanixJsApi 交给所在界面处理。
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseWebActivity activity = (BaseWebActivity) requireActivity();
        WebView webView = BaseWebActivity.newWebView(activity);
        webView.addJavascriptInterface(new WebJsFunction(activity, webView, (WebJsFunction.CallbackJsFun) activity), "DorsanixJsApi");
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        webView.loadUrl(pageUrl(requireArguments().getParcelable("toolBarBean")));
        return webView;
    }

    private String pageUrl(ToolBarBeanMy bean) {
        String path = bean.getUrl_path();
        // Portal 12 skips the package lookup altogether, and a null lookup for any other portal is
        // handled the same way: the bare url_path is returned.
        PlistPackageBean packageBean = bean.getPortal() == 12 ? null : Utils.getPackageBean(bean.getWeb_app_id());
        if (packageBean == null) {
            return path;
        }
        // 类型 "3" 的包直接解压在 App/<包名>/ 下, 没有版本目录
        String dir = packageBean.getApp_package_name() + "/" + ("3".equals(packageBean.getSoftware_type()) ? "" : packageBean.getVersion() + "/");
        // Example: package name shop, type not "3", version 1.2 gives dir shop/1.2/. That folder
        // is checked under filesDir/App/, and if it is unzipped the page is served as
        // LOCAL_HOST:PORT/shop/1.2/ followed by the path.
        if (FileUtils.isUnzipped(new File(requireContext().getFilesDir(), "App/" + dir))) {
            AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
            return config.LOCAL_HOST + ":" + config.PORT + "/" + dir + path;
        }
        // Trailing slashes are stripped from webapp_url before one is added, so a base ending in
        // app// and one ending in app both join as app/ followed by the path.
        return packageBean.getWebapp_url().replaceAll("/+$", "") + "/" + path;
    }
}
