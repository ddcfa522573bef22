/*
 * Declares the asynchronous calls the door-access module makes to its server, split into a v2
 * group and a v4 group by the section markers. No method returns a value: each takes a request
 * object, and the outcome arrives later through a ResponseCallback typed with the class the server
 * reply's data is parsed into. ApiServiceImpl posts every v2 call under the environment's base URL
 * and every v4 call under its alternate URL, so the two groups can reach different hosts. The
 * implementation keeps no state between calls, so no method here must run before another.
 */
package com.welvetec.opendoor.module.http.api;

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

/**
 * Results come back only through the supplied callback; ApiServiceImpl also accepts a null
 * callback, in which case the reply is parsed and then dropped.
 */
public interface ApiService {
    /*--------------------------v2接口---------------------------*/

    void getVisitorPassword(VisitorInviteRequest params, ResponseCallback<VisitorPasswordResp> callback);

    /**
     * Posts an OuterUserIdRequest and receives a UserAppIdResp; in ApiServiceImpl it goes to the
     * base URL like the rest of this group.
     */
    void getTransformedAppUserId(OuterUserIdRequest params, ResponseCallback<UserAppIdResp> callback);

    /**
     * 查询租客的门禁列表
     */
    void getUserDoorInfoByAppUserId(OuterUserIdParam params, ResponseCallback<DoorRoomListResp> callback);

    /**
     * 获取卡片黑白名单
     */
    void getUserOpendoorRFCardsList(OuterUserIdBody param, ResponseCallback<AccessListResp> callback);

    /**
     * 上传开门记录
     */
    void uploadOpenTimeRecordsV2(RecordsRequest params, ResponseCallback<BaseResponse> callback);

    /**
     * 同步卡片状态
     */
    void syncRFCardStateOfList(RfCardLogsRequest params, ResponseCallback<BaseResponse> callback);

    /**
     * 提交开门日志
     */
    void submitUserPassLogList(PassLogsRequest params, ResponseCallback<BaseResponse> callback);

    /*----------------------------v4接口-----------------------------*/

    /**
     * 上传开门流水
     */
    void uploadUserPassListV4(PassLogsUpload params, ResponseCallback<BaseResponse> callback);

    /**
     * Sends an OuterUserRequest to the alternate URL and receives an InnerUserIdResp.
     */
    void getInnerUserIdV4(OuterUserRequest params, ResponseCallback<InnerUserIdResp> callback);

    /**
     * Sends a ProjectRequest and receives a ProjectResp, again under the alternate URL.
     */
    void getProjectTypeV4(ProjectRequest params, ResponseCallback<ProjectResp> callback);

    /**
     * 获取门禁列表
     */
    void getOpenDoorListV4(InnerUserRequest params, ResponseCallback<BrakeMachineListResp> callback);

    /**
     * 获取访客通行密码
     */
    void getVisitorInfoV4(VisitorInvite params, ResponseCallback<ProjectPasswordResp> callback);

    /**
     * 获取访客链接
     */
    void getVisitorLinkUrlV4(VisitorInviteWithSource params, ResponseCallback<VisitUrlResp> callback);

    /**
     * 上传开门记录
     */
    void uploadOpenTimeRecordsV4(RecordsUpload params, ResponseCallback<BaseResponse> callback);

    /**
     * 扫码进门
     */
    void openDoorByQrCodeV4(PassInfoRequest params, ResponseCallback<EmptyResp> callback);
}
