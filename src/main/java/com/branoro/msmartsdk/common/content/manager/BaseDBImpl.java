package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.DaoSession;
import com.branoro.msmartsdk.common.content.DeviceDao;
import com.branoro.msmartsdk.common.content.UserDeviceDao;

/**
 * Base of the table implementations: reaches the DAOs of the shared session and the other tables.
 */
public class BaseDBImpl {

    protected DaoSession getDaoSession() {
        return DBManager.getInstance().getDaoSession();
    }

    protected UserDeviceDao getUserDeviceDao() {
        return getDaoSession().getUserDeviceDao();
    }

    protected DeviceDao getDeviceDao() {
        return getDaoSession().getDeviceDao();
    }

    protected IDeviceDB getDeviceDB() {
        return DBManager.getInstance().getDeviceDB();
    }

    protected IUserDB getUserDB() {
        return DBManager.getInstance().getUserDB();
    }
}
