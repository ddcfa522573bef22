/*
 * Implements ApiService by turning every call into an asynchronous form POST: the request object
 * is serialized to JSON with Gson, sent as the single form field "body", and queued on the shared
 * OkHttpManager client. The host prefix comes from the inherited ServerConfig environment and is
 * read at every call, so a later setEnvironment or backend.url change affects only requests made
 * after it. Replies pass through createCallback, which parses the envelope with ApiResponse and
 * routes it to the caller's onSuccess or onError. Those callbacks run on OkHttp's dispatcher
 * threads, not the caller's.
 */
package com.welvetec.opendoor.module.http.api;

import com.google.gson.Gson;
import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.module.http.client.OkHttpManager;
import com.welvetec.opendoor.module.http.request.OuterUserIdBody;
import com.welvetec.opendoor.module.http.request.OuterUserIdParam;
import com.welvetec.opendoor.module.http.request.OuterUserIdRequest;
import com.welvetec.opendoor.module.http.request.PassLogsRequest;
import com.welvetec.opendoor.module.http.request.RecordsRequest;
import com.welvetec.opendoor.module.http.request.RfCardLogsRequest;
import com.welvetec.opendoor.module.http.request.VisitorInviteRequest;
import com.welvetec.opendoor.module.http.invite.InnerUserRequest;
import com.welvetec.opendoor.module.http.invite.OuterUserRequest;
import com.welvetec.opendoor.module.http.invite.PassInfoRequest;
import com.welvetec.opendoor.module.http.invite.PassLogsUpload;
import com.welvetec.opendoor.module.http.invite.ProjectRequest;
import com.welvetec.opendoor.module.http.invite.RecordsUpload;
import com.welvetec.opendoor.module.http.invite.VisitorInvite;
import com.welvetec.opendoor.module.http.invite.VisitorInviteWithSource;
import com.welvetec.opendoor.module.http.response.ApiResponse;
import com.welvetec.opendoor.module.http.response.BaseResponse;
import com.welvetec.opendoor.module.http.response.access.AccessListResp;
import com.welvetec.opendoor.module.http.response.access.DoorRoomListResp;
import com.welvetec.opendoor.module.http.response.access.UserAppIdResp;
import com.welvetec.opendoor.module.http.response.access.VisitorPasswordResp;
import com.welvetec.opendoor.module.http.response.device.BrakeMachineListResp;
import com.welvetec.opendoor.module.http.response.device.EmptyResp;
import com.welvetec.opendoor.module.http.response.device.InnerUserIdResp;
import com.welvetec.opendoor.module.http.response.device.ProjectPasswordResp;
import com.welvetec.opendoor.module.http.response.device.ProjectResp;
import com.welvetec.opendoor.module.http.response.device.VisitUrlResp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no state of its own beyond the environment inherited from ServerConfig, which starts as
 * QA; every request method builds its own Gson, form body and Request.
 */
public class ApiServiceImpl extends ServerConfig implements ApiService {
    private String buildUrl(String url) {
        return environment.getBaseUrl() + url;
    }

    /**
     * Same joining rule on the alternate URL; for API and QA both prefixes are equal, and
     * backend.url replaces both with the same scheme and host, so only DEV without that property
     * sends the two groups to different hosts.
     */
    private String buildAlternateUrl(String url) {
        return environment.getAlternateUrl() + url;
    }

