package com.velvovel.lssypt;

import com.velvovel.base.util.DBManager;

import java.io.File;

/**
 * The Application of Robolectric runs (Robolectric takes Test + the manifest's Application class): the app
 * keeps its SQLite file in DBManager.DB_PATH (/data/data/com.velvovel.lssypt), whose parent folders a device
 * has and this host may lack, so they are made before the app copies its template database there.
 */
public class TestAppJcxy extends AppJcxy {
    @Override
    public void onCreate() {
        new File(DBManager.DB_PATH).mkdirs();
        super.onCreate();
    }
}
