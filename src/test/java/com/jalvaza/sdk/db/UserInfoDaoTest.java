/*
 * Opens the account table through initial() and drives it through UserInfoDao's static methods.
 * Three saves, two of which share short_uid 1001, must leave two rows, and the 1001 row must carry
 * the later password. account gives every row a uid different from its short_uid, so a lookup that
 * matched uid would show up.
 */
package com.jalvaza.sdk.db;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account table opened by LewanSDK.initial: a save replaces the row with the same short_uid,
 * a lookup matches short_uid only, not uid, and the latest login comes first.
 */
public class UserInfoDaoTest extends SdkTestBase {

    @Test
    public void saveIsUpsertByShortUid() {
        assertEquals("success", initial());

        UserInfoDao.save(account("9000001", "1001", "old", 1L));
        UserInfoDao.save(account("9000002", "1002", "pwd", 2L));
        // This save has the same short_uid as the first and a later time, 3, so it replaces that
        // row rather than adding a third.
        UserInfoDao.save(account("9000001", "1001", "new", 3L));

        List<UserInfo> rows = UserInfoDao.queryByShortUid("1001");
        assertEquals(1, rows.size());
        assertEquals("new", rows.get(0).getPassword());
        assertEquals("9000001", rows.get(0).getUid());
        assertTrue(UserInfoDao.contains("1002"));
        // 9000001 is a uid, not a short_uid, so nothing matches.
        assertEquals(0, UserInfoDao.queryByShortUid("9000001").size());

        List<UserInfo> all = UserInfoDao.queryAll();
        assertEquals(2, all.size());
        // 1001 has time 3, later than 1002's 2, so it comes first.
        assertEquals("1001", all.get(0).getShort_uid());
    }

    private static UserInfo account(String uid, String shortUid, String password, long lastLoginTime) {
        UserInfo info = new UserInfo();
        info.setUid(uid);
        info.setShort_uid(shortUid);
        // The username is built from shortUid so each row gets its own.
        info.setUsername("player" + shortUid);
        info.setPassword(password);
        info.setLastLoginTime(lastLoginTime);
        return info;
    }
}
