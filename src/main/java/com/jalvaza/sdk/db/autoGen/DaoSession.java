/*
 * Builds one greenDAO session over a database. It copies the shared DAO configurations and gives
 * each copy an identity scope of the requested type. It then creates the message, user and gift
 * DAOs on those copies and registers each one under its entity class. Callers reach the DAOs
 * through the getters or through the base session's entity-based methods.
 */
package com.jalvaza.sdk.db.autoGen;

import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig leWanMessageDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig giftItemDataDaoConfig;

    private final LeWanMessageDao leWanMessageDao;
    private final UserInfoDao userInfoDao;
    private final GiftItemDataDao giftItemDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so that this session's identity scope, its cache of loaded
        // entities, is not shared with other sessions built from the same map. The map must hold
        // an entry for every DAO class used here, or get returns null and the clone call throws.
        leWanMessageDaoConfig = daoConfigMap.get(LeWanMessageDao.class).clone();
        leWanMessageDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        giftItemDataDaoConfig = daoConfigMap.get(GiftItemDataDao.class).clone();
        giftItemDataDaoConfig.initIdentityScope(type);

        leWanMessageDao = new LeWanMessageDao(leWanMessageDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        giftItemDataDao = new GiftItemDataDao(giftItemDataDaoConfig, this);

        // Registering by entity class lets the base session send calls such as insert or load of a
        // UserInfo to the matching DAO.
        registerDao(LeWanMessage.class, leWanMessageDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(GiftItemData.class, giftItemDataDao);
    }
    
    /**
     * Empties the cached entities of all three DAOs, so later queries build objects from database
     * rows again instead of returning earlier instances.
     */
    public void clearIdentityScopes() {
        leWanMessageDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        giftItemDataDaoConfig.clearIdentityScope();
    }

    public LeWanMessageDao getLeWanMessageDao() {
        return leWanMessageDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public GiftItemDataDao getGiftItemDataDao() {
        return giftItemDataDao;
    }

}
