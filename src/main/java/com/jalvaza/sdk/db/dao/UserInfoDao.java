/*
 * Static account store over the generated USER_INFO DAO, taken from DaoHelper's session. matching
 * picks the rows that stand for an account: by short_uid when it is set, otherwise by uid among
 * rows without a short_uid. save, update and delete all act through it. save replaces the matches
 * inside one transaction, so an account keeps a single row.
 */
package com.jalvaza.sdk.db.dao;

import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.autoGen.UserInfoDao.Properties;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：本地账号表的操作
 * 账号以 short_uid 区分（偏好 key_user_uid 保存的就是 short_uid）
 */

public class UserInfoDao {

    private static com.jalvaza.sdk.db.autoGen.UserInfoDao getDao() {
        return DaoHelper.getDaoSession().getUserInfoDao();
    }

    /**
     * 所有账号，最近登录的在前
     */
    public static List<UserInfo> queryAll() {
        return getDao().queryBuilder().orderDesc(Properties.LastLoginTime).list();
    }

    public static boolean contains(String shortUid) {
        List<UserInfo> list = queryByShortUid(shortUid);
        return list != null && list.size() > 0;
    }

    /**
     * 没有 short_uid 的账号（旧数据库导入的）不会被查到
     */
    public static List<UserInfo> queryByShortUid(String shortUid) {
        // A null id returns an empty list without querying, so contains(null) is false.
        if (shortUid == null) {
            return new ArrayList<>();
        }
        return getDao().queryBuilder().where(Properties.Short_uid.eq(shortUid)).list();
    }

    /**
     * 保存账号：同一 short_uid 的旧记录被替换。
     * 旧数据库导入的账号没有 short_uid，这时按 uid 替换
     */
    public static void save(final UserInfo userInfo) {
        // Delete and insert run in one transaction, so a failed insert does not leave the old row
        // deleted.
        getDao().getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // When the account has neither short_uid nor uid, matching returns null, nothing
                // is deleted and the insert just adds a row.
                deleteRows(userInfo);
                getDao().insert(userInfo);
            }
        });
    }

    /**
     * 更新同一 short_uid 的记录，没有则不写入
     */
    public static void update(UserInfo userInfo) {
        QueryBuilder<UserInfo> builder = matching(userInfo);
        // Without short_uid or uid the builder is null and nothing is written; with one, at least
        // one stored row must match.
        if (builder != null && builder.count() > 0) {
            save(userInfo);
        }
    }

    public static void delete(UserInfo userInfo) {
        deleteRows(userInfo);
    }

    private static void deleteRows(UserInfo userInfo) {
        QueryBuilder<UserInfo> builder = matching(userInfo);
        if (builder != null) {
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 与该账号对应的记录：有 short_uid 时按 short_uid，否则按 uid（且 short_uid 为空）
     */
    private static QueryBuilder<UserInfo> matching(UserInfo userInfo) {
        QueryBuilder<UserInfo> builder = getDao().queryBuilder();
        if (userInfo.getShort_uid() != null) {
            return builder.where(Properties.Short_uid.eq(userInfo.getShort_uid()));
        }
        if (userInfo.getUid() != null) {
            // The isNull condition keeps a uid match from removing a row that already has a
            // short_uid. For uid "a" with no short_uid, a stored row with uid "a" and short_uid
            // "s" stays.
            return builder.where(Properties.Uid.eq(userInfo.getUid()), Properties.Short_uid.isNull());
        }
        return null;
    }
}
