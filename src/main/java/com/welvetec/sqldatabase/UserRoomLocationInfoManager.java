/*
 * Replaces one user's stored room location rows in the userroomlocationinfo table, through a
 * single shared instance. The old rows are deleted by the app_user_id of the first list element
 * only, then every element is inserted in one batch. The method is synchronized, so two
 * replacements on this instance never interleave their delete and insert.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;

import com.welvetec.opendoor.Logdeal;

import java.util.ArrayList;
import java.util.List;

public class UserRoomLocationInfoManager {
    private static class InstanceHolder {
        public static UserRoomLocationInfoManager INSTANCE = new UserRoomLocationInfoManager();
    }

    private UserRoomLocationInfoManager() {
    }

    public static UserRoomLocationInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null or empty list does nothing, leaving existing rows untouched.
     */
    public synchronized void replaceRoomLocationInfos(List<UserRoomLocationInfo> roomLocationInfos) {
        if (roomLocationInfos != null && roomLocationInfos.size() > 0) {
            String appUserId = roomLocationInfos.get(0).getAppUserId();
            DatabaseManager manager = DatabaseManager.getInstance();
            // Elements whose user id differs from the first element's are inserted without their
            // old rows being removed.
            manager.deleteWhere("userroomlocationinfo", "app_user_id = ?", new String[]{appUserId});

            List<ContentValues> contentValuesList = new ArrayList<>();
            for (UserRoomLocationInfo info : roomLocationInfos) {
                ContentValues values = new ContentValues();
                values.put("app_user_id", info.getAppUserId());
                values.put("project_group_build_unit_id", info.getProjectGroupBuildUnitId());
                values.put("password_num", info.getPasswordNum());
                contentValuesList.add(values);
            }
            // The insertAll result is only logged, never returned to the caller.
            Logdeal.D("UserRoomLocationInfoManager", "insertUserRoomLocationInfos...result:"
                    + DatabaseManager.getInstance().insertAll("userroomlocationinfo", contentValuesList));
        }
    }
}
