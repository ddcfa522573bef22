/*
 * Gate record with no serialized-name annotations, so each public field name is its JSON key;
 * floor_num and delay_time are ints, and area_list holds untyped elements.
 */
package com.welvetec.opendoor.module.http.model;

import java.util.List;

public class GateDetail {
    public List<Object> area_list;
    public String mac;
    public String position_str;
    public String iot_card_no;
    public String status;
    public String wifi_rssi;
    public String bluetooth_rssi;
    public String province_name;
    public String city_name;
    public String direction;
    public String gate_name;
    public String permission_type;
    public String open_time;
    public String firmware_version;
    public int floor_num;
    public String province_code;
    public int delay_time;
}
