package com.jalvaza.sdk.db.dao;

import com.jalvaza.sdk.mvp.model.user.UserInfo;

import java.util.List;

/**
 * 描    述：本地账号表的操作（登录界面使用），与 {@link UserInfoDao2} 操作同一张表
 */

public class UserInfoDao {

    /**
     * 所有账号，最近登录的在前
     */
    public static List<UserInfo> queryAll() {
        return UserInfoDao2.queryAll();
    }

    public static boolean contains(String shortUid) {
        List<UserInfo> list = UserInfoDao2.queryByShortUid(shortUid);
        return list != null && list.size() > 0;
    }

    public static void save(UserInfo userInfo) {
        UserInfoDao2.save(userInfo);
    }

    public static List<UserInfo> queryByShortUid(String shortUid) {
        return UserInfoDao2.queryByShortUid(shortUid);
    }

    public static List<UserInfo> queryByUid(String uid) {
        return UserInfoDao2.queryByUid(uid);
    }
}
