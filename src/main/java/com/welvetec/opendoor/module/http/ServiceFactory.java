/*
 * Singleton that funnels door-access HTTP calls through a list of ApiService senders and turns the
 * replies into local database writes or callback results. The constructor puts one ApiServiceImpl
 * in the list, and every request loops over the list, handing the same response callback to each
 * sender. getUserCanOpenDoorList is the main refresh path. It runs a V2 chain (id translation,
 * then door and room list) and a V4 chain (inner id lookup, then door list) side by side, fetches
 * the card black and white lists, and queues pending pass logs and card-state logs for upload on
 * the background executor. Callbacks that merge several asynchronous branches keep their counters
 * in AtomicInteger because replies arrive independently.
 */
package com.welvetec.opendoor.module.http;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfoManager;
import com.welvetec.opendoor.repository.DeviceRepository;
import com.welvetec.opendoor.executor.ExecutorManager;
import com.welvetec.opendoor.module.convert.DataConverter;
import com.welvetec.opendoor.module.http.api.ApiService;
import com.welvetec.opendoor.module.http.api.ApiServiceImpl;
import com.welvetec.opendoor.module.http.api.ResponseCallback;
import com.welvetec.opendoor.module.http.api.ServerConfig;
import com.welvetec.opendoor.module.http.model.DeviceCardList;
import com.welvetec.opendoor.module.http.model.PassLog;
import com.welvetec.opendoor.module.http.model.PassLogDetail;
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
import com.welvetec.statistics.model.OpenTimeCostRecord;
import com.welvetec.sqldatabase.OpendoorRFCard;
import com.welvetec.sqldatabase.OpendoorRFCardLog;
import com.welvetec.sqldatabase.OpendoorRFCardLogManager;
import com.welvetec.sqldatabase.OpendoorRFCardManager;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;
import com.welvetec.sqldatabase.UserPassLogManager;
import com.welvetec.sqldatabase.UserPassLogV4;
import com.welvetec.sqldatabase.UserRoomLocationInfo;
import com.welvetec.sqldatabase.UserRoomLocationInfoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceFactory {
    /**
     * Every request method iterates this list. A CopyOnWriteArrayList iterates over a snapshot, so
     * iteration never throws ConcurrentModificationException even if the list changes. Only the
     * constructor adds to it.
     */
    private CopyOnWriteArrayList<ApiService> senders = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the JVM creates the instance when this nested class is first loaded, on the
     * first getInstance call. Class loading makes that creation lazy and thread-safe without
     * locking.
     */
    private static class ServiceFactoryHolder {
        public static ServiceFactory instance = new ServiceFactory();
    }

    /**
     * Private, so getInstance is the only way to reach the single instance and its single
     * ApiServiceImpl sender.
     */
    private ServiceFactory() {
        ApiService apiService = new ApiServiceImpl();
        senders.add(apiService);
    }

    public static ServiceFactory getInstance() {
        return ServiceFactoryHolder.instance;
    }


    /**
     * Passes the environment only to the first sender. The cast means that sender must also
     * implement ServerConfig, or a ClassCastException is thrown.
     */
    public void dispatch(ServerConfig.Environment env) {
        if (senders != null && senders.size() > 0) {
            Iterator<ApiService> iterator = senders.iterator();
            if (iterator.hasNext()) {
                ((ServerConfig) iterator.next()).setEnvironment(env);
            }
        }
    }


    /**
     * 提交用户通行记录及门禁卡状态记录
     */
    public void uploadUserPassLogs(String appUserId) {
        // Does nothing when there are no senders. Otherwise the pass logs are uploaded first and
        // the card-state logs second, one after the other on an executor thread rather than on the
        // caller's thread.
        if (senders != null && senders.size() > 0) {
            ExecutorManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    submitUserPassLogs();
                    commitRFCardStateOfList(appUserId);
                }
            });
        }
    }


    /**
     * 提交用户开门记录（v2 版本与v4 版本）
     */
    private void submitUserPassLogs() {
        // Reads the pass-log rows the manager returns for the argument "100". A null or empty
        // result ends the method without any network call.
        ArrayList<UserPassLogV4> userPassLogV4List = UserPassLogManager.getInstance()
                .getNewPassLogs("100");
        if (userPassLogV4List != null && userPassLogV4List.size() > 0) {
            // The same rows are converted twice: to PassLog for the V2 endpoint and to
            // PassLogDetail for the V4 endpoint. Each non-empty list goes out in its own request.
            // Both success paths mark rows "uploaded" by id, so a row is marked by whichever
            // request succeeds first.
            List<PassLog> passLogs = DataConverter.toPassLogs(userPassLogV4List);
            if (!passLogs.isEmpty()) {
                submitUserPassLogsV2(passLogs);
            }
            List<PassLogDetail> passLogV4List = DataConverter.toPassLogDetails(userPassLogV4List);
            if (!passLogV4List.isEmpty()) {
                submitUserPassLogsV4(passLogV4List);
            }
        }
    }


    /**
     * 上传用户开门记录
     */
    private void submitUserPassLogsV2(final List<PassLog> logs) {
        Logdeal.D("ServiceFactory", "submitUserPassLogV2List...userPassLogV2BeanList.size:" + logs.size());
        ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A null response leaves the rows' status unchanged, the same as an error.
                if (response != null) {
                    Logdeal.D("ServiceFactory", "submitUserPassLogV2List onSuccess");
                    // Ids come from the list captured when the request was built, not from the
                    // response. Only rows actually sent get marked.
                    List<Long> ids = new ArrayList<>();
                    for (PassLog passLog : logs) {
                        ids.add(passLog.id);
                    }
                    UserPassLogManager.getInstance().updateStatusByIds(ids, "uploaded");
                }
            }


            @Override
            public void onError(int code, String msg) {
                // Failure is only logged, so the rows keep their earlier status.
                Logdeal.E("ServiceFactory", " submitUserPassLogV2List statusCode:" + code + ",msg:" + msg);
            }
        };
        // Each sender gets its own PassLogsRequest wrapping the same log list.
        for (ApiService apiService : senders) {
            apiService.submitUserPassLogList(new PassLogsRequest(logs), callback);
        }
    }

    /**
     * 上传用户开门记录
     */
    private void submitUserPassLogsV4(final List<PassLogDetail> logs) {
        Logdeal.D("ServiceFactory", "submitUserPassLogV4List...userPassLogV4BeanList.size:" + logs.size());
        ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response != null) {
                    Logdeal.D("ServiceFactory", "submitUserPassLogV4List onSuccess");
                    List<Long> ids = new ArrayList<>();
                    for (PassLogDetail passLog : logs) {
                        ids.add(passLog.id);
                    }
                    UserPassLogManager.getInstance().updateStatusByIds(ids, "uploaded");
                }
            }


            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " submitUserPassLogV4List statusCode:" + code + ",msg:" + msg);
            }
        };
        // A single PassLogsUpload is shared by all senders. The V2 path builds a new request per
        // sender.
        PassLogsUpload passLogList = new PassLogsUpload(logs);
        for (ApiService apiService : senders) {
            apiService.uploadUserPassListV4(passLogList, callback);
        }
    }


    /**
     * 提交开门耗时记录（按 v2 与 v4 用户分别提交）
     */
    public void uploadOpenTimeRecords(List<OpenTimeCostRecord> user_opendoor_record_list, final BooleanCallback callback) {
        // A null or empty input returns at once and never invokes the callback.
        if (user_opendoor_record_list == null || user_opendoor_record_list.isEmpty()) {
            return;
        }

        boolean v2 = false;
        boolean v4 = false;
        List<OpenTimeCostRecord> v2List = new ArrayList<>();
        List<OpenTimeCostRecord> v4List = new ArrayList<>();
        // A record goes to V2 when only the outer id is set, and to V4 when only the inner id is
        // set. Records with both ids set, or neither, go to neither list and are dropped silently.
        // Example: (outer "a", inner null) goes to V2, (null, 7) goes to V4, ("a", 7) is skipped.
        for (OpenTimeCostRecord record : user_opendoor_record_list) {
            if (record.getOuter_app_user_id() != null && record.getInner_app_user_id() == null) {
                v2List.add(record);
                v2 = true;
            }
            if (record.getOuter_app_user_id() == null && record.getInner_app_user_id() != null) {
                v4List.add(record);
                v4 = true;
            }
        }
        // taskCount is 0, 1 or 2. When every record was skipped it is 0, and the method returns
        // without invoking the callback.
        final int taskCount = (v2 ? 1 : 0) + (v4 ? 1 : 0);
        if (taskCount <= 0) {
            return;
        }

        // Reports the first failure at once, but reports success only after every task has
        // succeeded. A failure skips the decrement because of the short-circuit. Trace with two
        // tasks: V2 true gives remaining 1 and no call, then V4 true gives 0 and the callback gets
        // (true, null). If V2 fails first, the callback gets (false, msg) at once. A later V4
        // success only lowers remaining to 1, while a later V4 failure reports false a second
        // time.
        BooleanCallback wrapperCallback = new BooleanCallback() {
            final AtomicInteger remaining = new AtomicInteger(taskCount);

            @Override
            public void onResult(boolean result, String msg) {
                boolean allDone = !result || remaining.decrementAndGet() <= 0;
                if (allDone && callback != null) {
                    callback.onResult(result, msg);
                }
            }
        };

        // A list is non-empty exactly when its flag is true, so the tasks started here always
        // match taskCount.
        if (!v2List.isEmpty()) {
            submitUserRecordsV2(v2List, wrapperCallback);
        }
        if (!v4List.isEmpty()) {
            uploadOpenTimeRecordsV4(v4List, wrapperCallback);
        }

    }


    /**
     * 请求用户可开的门禁（v2 版本与v4 版本，两者均成功时结果为成功）
     */
    public void getUserCanOpenDoorList(final String appUserId, BooleanCallback callback) {
        Logdeal.D("ServiceFactory", "getUserCanOpenDoorListByAppUserId...");

        // Waits for exactly two results, one from each of the V2 and V4 chains, and reports once
        // after both arrive. The result is success only when both succeeded, and msg comes from
        // whichever branch answered last. Example: V2 true, then V4 false, gives successCount 1,
        // which is below 2, so the caller gets false.
        final BooleanCallback wrappedCallback = new BooleanCallback() {
            final int expectedSuccessCount = 2;
            final AtomicInteger remaining = new AtomicInteger(2);
            final AtomicInteger successCount = new AtomicInteger(0);

            @Override
            public void onResult(boolean result, String msg) {
                if (result) successCount.incrementAndGet();
                boolean allDone = remaining.decrementAndGet() <= 0;
                if (allDone && callback != null) {
                    boolean finalSuccess = (successCount.get() >= expectedSuccessCount);
                    callback.onResult(finalSuccess, msg);
                }
            }
        };

        //v2 版本：获取用户可开门设备列表
        //1会员appuserid 转为租户 appuserid
        getTransformedAppUserIdV2(appUserId, new BooleanCallback() {
            // The door list request runs whether or not the translation succeeded. Its result is
            // ignored, and the door request still uses the original appUserId.
            @Override
            public void onResult(boolean result, String errorMsg) {
                //1.3 会员appUserId 获取所有可开启的门禁列表
                getUserDoorInfoByAppUserIdV2(appUserId, wrappedCallback);
            }
        });

        //v4  版本：获取用户可开门设备列表
        getInnerUserIdV4(appUserId, new ResultCallback<Long>() {
            @Override
            public void onResult(Long innerUserId, String msg) {
                // The inner id is stored in UserInfoManager before the V4 door list is requested.
                // On a null id the branch reports false itself so that the two-result counter
                // still reaches zero.
                if (innerUserId != null) {
                    //获取 innerUserId 成功
                    UserInfoManager.getInstance().setInnerAppUserIdV4(appUserId, innerUserId);
                    loadDoorInfoV4(appUserId, innerUserId,wrappedCallback);
                } else {
                    wrappedCallback.onResult(false, "");
                }
            }
        });


        //获取门禁卡黑白名单
        getUserOpendoorRFCardsList(appUserId);

        // Queued on the executor, so the log uploads may run while the door-list requests are
        // still in flight.
        uploadUserPassLogs(appUserId);
    }

    /**
     * 会员appUserId转成 租户 appUserId
     */
    private void getTransformedAppUserIdV2(final String appUserId, final BooleanCallback callback) {
        Logdeal.D("ServiceFactory", "getTransformedAppUserIdV2...");
        ResponseCallback<UserAppIdResp> listCallback = new ResponseCallback<UserAppIdResp>() {
            @Override
            public void onSuccess(UserAppIdResp response) {
                Logdeal.D("ServiceFactory", " getTransformedAppUserIdV2...onSuccess:" + response);
                // Stores the translated app_user_id against the outer id. The callback result is
                // true exactly when the response is non-null.
                if (null != response) {
                    UserInfoManager.getInstance().setInnerAppUserIdV2(appUserId,response.getApp_user_id());
                }
                if (callback != null) {
                    callback.onResult(response != null, "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " getTransformedAppUserIdV2 fail:" + msg);
                if (callback != null) {
                    callback.onResult(false, "");
                }
            }
        };
        for (ApiService apiService : senders) {
            apiService.getTransformedAppUserId(new OuterUserIdRequest(appUserId), listCallback);
        }
    }

    /**
     * 后台会员appUserId可开门设备列表
     */
    private void getUserDoorInfoByAppUserIdV2(final String appUserId, final BooleanCallback callback) {
        ResponseCallback<DoorRoomListResp> listCallback = new ResponseCallback<DoorRoomListResp>() {
            @Override
            public void onSuccess(DoorRoomListResp response) {
                Logdeal.D("ServiceFactory", "getUserDoorInfoByAppUserIdV2...onSuccess");
                if (response != null) {
                    // Doors are tagged with "V2" when converted and saved, keeping them apart from
                    // the V4 doors saved under "V4" for the same user.
                    List<UserDoorDeviceInfo> infos = DataConverter.toDoorDevices(appUserId, ApiVersion.V2.name(), response.getDoorList());
                    //更新数据库
                    DeviceRepository.getInstance().saveDoorInfos(appUserId, ApiVersion.V2.name(), infos);

                    List<UserRoomLocationInfo> roomLocationInfos = DataConverter.toRoomLocations(appUserId,
                            response.getRoomList());
                    // Room locations from the same response are handed to replaceRoomLocationInfos
                    // as one list. The callback below fires only after both database writes.
                    UserRoomLocationInfoManager.getInstance().replaceRoomLocationInfos(roomLocationInfos);
                }
                if (callback != null) {
                    callback.onResult(response != null, "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " getUserDoorInfoByAppUserIdV2 fail " + msg);
                if (callback != null) {
                    callback.onResult(false, "");
                }
            }
        };
        for (ApiService apiService : senders) {
            apiService.getUserDoorInfoByAppUserId(new OuterUserIdParam(appUserId), listCallback);
        }
    }


    /**
     * 获取用户门禁白名单卡和黑名单卡列表
     */
    private void getUserOpendoorRFCardsList(final String appUserId) {
        ResponseCallback<AccessListResp> listCallback = new ResponseCallback<AccessListResp>() {
            @Override
            public void onSuccess(AccessListResp response) {
                Logdeal.D("ServiceFactory", "getUserOpendoorRFCardsList...onSuccess");
                if (response != null) {
                    // Blacklist cards are built with state CANCELED and whitelist cards with
                    // ACTIVIATED. Both lists are joined, blacklist first, and written in one
                    // insertCards call with the flag true.
                    List<OpendoorRFCard> rfCards = new ArrayList<>();
                    //开始组包黑名单卡
                    List<OpendoorRFCard> blackListCards = DataConverter.toRfCards(appUserId,
                            OpendoorRFCard.CardState.CANCELED, response.getBlack_list());
                    rfCards.addAll(blackListCards);
                    //开始组包白名单卡
                    List<OpendoorRFCard> whiteListCards = DataConverter.toRfCards(appUserId,
                            OpendoorRFCard.CardState.ACTIVIATED, response.getWhite_list());
                    rfCards.addAll(whiteListCards);
                    //刷新数据库列表卡列表
                    OpendoorRFCardManager.getInstance().insertCards(appUserId, rfCards, true);
                }
            }

            // Only logged: on failure the stored cards stay as they were.
            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " getBlackListOfCard fail:" + msg);
            }
        };

        for (ApiService apiService : senders) {
            apiService.getUserOpendoorRFCardsList(new OuterUserIdBody(appUserId), listCallback);
        }
    }


    /**
     * 提交卡白名单和黑名单列表
     */
    private void commitRFCardStateOfList(String appUserId) {
        // Reads this user's card logs whose upload flag is false, with 10 as the third argument.
        // On success, the same captured list is flagged true through updateUploadState.
        List<OpendoorRFCardLog> logs = OpendoorRFCardLogManager.getInstance()
                .getLogsByState(appUserId, false, 10);
        if (logs != null && logs.size() > 0) {
            ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Logdeal.D("ServiceFactory", "commitRFCardStateOfList...onSuccess");
                    if (response != null) {
                        OpendoorRFCardLogManager.getInstance().updateUploadState(logs, true);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Logdeal.E("ServiceFactory", "commitRFCardStateOfList...onFailure:" + msg);
                }
            };
            Logdeal.D("ServiceFactory", "commitRFCardStateOfList...logs:" + logs);

            // Groups the logs by MAC into one DeviceCardList each. A single probe object has its
            // MAC reset on every pass, and indexOf, which compares with equals, looks for an
            // existing group. So grouping depends on DeviceCardList equality matching on MAC.
            // Example: (A,1,CANCELED), (B,2,ACTIVIATED), (A,3,ACTIVIATED) gives A with black [1]
            // and white [3], and B with white [2].
            List<DeviceCardList> deviceCardLists = new ArrayList<>();
            DeviceCardList deviceCardList = new DeviceCardList();
            for (OpendoorRFCardLog cardLog : logs) {
                deviceCardList.setMac(cardLog.getMac());
                int index = deviceCardLists.indexOf(deviceCardList);
                DeviceCardList deviceCards;
                if (index != -1) {
                    deviceCards = deviceCardLists.get(index);
                } else {
                    deviceCards = new DeviceCardList(cardLog.getMac());
                    deviceCardLists.add(deviceCards);
                }
                // The switch has no default: a log whose state is neither CANCELED nor ACTIVIATED
                // adds no card number, but its MAC group has already been created.
                switch (cardLog.getCardState()) {
                    case CANCELED:
                        deviceCards.getBlackList().add(cardLog.getCardNo());
                        break;
                    case ACTIVIATED:
                        deviceCards.getWhiteList().add(cardLog.getCardNo());
                        break;
                }
            }

            for (ApiService apiService : senders) {
                apiService.syncRFCardStateOfList(new RfCardLogsRequest(deviceCardLists), callback);
            }
        }
    }


    /**
     * 提交用户开门记录V2
     */
    private void submitUserRecordsV2(List<OpenTimeCostRecord> timeCostRecords, final BooleanCallback callback) {
        ResponseCallback<BaseResponse> listCallback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Logdeal.D("ServiceFactory", "uploadOpenTimeRecordsV2...onSuccess");
                // A null response invokes no callback at all. The counting wrapper in
                // uploadOpenTimeRecords then gets no result from this task.
                if (response != null && callback != null) {
                    callback.onResult(true, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " uploadOpenTimeRecordsV2...onFailure code:" + code + ", msg:" + msg);
                if (callback != null) {
                    callback.onResult(false, msg);
                }
            }
        };

        for (ApiService apiService : senders) {
            apiService.uploadOpenTimeRecordsV2(new RecordsRequest(timeCostRecords), listCallback);
        }
    }


    /**
     * 获取访客密码V2
     */
    public void getVisitorPassword(String appUserId, String roomId, int validNum, long startTime, long endTime, String visitReason, final ResultCallback<String> callback) {
        ResponseCallback<VisitorPasswordResp> listCallback = new ResponseCallback<VisitorPasswordResp>() {
            @Override
            public void onSuccess(VisitorPasswordResp response) {
                Logdeal.D("ServiceFactory", "getVisitorPassword...onSuccess");
                // Success passes the password with a null msg, and failure passes a null password
                // with the server message. Callers tell the two apart by the null.
                if (response != null && callback != null) {
                    callback.onResult(response.getPassword(), null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", "getVisitorPassword...onFailure code:" + code + ", msg:" + msg);
                if (callback != null) {
                    callback.onResult(null, msg);
                }
            }
        };

        for (ApiService apiService : senders) {
            apiService.getVisitorPassword(new VisitorInviteRequest(appUserId, roomId, validNum, startTime, endTime, visitReason), listCallback);
        }

    }

    /**
     * In this class the value is null on failure, and msg carries the error text or is "" or null.
     */
    public interface ResultCallback<T> {

        void onResult(T object, String msg);
    }


    /**
     * 获取inneruserId
     */
    public void getInnerUserIdV4(String appUserId, final ResultCallback<Long> callback) {
        Logdeal.D("ServiceFactory", "getInnerUserIdV4...");
        ResponseCallback<InnerUserIdResp> listCallback = new ResponseCallback<InnerUserIdResp>() {
            @Override
            public void onSuccess(InnerUserIdResp response) {
                Logdeal.D("ServiceFactory", " getInnerUserIdV4...onSuccess:" + response);
                // Passes the inner id straight from the response with an empty msg.
                // getUserCanOpenDoorList treats a null id as failure.
                if (callback != null) {
                    callback.onResult(response.getInnerUserId(), "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " getInnerUserIdV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(null, msg);
                }
            }
        };
        OuterUserRequest request = new OuterUserRequest(appUserId);
        for (ApiService apiService : senders) {
            apiService.getInnerUserIdV4(request, listCallback);
        }
    }

    /**
     * 根据innerAppUserId 获取设备门禁号
     */
    private void loadDoorInfoV4(final String appUserId, long innerUserId,final BooleanCallback callback) {
        ResponseCallback<BrakeMachineListResp> listCallback = new ResponseCallback<BrakeMachineListResp>() {
            @Override
            public void onSuccess(BrakeMachineListResp response) {
                Logdeal.D("ServiceFactory", "getUserDoorInfoByAppUserIdV4...onSuccess");
                if (response != null) {
                    // The server is queried by innerUserId, but the results are stored under
                    // appUserId and tagged "V4". The callback is true exactly when the response is
                    // non-null, and it fires after the save.
                    List<UserDoorDeviceInfo> infos = DataConverter.toDoorDevicesV4(appUserId, ApiVersion.V4.name(),
                            response.getBrake_machine_list());
                    //更新数据库
                    DeviceRepository.getInstance().saveDoorInfos(appUserId, ApiVersion.V4.name(), infos);
                }
                if (callback != null) {
                    callback.onResult(response != null, "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " getUserDoorInfoByAppUserIdV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(false, "");
                }
            }
        };
        InnerUserRequest request = new InnerUserRequest(innerUserId);
        for (ApiService apiService : senders) {
            apiService.getOpenDoorListV4(request, listCallback);
        }
    }


    /**
     * 获取二维码开门密码并开门
     */
    public void openDoorByQRcodeV4(final long innerUserId, String mac, int passId, int passType, final BooleanCallback callback) {
        ResponseCallback<EmptyResp> listCallback = new ResponseCallback<EmptyResp>() {
            @Override
            public void onSuccess(EmptyResp response) {
                Logdeal.D("ServiceFactory", "openDoorByQRcodeV4...onSuccess");
                // Success carries no data beyond true, and a null response gives no callback.
                // Failure passes false with the server message.
                if (response != null && callback != null) {
                    callback.onResult(true, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", "openDoorByQRcodeV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(false, msg);
                }
            }
        };
        PassInfoRequest request = new PassInfoRequest(innerUserId, mac, passId, passType);
        for (ApiService apiService : senders) {
            apiService.openDoorByQrCodeV4(request, listCallback);
        }
    }


    /**
     * 查询小区项目类型
     */
    public void checkProjectTypeV4(String projectId, final ResultCallback<Integer> callback) {
        ResponseCallback<ProjectResp> responseCallback = new ResponseCallback<ProjectResp>() {
            @Override
            public void onSuccess(ProjectResp response) {
                Logdeal.D("ServiceFactory", "checkProjectTypeV4...onSuccess");
                if (response != null && callback != null) {
                    // Returns the project type from getProject, and null together with the message
                    // on error.
                    callback.onResult(response.getProject(), "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", "checkProjectTypeV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(null, msg);
                }
            }
        };
        ProjectRequest request = new ProjectRequest(projectId);
        for (ApiService apiService : senders) {
            apiService.getProjectTypeV4(request, responseCallback);
        }
    }


    /**
     * 邀请访客V4，获取访客链接
     */
    public void getVisitorLinkUrlV4(String roomId, long innerAppUserId, int validNum,
                                    long startTime, long endTime, String visitReason, String dataSource,
                                    final ResultCallback<String> callback) {
        ResponseCallback<VisitUrlResp> responseCallback = new ResponseCallback<VisitUrlResp>() {
            @Override
            public void onSuccess(VisitUrlResp response) {
                Logdeal.D("ServiceFactory", "getVisitorLinkUrlV4...onSuccess");
                // The request includes dataSource, unlike the plain visitor invite used by
                // getVisitorInfoV4.
                if (response != null && callback != null) {
                    callback.onResult(response.getUrl(), "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", "getVisitorLinkUrlV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(null, msg);
                }
            }
        };
        VisitorInviteWithSource request = new VisitorInviteWithSource(roomId, innerAppUserId, validNum
                , startTime, endTime, visitReason, dataSource);
        for (ApiService apiService : senders) {
            apiService.getVisitorLinkUrlV4(request, responseCallback);
        }
    }


    /**
     * 获取访客小区密码
     */
    public void getVisitorInfoV4(String appUserId, String roomId, int validNum,
                                 long startTime, long endTime, String visitReason,
                                 final DoorInfoCallback callback) {
        ResponseCallback<ProjectPasswordResp> responseCallback = new ResponseCallback<ProjectPasswordResp>() {
            @Override
            public void onSuccess(ProjectPasswordResp response) {
                Logdeal.D("ServiceFactory", "getVisitorInfoV4...onSuccess");
                // Success delivers the project type, password and url together. Failure gives all
                // three as null with the message.
                if (response != null && callback != null) {
                    callback.onResult(response.getProjectType(), response.getPassword(), response.getUrl(), "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", "getVisitorInfoV4 onFailure statusCode:" + code + ",msg:" + msg);
                if (callback != null) {
                    callback.onResult(null, null, null, msg);
                }
            }
        };
        VisitorInvite request = new VisitorInvite(appUserId, roomId, validNum, startTime, endTime,
                visitReason);
        for (ApiService apiService : senders) {
            apiService.getVisitorInfoV4(request, responseCallback);
        }
    }


    /**
     * 提交用户开门记录V4
     */
    private void uploadOpenTimeRecordsV4(List<OpenTimeCostRecord> timeCostRecords, final BooleanCallback callback) {
        ResponseCallback<BaseResponse> listCallback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Logdeal.D("ServiceFactory", "uploadOpenTimeRecordsV4...onSuccess");
                if (response != null && callback != null) {
                    callback.onResult(true, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logdeal.E("ServiceFactory", " uploadOpenTimeRecordsV4...onFailure code:" + code + ", msg:" + msg);
                if (callback != null) {
                    callback.onResult(false, msg);
                }
            }
        };
        // A single RecordsUpload wraps the records and is shared by every sender. The result flows
        // into the counting wrapper of uploadOpenTimeRecords.
        RecordsUpload recordsUpload = new RecordsUpload(timeCostRecords);
        for (ApiService apiService : senders) {
            apiService.uploadOpenTimeRecordsV4(recordsUpload, listCallback);
        }
    }

    /**
     * The result flag and errorMsg; errorMsg may be null or "" on success, depending on the
     * caller.
     */
    public interface BooleanCallback {

        void onResult(boolean result, String errorMsg);
    }

    /**
     * On failure the first three values are all null and only errorMsg is set.
     */
    public interface DoorInfoCallback {

        void onResult(Integer projectType, String password, String url, String errorMsg);
    }

    /**
     * name() of these constants ("V2" or "V4") tags the door records in DeviceRepository, keeping
     * each API version's list for a user separate.
     */
    public enum ApiVersion {
        V2,
        V4
    }

}
