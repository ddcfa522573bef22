/*
 * Holds one room's address as plain strings at several levels, from province and city down to
 * project, group, building, unit and room. It also holds two sets of IDs: the base_ set covers
 * project, group, building, unit and room, and the outer_ set covers project, group, building and
 * room. Every field is filled either through the all-field constructor or through its own setter,
 * except full_name, which has no setter. full_name is filled only by the constructor or lazily by
 * genFullName. clone copies through that constructor, so a copy keeps whatever full name was
 * already cached.
 */
package com.taldabex.qdingsmart.model;

import android.text.TextUtils;

/**
 * 房间信息
 */

public class RoomLocation implements Cloneable {
    //省名称
    private String province_name;
    //省代码
    private String province_code;
    //市名称
    private String city_name;
    //市代码
    private String city_code;
    //小区
    private String project_name;
    //公司名称
    private String property_name;
    //组团
    private String group_name;
    //幢
    private String build_name;
    //单元
    private String unit_name;
    //房间
    private String room_name;

    //基础平台小区id
    private String base_project_id;
    //基础平台组团id
    private String base_group_id;
    //基础平台幢id
    private String base_build_id;
    //基础平台单元id
    private String base_unit_id;
    //基础平台房间id
    private String base_room_id;

    //外联系统小区ID
    private String outer_project_id;
    //外联系统组团ID
    private String outer_group_id;
    //外联系统楼ID
    private String outer_build_id;
    //外联系统房间ID
    private String outer_room_id;
    
    //项目类型
    private String project_type;
    //全名
    private String full_name;

    /**
     * The no-arg constructor leaves every field null; genFullName on such an object stores and
     * returns an empty string.
     */
    public RoomLocation() {
    }

    /**
     * Arguments are positional and all of type String, in the same order as the fields are
     * declared, so swapped arguments still compile; clone depends on this exact order.
     */
    public RoomLocation(String province_name, String province_code, String city_name, String city_code, String project_name, String property_name, String group_name, String build_name, String unit_name, String room_name, String base_project_id, String base_group_id, String base_build_id, String base_unit_id, String base_room_id, String outer_project_id, String outer_group_id, String outer_build_id, String outer_room_id, String project_type, String full_name) {
        this.province_name = province_name;
        this.province_code = province_code;
        this.city_name = city_name;
        this.city_code = city_code;
        this.project_name = project_name;
        this.property_name = property_name;
        this.group_name = group_name;
        this.build_name = build_name;
        this.unit_name = unit_name;
        this.room_name = room_name;
        this.base_project_id = base_project_id;
        this.base_group_id = base_group_id;
        this.base_build_id = base_build_id;
        this.base_unit_id = base_unit_id;
        this.base_room_id = base_room_id;
        this.outer_project_id = outer_project_id;
        this.outer_group_id = outer_group_id;
        this.outer_build_id = outer_build_id;
        this.outer_room_id = outer_room_id;
        this.project_type = project_type;

        // A non-empty full_name passed here is what genFullName returns from then on, whatever the
        // separate name parts hold.
        this.full_name = full_name;
    }

    /**
     * 返回房间全名；为空时由小区、组团、单元、房间名拼接并保存
     */
    public String genFullName() {
        // TextUtils.isEmpty counts both null and "" as empty, so a cached empty result does not
        // stop a rebuild. Once a non-empty name is stored, later setter calls on the parts do not
        // change the returned value, because nothing clears full_name.
        if (!TextUtils.isEmpty(full_name)) {
            return full_name;
        }
        // Parts are joined with no separator, in project, group, unit, room order; building,
        // province, city and property names are not used. For example, project "Garden", group
        // null, unit "U1" and room "101" give "GardenU1101".
        StringBuilder fullNameStr = new StringBuilder();
        if (!TextUtils.isEmpty(project_name)) {
            fullNameStr.append(project_name);
        }
        if (!TextUtils.isEmpty(group_name)) {
            fullNameStr.append(group_name);
        }
        if (!TextUtils.isEmpty(unit_name)) {
            fullNameStr.append(unit_name);
        }
        if (!TextUtils.isEmpty(room_name)) {
            fullNameStr.append(room_name);
        }
        // The result is stored even when all four parts are empty, giving "". That counts as empty
        // on the next call, so the name is rebuilt each time until some part is set.
        full_name = fullNameStr.toString();
        return full_name;
    }

