/*
 * Known watch models, each with a storage key, a display name and whether its screen is round.
 * getByKey scans the constants in order, compares keys exactly (case included), and returns the
 * default for a null or unmatched key. BaseDataItemStore stores a model as its key and reads it
 * back through this method.
 */
package com.lorlatec.watchface.library.model;

public enum WatchModel {
    ASUS_ZENWATCH ("asus_zenwatch", "Asus ZenWatch", false),
    LG_G_WATCH ("lg_g_watch", "LG G Watch", false),
    /**
     * Only two of the six constants are marked round.
     */
    LG_G_WATCH_R ("lg_g_watch_r", "LG G Watch R", true),
    MOTO_360 ("moto_360", "Moto 360", true),
    SAMSUNG_GEAR_LIVE ("samsung_gear_live", "Samsung Gear Live", false),
    SONY_SMARTWATCH_3 ("sony_smartwatch_3", "Sony Smartwatch 3", false);

    private String mKey;
    private String mReadableName;
    private boolean mIsRound;

    private WatchModel(String key, String readableName, boolean isRound) {
        mKey = key;
        mReadableName = readableName;
        mIsRound = isRound;
    }

    public static WatchModel getByKey(String key, WatchModel defaultValue) {
        if (key != null) {
            WatchModel[] watchModels = WatchModel.values();
            for (int i = 0; i < watchModels.length; i++) {
                if (key.equals(watchModels[i].getKey())) {
                    return watchModels[i];
                }
            }
            return defaultValue;
        }
        return defaultValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getReadableName() {
        return mReadableName;
    }

    public boolean isRound() {
        return mIsRound;
    }
}
