/*
 * Read-only value for one table row: the constructor sets all three fields and only getters expose
 * them, so an instance never changes after it is created.
 */
package com.welvetec.sqldatabase;

/**
 * userroomlocationinfo表的一行：用户、楼栋单元id与该单元的密码序号
 */
public class UserRoomLocationInfo {
    private String appUserId;
    private long projectGroupBuildUnitId;
    private int passwordNum;

    public UserRoomLocationInfo(String appUserId, long projectGroupBuildUnitId, int passwordNum) {
        this.appUserId = appUserId;
        this.projectGroupBuildUnitId = projectGroupBuildUnitId;
        this.passwordNum = passwordNum;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public long getProjectGroupBuildUnitId() {
        return projectGroupBuildUnitId;
    }

    public int getPasswordNum() {
        return passwordNum;
    }
}