    /**
     * Plain accessors follow for every field except full_name; none of the setters touch the
     * cached full name.
     */
    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProperty_name() {
        return property_name;
    }

    public void setProperty_name(String property_name) {
        this.property_name = property_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getBuild_name() {
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getBase_project_id() {
        return base_project_id;
    }

    public void setBase_project_id(String base_project_id) {
        this.base_project_id = base_project_id;
    }

    public String getBase_group_id() {
        return base_group_id;
    }

    public void setBase_group_id(String base_group_id) {
        this.base_group_id = base_group_id;
    }

    public String getBase_build_id() {
        return base_build_id;
    }

    public void setBase_build_id(String base_build_id) {
        this.base_build_id = base_build_id;
    }

    public String getBase_unit_id() {
        return base_unit_id;
    }

    public void setBase_unit_id(String base_unit_id) {
        this.base_unit_id = base_unit_id;
    }

    public String getBase_room_id() {
        return base_room_id;
    }

    public void setBase_room_id(String base_room_id) {
        this.base_room_id = base_room_id;
    }

    public String getOuter_project_id() {
        return outer_project_id;
    }

    public void setOuter_project_id(String outer_project_id) {
        this.outer_project_id = outer_project_id;
    }

    public String getOuter_group_id() {
        return outer_group_id;
    }

    public void setOuter_group_id(String outer_group_id) {
        this.outer_group_id = outer_group_id;
    }

    public String getOuter_build_id() {
        return outer_build_id;
    }

    public void setOuter_build_id(String outer_build_id) {
        this.outer_build_id = outer_build_id;
    }

    public String getOuter_room_id() {
        return outer_room_id;
    }

    public void setOuter_room_id(String outer_room_id) {
        this.outer_room_id = outer_room_id;
    }


    public String getProject_type() {
        return project_type;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    /**
     * Builds a new object through the full constructor instead of Object.clone, so no
     * CloneNotSupportedException can arise and the return type is RoomLocation. The String
     * references are shared, and because Strings are immutable, a setter on either copy leaves the
     * other unchanged.
     */
    @Override
    public RoomLocation clone() {
        // Passing this.full_name carries over a cached name, so the copy returns it from
        // genFullName even if its parts are changed afterwards.
        return new RoomLocation(this.province_name, this.province_code, this.city_name, this.city_code, this.project_name, this.property_name, this.group_name, this.build_name, this.unit_name, this.room_name, this.base_project_id, this.base_group_id, this.base_build_id, this.base_unit_id, this.base_room_id, this.outer_project_id, this.outer_group_id, this.outer_build_id, this.outer_room_id, this.project_type, this.full_name);
    }

    @Override
    public String toString() {
        // Null fields appear as the text null inside the quotes, e.g. room_name='null', so a null
        // field and the string "null" print the same.
        return "RoomLocation{" +
                "province_name='" + province_name + '\'' +
                ", province_code='" + province_code + '\'' +
                ", city_name='" + city_name + '\'' +
                ", city_code='" + city_code + '\'' +
                ", project_name='" + project_name + '\'' +
                ", property_name='" + property_name + '\'' +
                ", group_name='" + group_name + '\'' +
                ", build_name='" + build_name + '\'' +
                ", unit_name='" + unit_name + '\'' +
                ", room_name='" + room_name + '\'' +
                ", base_project_id='" + base_project_id + '\'' +
                ", base_group_id='" + base_group_id + '\'' +
                ", base_build_id='" + base_build_id + '\'' +
                ", base_unit_id='" + base_unit_id + '\'' +
                ", base_room_id='" + base_room_id + '\'' +
                ", outer_project_id='" + outer_project_id + '\'' +
                ", outer_group_id='" + outer_group_id + '\'' +
                ", outer_build_id='" + outer_build_id + '\'' +
                ", outer_room_id='" + outer_room_id + '\'' +
                ", project_type='" + project_type + '\'' +
                ", full_name='" + full_name + '\'' +
                '}';
    }
}
