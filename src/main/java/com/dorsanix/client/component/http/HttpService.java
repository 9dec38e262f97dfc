/*
 * Declares the backend calls as Retrofit methods, each returning an RxJava Observable of the
 * parsed answer. The login, registration, password and WeChat calls carry a requestId header, the
 * /api/user/ calls a token header, and the portal calls neither. Every fixed path starts with a
 * slash, so Retrofit resolves it from the root of the base URL and drops any path the base URL
 * has.
 */
package com.dorsanix.client.component.http;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.union.bean.JuangLoginBean;
import com.dorsanix.union.bean.LoseLoginToken;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's API, one method per model call. Paths under /api/user/ need the token header.
 */
public interface HttpService {
    /**
     * The requestId value is passed in by the caller on each call. Retrofit leaves out a header
     * whose value is null.
     */
    @POST("/api/regist/sendSms")
    Observable<SendSmsBean> sendSmsRegist(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/regist/regist")
    Observable<RegisterSmsBean> loginRegist(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/login/sendSms")
    Observable<SendSmsBean> sendSms(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/login/password")
    Observable<LoginPwdbean> loginPwd(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/login/code")
    Observable<LoginCodebean> loginCode(@Header("requestId") String requestId, @Body RequestBody body);

    /**
     * Guest login answers with the same LoginPwdbean type as password login, so
     * LoginResponseView.onloginSuccess fits either answer.
     */
    @POST("/api/login/guest")
    Observable<LoginPwdbean> guestLogin(@Header("requestId") String requestId, @Body RequestBody body);

    /**
     * Third-party login maps to WxLoginBean, the type QyWxLoginResponseView receives both on
     * success and in onWXBand.
     */
    @POST("/api/login/third")
    Observable<WxLoginBean> qyLogin(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/login/oneClick")
    Observable<JuangLoginBean> loginJiGuang(@Header("requestId") String requestId, @Body RequestBody body);

    /**
     * In the forgot-password pair, the SMS step reuses SendSmsBean and the reset answers with
     * LoginSmsBean, the type ResetPwdResponseView takes.
     */
    @POST("/api/password/sendSms")
    Observable<SendSmsBean> sendSmsRegistForget(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/password/reset")
    Observable<LoginSmsBean> loginRegistForget(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/wx/sendSms")
    Observable<WxBandSendSmsBean> sendSmsData(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/wx/bindPhone")
    Observable<WxBandPhoneBean> loginToken(@Header("requestId") String requestId, @Body RequestBody body);

    @POST("/api/wx/confirmBind")
    Observable<WxBandConfirmPhoneBean> confirmPhone(@Header("requestId") String requestId, @Body RequestBody body);

    /**
     * Query values are appended to the URL. Retrofit leaves out any query parameter whose value is
     * null.
     */
    @GET("/api/client/update")
    Observable<AppClientUpdateBean> updateApp(@Header("token") String token, @Query("appType") String appType, @Query("clientId") String clientId);

    /** The H5 packages of an app type or a product id. */
    @GET("/api/portal/webapps")
    Observable<AppZipBean> getH5Resource(@Query("key") String key);

    /**
     * Unlike queryToolBar, this toolbar query sends no token header. Both return ToolBarBean, so
     * either answer fits QueryToolBarMenusInfoCodeView.onQuerySuccess.
     */
    @GET("/api/portal/toolbar")
    Observable<ToolBarBean> queryPortalToolBar();

    @GET("/api/portal/thirdModulePurview")
    Observable<QueryThirdModulePurviewBean> queryThirdModulePurview(@Query("clientId") String clientId);

    @GET("/api/user/toolbar")
    Observable<ToolBarBean> queryToolBar(@Header("token") String token);

    /**
     * The answer is read as HumanOrganizationBean: opFlag and error report the outcome, and
     * serviceResult holds the name and ids.
     */
    @GET("/api/user/organizations")
    Observable<HumanOrganizationBean> getOrganizationList(@Header("token") String token);

    /** The H5 packages of the user's app type. */
    @GET("/api/user/webapps")
    Observable<AppZipBean> updateZipSetting(@Header("token") String token, @Query("key") String appType);

    @POST("/api/user/packageInfo")
    Observable<UpdateInfoVBean> updatePackageInfo(@Header("token") String token, @Body RequestBody body);

    @POST("/api/user/device")
    Observable<SaveClientDevicesBean> saveClientDevices(@Header("token") String token, @Body RequestBody body);

    /**
     * Sends no body, only the token header.
     */
    @POST("/api/user/imLogin")
    Observable<ImLoginBean> imLogin(@Header("token") String token);

    /** Switches the user's organisation. */
    @POST("/api/user/switchOrg")
    Observable<RefreshOrgBen> switchOrg(@Header("token") String token, @Body RequestBody body);

    /**
     * The answer comes back as a raw ResponseBody, which the subscriber has to read or close
     * itself.
     */
    @POST("/api/user/refreshToken")
    Observable<ResponseBody> refreshToken(@Header("token") String token);

    @POST("/api/user/clearTokens")
    Observable<LoseLoginToken> deleteUserTokenByUserIdlog(@Header("token") String token);

    @GET("/api/user/doctorOrganizes")
    Observable<QueryDoctorOrganizeBean> queryDoctorOrganize(@Header("token") String token);

    @POST("/api/user/changeDoctorOrganize")
    Observable<ChangeDoctorOrganizeBean> changeYgjStaffOrganize(@Header("token") String token, @Body RequestBody body);

    /** A page's request (getAppProxyData) to the path it names; its answer goes back to the page as is. */
    @POST
    Observable<ResponseBody> getJsData(@Url String path, @Header("token") String token, @Body RequestBody body);
}
