/*
 * Process-wide holder of the current UserInfo. init loads it once from preferences, the setters
 * update it and re-save it as JSON, and getUserInfoCopy hands callers a new object. init must run
 * first, since userInfo stays null until then.
 */
package com.welvetec.opendoor;

import android.content.Context;

import com.google.gson.Gson;
import com.welvetec.opendoor.preference.PreferenceHelper;
import com.welvetec.opendoor.module.http.secure.SecureProvider;
import com.welvetec.sqldatabase.DatabaseManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserInfoManager {

    private static final class InstanceHolder {
        private static UserInfoManager sInstance = new UserInfoManager();
    }

    public static UserInfoManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private UserInfo userInfo;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    private UserInfoManager() {
    }

    public void init(Context context) {
        // Only the first call does any work; later calls return at once, even with another
        // Context.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        // 初始化
        PreferenceHelper.getInstance().init(context);
        DatabaseManager.getInstance().init(context);
        SecureProvider.register(context);
        // 上次缓存的用户信息
        String latestOuterAppUserId = PreferenceHelper.getInstance().getString("outer_app_user_id", "");
        // The last V2 id is stored as a long under the outer id string itself as key, and defaults
        // to 0.
        final long latestInnerAppUserIdV2 = PreferenceHelper.getInstance().getLong(latestOuterAppUserId, 0);

        // 加载本地UserInfo
        String userInfoJson = PreferenceHelper.getInstance().getString("key.user.info", "{}");
        // The "{}" default makes Gson return a UserInfo with null id and list and zero ids rather
        // than null.
        userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);

        // For a "-1", empty or whitespace cached id, the loaded record stays as it is. Otherwise,
        // a record without an outer id takes the cached id and V2 id, and a matching record with
        // V2 0 takes the cached V2 id. None of these merges is written back.
        if (latestOuterAppUserId == null || latestOuterAppUserId.matches("(-1|\\s*)")) {
            return;
        } else if (userInfo.getOuterAppUserId() == null) {
            // 本地UserInfo无用户ID时，使用上次缓存的用户信息
            userInfo.setOuterAppUserId(latestOuterAppUserId);
            userInfo.setInnerAppUserIdV2(latestInnerAppUserIdV2);
        } else if (latestOuterAppUserId.equals(userInfo.getOuterAppUserId()) && userInfo.getInnerAppUserIdV2() == 0) {
            // userInfo中innerV2为空时，从单独缓存恢复
            userInfo.setInnerAppUserIdV2(latestInnerAppUserIdV2);
        }
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        // Ignores null records, records with no outer id, and a record with the current outer id,
        // so a repeat call for one user keeps the stored inner ids and rooms.
        if (userInfo == null || userInfo.getOuterAppUserId() == null || userInfo.getOuterAppUserId().equals(this.userInfo.getOuterAppUserId())) {
            return;
        }
        this.userInfo = userInfo;
        PreferenceHelper.getInstance().putString("key.user.info", new Gson().toJson(userInfo));
    }

    public synchronized void setInnerAppUserIdV2(String outerAppUserId, long innerAppUserId) {
        // Applies only to the current user, then re-saves the whole record; setInnerAppUserIdV4
        // follows the same rule.
        if (outerAppUserId == null || !outerAppUserId.equals(userInfo.getOuterAppUserId())) {
            return;
        }
        userInfo.setInnerAppUserIdV2(innerAppUserId);
        PreferenceHelper.getInstance().putString("key.user.info", new Gson().toJson(userInfo));
    }

    public synchronized void setInnerAppUserIdV4(String outerAppUserId, long innerAppUserId) {
        if (outerAppUserId == null || !outerAppUserId.equals(userInfo.getOuterAppUserId())) {
            return;
        }
        userInfo.setInnerAppUserIdV4(innerAppUserId);
        PreferenceHelper.getInstance().putString("key.user.info", new Gson().toJson(userInfo));
    }

    public synchronized UserInfo getUserInfoCopy() {
        // innerUserId无效时使用兜底id
        long innerId = userInfo.getInnerAppUserIdV2();
        // A V2 id of 0 is replaced by the fixed fallback in the copy only; the stored record keeps
        // 0, and the V4 id gets no fallback.
        if (innerId == 0) {
            innerId = 51440755L;
        }
        // The copy is a new object, but its room list is the same list instance as the stored one.
        return new UserInfo(userInfo.getOuterAppUserId(), innerId, userInfo.getInnerAppUserIdV4(), userInfo.getRoomList());
    }
}