    /**
     * Wraps a ResponseCallback in an OkHttp Callback; clazz tells ApiResponse which type the data
     * field holds. Outcomes map to onError codes: -99 for a transport failure, -98 for any
     * exception while reading or parsing, the HTTP status for a non-2xx reply, and the server's
     * own code when the envelope reports failure.
     */
    private <T> Callback createCallback(Class<T> clazz, final ResponseCallback<T> callback) {
        return new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Uses only the exception, not the Call, which is why OkHttpManager can invoke
                // this with a null Call when its client could not be built.
                notifyError(-99, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful means a status from 200 to 299; anything else skips parsing
                // entirely.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole reply into memory and closes the body, so it
                        // can be read only once.
                        String body = response.body().string();
                        // Logs the complete reply with its URL, so every response payload reaches
                        // the debug log.
                        Logdeal.D("DoorSdkRequest", "request:" + call.request().url() + ", body:" + body);
                        // A malformed or mismatched body throws here and lands in the catch below
                        // with code -98.
                        ApiResponse<T> apiResponse = ApiResponse.fromJson(body, clazz);
                        if (apiResponse.isSuccess()) {
                            if (callback != null) {
                                // If onSuccess itself throws, the catch below also reports the
                                // same reply through onError with -98, so a caller can see both
                                // callbacks fire.
                                callback.onSuccess(apiResponse.getData());
                            }
                        } else {
                            // Passes the envelope's own code and msg through unchanged.
                            notifyError(apiResponse.getCode(), apiResponse.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The message always starts with "IOException " followed by the
                        // exception's toString, whatever its actual type.
                        notifyError(-98, "IOException " + e.toString());
                    }
                } else {
                    // The body is closed before code() and message() are read; both come from the
                    // status line, so they stay available.
                    response.close();
                    // For a 404 with reason "Not Found" the caller receives error 404 and message
                    // "服务器异常:404,Not Found".
                    notifyError(response.code(), "服务器异常:" + response.code() + "," + response.message());
                }
            }

            // Shared by every failure path so a null callback is never dereferenced.
            private void notifyError(int error, String errMsg) {
                if (callback != null) {
                    callback.onError(error, errMsg);
                }
            }
        };
    }

    /**
     * Each endpoint method follows the same steps: build the typed callback, join the path to a
     * host prefix, serialize params with Gson into the form field "body", and enqueue the POST
     * through OkHttpManager. This one sits above the v2 marker but uses the alternate URL like the
     * v4 methods.
     */
    @Override
    public void uploadUserPassListV4(PassLogsUpload params, ResponseCallback<BaseResponse> callback) {
        Callback okCallback = createCallback(BaseResponse.class, callback);
        final String url = buildAlternateUrl("/qdh-sentry/appapi/brake/BrakePassApi/set_user_pass_list/");
        // Gson's default settings omit null fields, so an unset property is absent from the JSON
        // rather than sent as null.
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "uploadUserPassListV4...url:" + url + "\n,data:" + json);
        // The JSON travels form-encoded as the value of "body", the same field name OkHttpManager
        // hands to its interceptor; the server receives application/x-www-form-urlencoded, not a
        // JSON body.
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Returns at once; the result arrives later on an OkHttp dispatcher thread.
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    /*--------------------------v2接口---------------------------*/

    @Override
    public void submitUserPassLogList(PassLogsRequest params, ResponseCallback<BaseResponse> callback) {
        Callback okCallback = createCallback(BaseResponse.class, callback);
        // Same set_user_pass_list action name as uploadUserPassListV4, but under the qdh-sentry-v2
        // path on the base URL and with PassLogsRequest as the payload.
        final String url = buildUrl("/qdh-sentry-v2/appapi/brake_api/Brake_Pass_Api/set_user_pass_list/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "submitUserPassLogList...url:" + url + "\ndata:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getTransformedAppUserId(OuterUserIdRequest params, ResponseCallback<UserAppIdResp> callback) {
        Callback okCallback = createCallback(UserAppIdResp.class, callback);
        // The reply's data is parsed as UserAppIdResp; the same Basedata_Bj_App_User_Api path also
        // serves getUserDoorInfoByAppUserId.
        final String url = buildUrl("/qdh-sentry-v2/appapi/basedata_api/Basedata_Bj_App_User_Api/get_app_user_id/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getTransformedAppUserId...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getUserDoorInfoByAppUserId(OuterUserIdParam params, ResponseCallback<DoorRoomListResp> callback) {
        Callback okCallback = createCallback(DoorRoomListResp.class, callback);
        final String url = buildUrl("/qdh-sentry-v2/appapi/basedata_api/Basedata_Bj_App_User_Api/get_app_user_can_open_door_list/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getUserDoorInfoByAppUserId...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getUserOpendoorRFCardsList(OuterUserIdBody param, ResponseCallback<AccessListResp> callback) {
        Callback okCallback = createCallback(AccessListResp.class, callback);
        // Replies are parsed as AccessListResp; the Brake_Card_Api path is shared with
        // syncRFCardStateOfList, which posts to clear_or_add_open_door_list.
        final String url = buildUrl("/qdh-sentry-v2/appapi/brake_api/Brake_Card_Api/get_black_and_white_list/");
        final String json = new Gson().toJson(param);
        Logdeal.D("DoorSdkRequest", "getUserOpendoorRFCardsList...url:" + url + ",\ndata:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void syncRFCardStateOfList(RfCardLogsRequest params, ResponseCallback<BaseResponse> callback) {
        Callback okCallback = createCallback(BaseResponse.class, callback);
        final String url = buildUrl("/qdh-sentry-v2/appapi/brake_api/Brake_Card_Api/clear_or_add_open_door_list/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "syncRFCardStateOfList...url:" + url + "\ndata:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void uploadOpenTimeRecordsV2(RecordsRequest params, ResponseCallback<BaseResponse> callback) {
        Callback okCallback = createCallback(BaseResponse.class, callback);
        // Posts to the v2 Brake_Open_Time_Api uploads action; uploadOpenTimeRecordsV4 sends its
        // RecordsUpload to a different path on the alternate URL.
        final String url = buildUrl("/qdh-sentry-v2/appapi/brake_api/Brake_Open_Time_Api/uploads/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "uploadOpenTimeRecordsV2...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getVisitorPassword(VisitorInviteRequest params, ResponseCallback<VisitorPasswordResp> callback) {
        Callback okCallback = createCallback(VisitorPasswordResp.class, callback);
        final String url = buildUrl("/qdh-sentry-v2/appapi/brake_api/Brake_Password_Api/add_password/");
        final String json = new Gson().toJson(params);
        // Unlike the other methods this log line carries only the URL, so the invite payload is
        // not logged here; the reply still is, inside createCallback.
        Logdeal.D("DoorSdkRequest", "getVisitorPassword...url:" + url);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    /*----------------------------v4接口-----------------------------*/

    @Override
    public void getProjectTypeV4(ProjectRequest params, ResponseCallback<ProjectResp> callback) {
        Callback okCallback = createCallback(ProjectResp.class, callback);
        // The qdh-cloud-api paths here and in getInnerUserIdV4 end without a trailing slash,
        // unlike the qdh-sentry paths; each string is used exactly as written.
        final String url = buildAlternateUrl("/qdh-cloud-api/api/json/projectV2Api/getProjectType");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getProjectTypeV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getInnerUserIdV4(OuterUserRequest params, ResponseCallback<InnerUserIdResp> callback) {
        Callback okCallback = createCallback(InnerUserIdResp.class, callback);
        final String url = buildAlternateUrl("/qdh-cloud-api/api/json/userV2Api/getInnerUserId");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getInnerUserIdV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getOpenDoorListV4(InnerUserRequest params, ResponseCallback<BrakeMachineListResp> callback) {
        Callback okCallback = createCallback(BrakeMachineListResp.class, callback);
        final String url = buildAlternateUrl("/qdh-sentry/appapi/appuser/AppUserApi/get_app_user_can_open_door_list/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getOpenDoorListV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void openDoorByQrCodeV4(PassInfoRequest params, ResponseCallback<EmptyResp> callback) {
        Callback okCallback = createCallback(EmptyResp.class, callback);
        final String url = buildAlternateUrl("/qdh-sentry/appapi/appuser/AppUserApi/open_door_by_qrcode/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "openDoorByQrCodeV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getVisitorLinkUrlV4(VisitorInviteWithSource params, ResponseCallback<VisitUrlResp> callback) {
        Callback okCallback = createCallback(VisitUrlResp.class, callback);
        // get_visit_code and get_union_visit_password share the VisitorApi path but differ in
        // payload (VisitorInviteWithSource versus VisitorInvite) and reply type.
        final String url = buildAlternateUrl("/qdh-sentry/appapi/visitor/VisitorApi/get_visit_code/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getVisitorLinkUrlV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void uploadOpenTimeRecordsV4(RecordsUpload params, ResponseCallback<BaseResponse> callback) {
        Callback okCallback = createCallback(BaseResponse.class, callback);
        final String url = buildAlternateUrl("/qdh-sentry/appapi/brake/BrakeOpenTimeApi/set_brake_open_time_list/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "uploadOpenTimeRecordsV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }

    @Override
    public void getVisitorInfoV4(VisitorInvite params, ResponseCallback<ProjectPasswordResp> callback) {
        Callback okCallback = createCallback(ProjectPasswordResp.class, callback);
        final String url = buildAlternateUrl("/qdh-sentry/appapi/visitor/VisitorApi/get_union_visit_password/");
        final String json = new Gson().toJson(params);
        Logdeal.D("DoorSdkRequest", "getVisitorInfoV4...url:" + url + "\n,data:" + json);
        FormBody formBody = new FormBody.Builder()
                .add("body", json).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpManager.getInstance().sendRequest(request, okCallback);
    }
}
