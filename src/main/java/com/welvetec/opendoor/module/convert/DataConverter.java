/*
 * Static mappers between server models and local database rows, one method per direction and
 * protocol version. Each builds a new ArrayList in input order. Server lists are null-checked and
 * yield an empty list, whereas the local pass-log lists are iterated directly, so those must be
 * non-null. The v2 and v4 device lists both become UserDoorDeviceInfo, but through different
 * constructors.
 */
package com.welvetec.opendoor.module.convert;

import com.google.gson.Gson;
import com.welvetec.opendoor.module.http.model.CardNoRecord;
import com.welvetec.opendoor.module.http.model.DeviceInfo;
import com.welvetec.opendoor.module.http.model.GateDetail;
import com.welvetec.opendoor.module.http.model.PassLog;
import com.welvetec.opendoor.module.http.model.PassLogDetail;
import com.welvetec.opendoor.module.http.model.PasswordInfo;
import com.welvetec.sqldatabase.OpendoorRFCard;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;
import com.welvetec.sqldatabase.UserPassLogV4;
import com.welvetec.sqldatabase.UserRoomLocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器数据与本地数据之间的转换。服务器列表可为null（响应中缺少该字段时），结果总是非null的列表。
 */
public final class DataConverter {

    /** 本地通行记录 → v2上传格式 */
    public static List<PassLog> toPassLogs(ArrayList<UserPassLogV4> logs) {
        // Produces one PassLog per local row, in the same order; an empty input gives an empty
        // list.
        List<PassLog> result = new ArrayList<>();
        for (UserPassLogV4 log : logs) {
            result.add(new PassLog(log.getId(), log.getAppUserID(), log.getRoomID(), log.getServerID(),
                    log.getDeviceMac(), log.getCreateTime(), log.getPassMethod(), log.getPass_result_code()));
        }
        return result;
    }

    /** 本地通行记录 → v4上传格式 */
    public static List<PassLogDetail> toPassLogDetails(ArrayList<UserPassLogV4> logs) {
        List<PassLogDetail> result = new ArrayList<>();
        for (UserPassLogV4 log : logs) {
            // Unlike v2, each v4 record carries the pass id, the modes and the app and device
            // details alongside the result code.
            result.add(new PassLogDetail(log.getId(), log.getInner_app_user_id(), log.getDeviceMac(),
                    log.getPass_id(), log.getAuto_switch(), log.getPassMethod(), log.getPass_mode(),
                    log.getPass_result_code(), log.getApp_version(), log.getDevice_model(),
                    log.getPlatform(), log.getPlatform_version(), log.getCreateTime()));
        }
        return result;
    }

    /** v2门禁列表 → 本地设备（gate_name作为描述，open_time作为timer） */
    public static List<UserDoorDeviceInfo> toDoorDevices(String appUserId, String tag, List<DeviceInfo> devices) {
        List<UserDoorDeviceInfo> result = new ArrayList<>();
        if (devices != null) {
            for (DeviceInfo d : devices) {
                // Argument order follows the constructor: open_time fills the timer slot, and
                // gate_name comes last as the description.
                result.add(new UserDoorDeviceInfo(appUserId, tag, d.province, d.city, d.project, d.deviceMac,
                        d.open_time, d.wifi_rssi, d.bluetooth_rssi, d.version, d.position_str, d.gate_name));
            }
        }
        return result;
    }

    /** v2房间列表 → 本地房间位置 */
    public static List<UserRoomLocationInfo> toRoomLocations(String appUserId, List<PasswordInfo> rooms) {
        List<UserRoomLocationInfo> result = new ArrayList<>();
        if (rooms != null) {
            for (PasswordInfo room : rooms) {
                // Each room becomes a row of user, unit id and password number.
                result.add(new UserRoomLocationInfo(appUserId, room.project_group_build_unit_id, room.password_num));
            }
        }
        return result;
    }

    /** 服务器卡号记录 → 本地卡（给定状态）；没有卡号的记录被跳过 */
    public static List<OpendoorRFCard> toRfCards(String appUserId, OpendoorRFCard.CardState state, List<CardNoRecord> records) {
        List<OpendoorRFCard> result = new ArrayList<>();
        if (records != null) {
            for (CardNoRecord record : records) {
                // Records without a card_no are dropped, so the output can be shorter than the
                // input; for example, 3 records with one missing card_no give 2 cards.
                if (record.card_no != null) {
                    result.add(new OpendoorRFCard(appUserId, record.card_no, state, record.card_timestamp));
                }
            }
        }
        return result;
    }

    /** v4门禁列表 → 本地设备（area_list以JSON文本保存） */
    public static List<UserDoorDeviceInfo> toDoorDevicesV4(String appUserId, String tag, List<GateDetail> gates) {
        List<UserDoorDeviceInfo> result = new ArrayList<>();
        if (gates != null) {
            for (GateDetail g : gates) {
                // area_list is stored as JSON text in one column. The null check keeps a missing
                // list null, because Gson would otherwise write the text "null".
                String areaList = g.area_list == null ? null : new Gson().toJson(g.area_list);
                // The v4 model has no project field, so null fills that slot.
                result.add(new UserDoorDeviceInfo(appUserId, tag, g.province_name, g.city_name, null, g.mac,
                        g.open_time, g.wifi_rssi, g.bluetooth_rssi, g.firmware_version, g.position_str,
                        g.gate_name, areaList, g.permission_type));
            }
        }
        return result;
    }
}
