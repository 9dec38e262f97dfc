/*
 * Turns named actions received through the CC component framework into app behaviour: starting
 * activities by intent, posting EventBus events, reading and writing locally stored products
 * through ProtalSqliteUtils, and two server calls through DoctorOrganizeModel. onCall switches on
 * the action name and fills one CCResult that starts as success. The product actions add their
 * data to that result, and it is sent with the call id once the switch ends. The two server
 * actions block the calling thread on a CountDownLatch until the model's callback reports, so the
 * asynchronous call looks synchronous to the caller. An unknown action hits the default branch and
 * still gets a plain success result.
 */
package com.dorsanix.union.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.bean.PaixuProductListBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.portal.LocalProductBean;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalSqliteUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.cloudbutler.bean.event.ShowFileDialog;
import com.dorsanix.portal.activity.PortalActivity;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.RegisterActivity;
import com.dorsanix.union.bean.LoseLoginToken;
import com.dorsanix.union.bean.ShowMainFragment;
import com.dorsanix.union.bean.UpdateUI;
import com.dorsanix.union.contract.DoctorOrganizeContract;
import com.dorsanix.union.model.DoctorOrganizeModel;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class AppComponent implements IComponent {
    /**
     * These keys name CC params and JSON request fields, and TOKEN also names the stored value
     * read from SpUtils.
     */
    public static final String TOKEN = "token";
    public static final String ORGANIZE_ID = "organizeId";
    public static final String CA_ORGANIZE_ID = "caOrganizeId";
    /**
     * Param holding Intent flags; if it is absent, zero or negative, FLAG_ACTIVITY_NEW_TASK is
     * used instead.
     */
    private static final String KEY_FLAG = "flags";
    private static final String KEY_DATA = "data";
    /**
     * Extra name under which the caller's data string is handed to the started activity.
     */
    private static final String APPMSG = "appMsg";
    /**
     * Result key for the return value of the add and delete product calls.
     */
    private static final String RESULT = "result";

    @Override
    public String getName() {
        // The component is found by its simple class name, so renaming the class changes the name
        // callers must use.
        return AppComponent.class.getSimpleName();
    }

    @Override
    public boolean onCall(CC cc) {
        String action = cc.getActionName();
        // Shared result for every branch; branches only add data to it before it is sent after the
        // switch.
        CCResult result = CCResult.success();
        switch (action) {
            case "showLoginActivity":
                Context loginContext = cc.getContext();
                Intent intent = new Intent();
                // The target is built from the package name and a class-name string from
                // MyApplication, so which login screen opens is decided there.
                intent.setComponent(new ComponentName(loginContext.getPackageName(), MyApplication.getLoginActivityClass()));
                int flags = 0;
                // getParamItem is generic and the value is unboxed into an int, so the null check
                // stops a NullPointerException when no flags are given.
                if (cc.getParamItem(KEY_FLAG) == null) {
                    flags = 0;
                } else {
                    flags = cc.getParamItem(KEY_FLAG);
                }
                // A positive caller value replaces NEW_TASK rather than adding to it; for example,
                // passing only FLAG_ACTIVITY_CLEAR_TOP starts the activity without NEW_TASK.
                if (flags > 0) {
                    intent.addFlags(flags);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The data string is forwarded only when the app runs in portal mode; otherwise
                // the login screen gets no APPMSG extra.
                boolean protalLogin = ProtalUtils.getInstance().isPortalApp();
                if (protalLogin)
                    intent.putExtra(APPMSG, (String) cc.getParamItem(KEY_DATA));
                loginContext.startActivity(intent);
                break;
            case "showWelcomeActivity":
                Context welcomeContext = cc.getContext();
                Intent welcomeIntent = new Intent(welcomeContext, MyApplication.getWelcomeActivityClass());
                int welcomeFlags = 0;
                if (cc.getParamItem(KEY_FLAG) == null) {
                    welcomeFlags = 0;
                } else {
                    welcomeFlags = cc.getParamItem(KEY_FLAG);
                }
                if (welcomeFlags > 0) {
                    welcomeIntent.addFlags(welcomeFlags);
                } else {
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                welcomeContext.startActivity(welcomeIntent);
                break;
            case "showRegistActivity":
                Context registerContext = cc.getContext();
                Intent registerIntent = new Intent(registerContext, RegisterActivity.class);
                // The wxband extra is always 4 when registration is opened through this action.
                registerIntent.putExtra("wxband", 4);
                registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                registerContext.startActivity(registerIntent);
                break;
            case "updateUi":
                // The isVisible param must be present and boolean; the cast unboxes it straight
                // into a primitive.
                boolean visible = (boolean) cc.getParams().get("isVisible");
                EventBus.getDefault().post(new UpdateUI(visible));
                break;
            case "showFileDialog":
                boolean showDialog = (boolean) cc.getParams().get("showDialog");
                EventBus.getDefault().post(new ShowFileDialog(showDialog));
                break;
            case "showMainFragment":
                EventBus.getDefault().post(new ShowMainFragment());
                break;
            case "showLoadingActivity":
                Context loadingContext = cc.getContext();
                Intent loadingIntent = new Intent(loadingContext, LoadingActivity.class);
                loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The data string may be null, and then the APPMSG extra is null too.
                String dataMsg = cc.getParamItem(KEY_DATA);
                loadingIntent.putExtra("login", true);
                loadingIntent.putExtra(APPMSG, dataMsg);
                loadingContext.startActivity(loadingIntent);
                break;
            case "showPortalActivity":
                Context portalContext = cc.getContext();
                Intent portalIntent = new Intent(portalContext, PortalActivity.class);
                int portalFlags = 0;
                if (cc.getParamItem(KEY_FLAG) == null) {
                    portalFlags = 0;
                } else {
                    portalFlags = cc.getParamItem(KEY_FLAG);
                }
                if (portalFlags > 0) {
                    portalIntent.addFlags(portalFlags);
                } else {
                    portalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                portalContext.startActivity(portalIntent);
                break;
            case "addProduct":
                String addedProductMsg = cc.getParamItem(KEY_DATA);
                // The data param is JSON parsed into PortalH5ToAppBean, and its args must be
                // non-null for the next line.
                PortalH5ToAppBean portalH5ToAppBean = GsonUtils.getInstance().fromJson(addedProductMsg, PortalH5ToAppBean.class);
                // The args id is the stored key and the args, re-serialised with Gson, are the
                // stored value; the add call's return goes back under RESULT.
                result.addData(RESULT, ProtalSqliteUtils.getInstance().addProducts(portalH5ToAppBean.getArgs().getId(), GsonUtils.getInstance().toJson(portalH5ToAppBean.getArgs())));
                break;
            case "deleteProduct":
                String deletedProductMsg = cc.getParamItem(KEY_DATA);
                PortalH5ToAppBean deletedProductBean = GsonUtils.getInstance().fromJson(deletedProductMsg, PortalH5ToAppBean.class);
                // Deletion is by the args id alone, and the call's return value is passed back
                // under RESULT.
                result.addData(RESULT, ProtalSqliteUtils.getInstance().deleteProducts(deletedProductBean.getArgs().getId()));
                break;
            case "getLocalProducts":
                List<LocalProductBean> localProducts = ProtalSqliteUtils.getInstance().getLocalProducts();
                JSONArray jsonArray = new JSONArray();
                // Each stored data string is parsed with fastjson and collected, so an empty store
                // yields the string "[]" under allProducts.
                for (int i = 0; i < localProducts.size(); i++) {
                    jsonArray.add(JSON.parseObject(localProducts.get(i).data));
                }
                result.addData("allProducts", jsonArray.toJSONString());
                break;
            case "openWebApp":
                Context webAppContext = cc.getContext();
                Intent webAppIntent = new Intent(webAppContext, WebAppActivity.class);
                webAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String webAppMsg = cc.getParamItem(KEY_DATA);
                webAppIntent.putExtra(APPMSG, webAppMsg);
                webAppContext.startActivity(webAppIntent);
                break;
            case "updateProductOrder":
                String productOrderMsg = cc.getParamItem(KEY_DATA);
                Log.i("ZT5", "tester  deletedProductMsg " + productOrderMsg);
                PaixuProductListBean productListBean = GsonUtils.getInstance().fromJson(productOrderMsg, PaixuProductListBean.class);
                // Only a non-empty list replaces the stored products; a null bean, null args or an
                // empty list leaves the store untouched.
                if (productListBean != null && productListBean.getArgs() != null && productListBean.getArgs().getList() != null &&
                        productListBean.getArgs().getList().size()>0) {
                    // Clearing before inserting makes the table hold exactly the new order, with
                    // no rows left over from before.
                    ProtalSqliteUtils.getInstance().clearLocalProducts();
                    ProtalSqliteUtils.getInstance().insertLocalProducts(productListBean.getArgs().getList());
                }
                break;
            case "loseLoginAllByToken":
                // Count of one: whichever callback fires first releases the waiting thread.
                CountDownLatch loseLoginAllByTokenLatch = new CountDownLatch(1);
                // Single-element arrays let the anonymous callback hand values back, since
                // captured locals must be effectively final.
                final String[] loseLoginAllByTokenFailedMessage = {null};
                final LoseLoginToken[] loseLoginAllByTokenBean = {null};
                  // Only the fourth callback slot of the model is filled; the other views stay
                  // null because this action uses none of them.
                  DoctorOrganizeModel doctorOrganizeModel = new DoctorOrganizeModel(null, null, null, new DoctorOrganizeContract.DeleteUserTokenByUserIdlog() {
                          @Override
                          public void onDeleteUserTokenByUserIdlogResponseSuccess(LoseLoginToken data) {
                              loseLoginAllByTokenBean[0] = data;
                              loseLoginAllByTokenLatch.countDown();
                          }

                          @Override
                          public void onDeleteUserTokenByUserIdlogFailed(String error) {
                              loseLoginAllByTokenFailedMessage[0] = error;
                              loseLoginAllByTokenLatch.countDown();
                          }
                  });
                doctorOrganizeModel.deleteUserTokenByUserIdlog((String) cc.getParamItem(TOKEN));
                //通过CountDownLatch 来实现同步获取结果 异步执行
                try {
                    // Blocks this thread until one of the two callbacks counts the latch down.
                    loseLoginAllByTokenLatch.await();
                    // A failure is an error message or a response whose opFlag is false; a null
                    // response with no error counts as success and shows nothing.
                    if (!TextUtils.isEmpty(loseLoginAllByTokenFailedMessage[0]) ||
                            (loseLoginAllByTokenBean[0] != null && !loseLoginAllByTokenBean[0].isOpFlag())) {
                        String msg = null;
                        if (!TextUtils.isEmpty(loseLoginAllByTokenFailedMessage[0]))
                            msg = loseLoginAllByTokenFailedMessage[0];
                        else
                            msg = loseLoginAllByTokenBean[0].getMsg();
                        final String finalMsg = msg;
                        // The toast is posted to the application's handler so it runs on that
                        // handler's thread, and the string resource is used when the message is
                        // empty.
                        DorsanixCloudApplication.handler.post(() -> ToastUtils.showLongText(TextUtils.isEmpty(finalMsg) ? DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_clear_token_failed) : finalMsg));
                    }
                } catch (Exception e) {
                    // Any exception while waiting or checking, including interruption, is shown as
                    // the generic failure text followed by its message.
                    DorsanixCloudApplication.handler.post(() -> ToastUtils.showLongText(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_clear_token_failed) + "--->" + e.getMessage()));
                }
                break;
            case "changeYgjStaffOrganize":
                // Same latch pattern as above, with the callback in the second slot of the model.
                CountDownLatch latch = new CountDownLatch(1);
                final String[] failedMessage = {null};
                final ChangeDoctorOrganizeBean[] changeDoctorOrganizeBean = {null};
                DoctorOrganizeModel model = new DoctorOrganizeModel(null, new DoctorOrganizeContract.ChangeDoctorOrganizeDataView() {
                    @Override
                    public void onChangeDoctorOrganizeDataResponseSuccess(ChangeDoctorOrganizeBean data) {
                        changeDoctorOrganizeBean[0] = data;
                        latch.countDown();
                    }

                    @Override
                    public void onChangeDoctorOrganizeDataFailed(String error) {
                        failedMessage[0] = error;
                        latch.countDown();
                    }
                }, null, null);
                String caOrganizeId = (String) cc.getParams().get(CA_ORGANIZE_ID);
                String organizeId = (String) cc.getParams().get(ORGANIZE_ID);
                // The token comes from SpUtils with an empty default, not from the CC params.
                String token = (String) SpUtils.get(TOKEN, "");
                JSONObject requestJSONObject = new JSONObject();
                // If a put fails, its message is kept in failedMessage and the request is still
                // sent, so that error later decides the CC result.
                try {
                    requestJSONObject.put(CA_ORGANIZE_ID, caOrganizeId);
                    requestJSONObject.put(ORGANIZE_ID, organizeId);
                    requestJSONObject.put(TOKEN, token);
                } catch (Exception e) {
                    e.printStackTrace();
                    failedMessage[0] = e.getMessage();
                }
                model.changeYgjStaffOrganize(token, requestJSONObject.toString());
                //通过CountDownLatch 来实现同步获取结果 异步执行
                try {
                    latch.await();
                    // Success needs all three: no error text, a non-null response and its opFlag
                    // true.
                    boolean changeFlag = TextUtils.isEmpty(failedMessage[0]) && changeDoctorOrganizeBean[0] != null && changeDoctorOrganizeBean[0].isOpFlag();
                    // The error text is the callback's failure message when present, otherwise the
                    // message carried in the response.
                    CCResult ccResult = changeFlag ? CCResult.success() : CCResult.error(TextUtils.isEmpty(failedMessage[0]) ? changeDoctorOrganizeBean[0].getMsg() : failedMessage[0]);
                    CC.sendCCResult(cc.getCallId(), ccResult);
                } catch (Exception e) {
                    CC.sendCCResult(cc.getCallId(), CCResult.error(e.getMessage()));
                }
                break;

            default:
                break;
        }
        // Sends the shared result for every branch.
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
