/*
 * Application object for the watch side: the constructor records this instance and fetches the
 * shared DataItemStoreContainer, and onCreate opens the preferences and registers a new
 * BaseDataItemStore in that container. getPreferences and getWeatherStore return null until
 * onCreate has run.
 */
package com.lorlatec.watchface.library.model;

import com.lorlatec.watchface.library.BasicAndroidWearApplication;
import com.lorlatec.watchface.library.model.datastores.DataItemStoreContainer;

public class AndroidWearApplication extends BasicAndroidWearApplication {
    static AndroidWearApplication sInstance;

    AndroidWearPreferences mPreferences;
    final DataItemStoreContainer mStoreContainer;
    BaseDataItemStore mWeatherStore;

    public AndroidWearApplication() {
        super();
        mStoreContainer = DataItemStoreContainer.getInstance();
        sInstance = this;
    }

    public static AndroidWearApplication getInstance() {
        return sInstance;
    }

    public AndroidWearPreferences getPreferences() {
        return mPreferences;
    }

    public DataItemStoreContainer getStoreContainer() {
        return mStoreContainer;
    }

    public BaseDataItemStore getWeatherStore() {
        return mWeatherStore;
    }

    @Override
    public boolean isWatch() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance was set to this object in the constructor, so the preferences file is opened
        // through this application's context.
        mPreferences = new AndroidWearPreferences(sInstance);
        mWeatherStore = new BaseDataItemStore(this);
        getStoreContainer().addStore(mWeatherStore);
    }
}
