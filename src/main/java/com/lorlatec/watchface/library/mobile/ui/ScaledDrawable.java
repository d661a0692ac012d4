package com.lorlatec.watchface.library.mobile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Helper class provides drawables in different size depending on device size.
 */
public class ScaledDrawable {
    private static ScaledDrawable instance;

    private ScreenSize mScreenSize;

    private Drawable mWatch;

    private Resources mResources;
    private String mPackageName;

    public ScaledDrawable(Context context) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();

        DisplayMetrics dm = mResources.getDisplayMetrics();
        mScreenSize = ScreenSize.getScreenSize(dm.widthPixels, dm.heightPixels);
    }

    public static ScaledDrawable getInstance(Context context) {
        if (instance == null) {
            synchronized (ScaledDrawable.class) {
                if (instance == null) {
                    instance = new ScaledDrawable(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Drawable getDrawable(String resourceName) {
        int imageResource = mResources
                .getIdentifier(mScreenSize.getResourcePrefix() + "_" + resourceName, "drawable", mPackageName);
        Drawable output = mResources.getDrawable(imageResource);
        return output;
    }

    public Drawable getIcWatch() {
        if (mWatch == null) {
            mWatch = getDrawable("ic_ad");
        }
        return mWatch;
    }

    private enum ScreenSize {
        SMALL("s"), MEDIUM("m"), LARGE("l"), XLARGE("xl"), XXLARGE("xxl");

        private String resourcePrefix;

        ScreenSize(String resourcePrefix) {
            this.resourcePrefix = resourcePrefix;
        }

        public static ScreenSize getScreenSize(int width, int height) {
            int shorter = Math.min(width, height);
            int longer = Math.max(width, height);
            ScreenSize output;
            if ((shorter < 240) && (longer < 432)) {
                output = SMALL;
            } else if ((shorter < 320) && (longer < 480)) {
                output = MEDIUM;
            } else if ((shorter < 480) && (longer < 854)) {
                output = LARGE;
            } else if ((shorter < 800) && (longer < 1280)) {
                output = XLARGE;
            } else {
                output = XXLARGE;
            }
            return output;
        }

        public String getResourcePrefix() {
            return resourcePrefix;
        }
    }
}
