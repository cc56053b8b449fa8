/*
 * Per-session container of ten greenDAO DAOs. The constructor copies each DAO's configuration from
 * the master's map and gives each copy its own identity scope of the requested type. It then
 * creates each DAO bound to this session and registers it against its entity class. The getters
 * hand out those same DAO instances for as long as the session is used.
 */
package com.branoro.msmartsdk.common.content;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity for a database session.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations; each copy carries this session's identity
     * scope.
     */
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig userDeviceDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userFriendDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig deviceTypeNameDaoConfig;
    private final DaoConfig familyDaoConfig;
    private final DaoConfig familyDeviceDaoConfig;
    private final DaoConfig managerDaoConfig;
    private final DaoConfig managerDeviceDaoConfig;

    private final DeviceDao deviceDao;
    private final UserDeviceDao userDeviceDao;
    private final UserDao userDao;
    private final UserFriendDao userFriendDao;
    private final AccountDao accountDao;
    private final DeviceTypeNameDao deviceTypeNameDao;
    private final FamilyDao familyDao;
    private final FamilyDeviceDao familyDeviceDao;
    private final ManagerDao managerDao;
    private final ManagerDeviceDao managerDeviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps the database handle and the entity-to-DAO registry filled below.
        super(db);

        // Cloned so the identity scope set next belongs only to this session. A DAO class not
        // registered in DaoMaster makes get() return null and fail here.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        // The scope type decides whether entities loaded by key are cached and reused within this
        // session.
        deviceDaoConfig.initIdentityScope(type);

        userDeviceDaoConfig = daoConfigMap.get(UserDeviceDao.class).clone();
        userDeviceDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userFriendDaoConfig = daoConfigMap.get(UserFriendDao.class).clone();
        userFriendDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        deviceTypeNameDaoConfig = daoConfigMap.get(DeviceTypeNameDao.class).clone();
        deviceTypeNameDaoConfig.initIdentityScope(type);

        familyDaoConfig = daoConfigMap.get(FamilyDao.class).clone();
        familyDaoConfig.initIdentityScope(type);

        familyDeviceDaoConfig = daoConfigMap.get(FamilyDeviceDao.class).clone();
        familyDeviceDaoConfig.initIdentityScope(type);

        managerDaoConfig = daoConfigMap.get(ManagerDao.class).clone();
        managerDaoConfig.initIdentityScope(type);

        managerDeviceDaoConfig = daoConfigMap.get(ManagerDeviceDao.class).clone();
        managerDeviceDaoConfig.initIdentityScope(type);

        // Each DAO is bound to this session and its cloned configuration, so entity caches are not
        // shared between sessions.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        userDeviceDao = new UserDeviceDao(userDeviceDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userFriendDao = new UserFriendDao(userFriendDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        deviceTypeNameDao = new DeviceTypeNameDao(deviceTypeNameDaoConfig, this);
        familyDao = new FamilyDao(familyDaoConfig, this);
        familyDeviceDao = new FamilyDeviceDao(familyDeviceDaoConfig, this);
        managerDao = new ManagerDao(managerDaoConfig, this);
        managerDeviceDao = new ManagerDeviceDao(managerDeviceDaoConfig, this);

        // Registering by entity class lets the session's generic calls, such as insert or load for
        // an entity type, find the matching DAO.
        registerDao(Device.class, deviceDao);
        registerDao(UserDevice.class, userDeviceDao);
        registerDao(User.class, userDao);
        registerDao(UserFriend.class, userFriendDao);
        registerDao(Account.class, accountDao);
        registerDao(DeviceTypeName.class, deviceTypeNameDao);
        registerDao(Family.class, familyDao);
        registerDao(FamilyDevice.class, familyDeviceDao);
        registerDao(Manager.class, managerDao);
        registerDao(ManagerDevice.class, managerDeviceDao);
    }

    /**
     * Returns the same instance on every call, with no lookup.
     */
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public UserDeviceDao getUserDeviceDao() {
        return userDeviceDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserFriendDao getUserFriendDao() {
        return userFriendDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public DeviceTypeNameDao getDeviceTypeNameDao() {
        return deviceTypeNameDao;
    }

    public FamilyDao getFamilyDao() {
        return familyDao;
    }

    public FamilyDeviceDao getFamilyDeviceDao() {
        return familyDeviceDao;
    }

    public ManagerDao getManagerDao() {
        return managerDao;
    }

    public ManagerDeviceDao getManagerDeviceDao() {
        return managerDeviceDao;
    }
}
