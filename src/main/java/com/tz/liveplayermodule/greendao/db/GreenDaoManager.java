package com.tz.liveplayermodule.greendao.db;

import android.content.Context;

/**
 * Opens the app's one download database and hands out sessions on it.
 */
public class GreenDaoManager {

    private static GreenDaoManager instance;

    private final Context context;
    private final DaoMaster daoMaster;

    private GreenDaoManager(Context context) {
        this.context = context;
        daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(context, "download.db").getWritableDb());
    }

    /** One manager per application (a test that starts a new application gets a new one). */
    public static synchronized GreenDaoManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GreenDaoManager(app);
        }
        return instance;
    }

    public DaoSession getNewSession() {
        return daoMaster.newSession();
    }
}
