package com.lorlatec.watchface.library.mobile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.lorlatec.watchface.library.ui.ScalingUtilities;

/**
 * Helper class provides drawables in different size depending on device size.
 */
public class ScaledDrawable {
    private static ScaledDrawable instance;

    private ScreenSize mScreenSize;

    private Drawable mWatch;

    private Resources mResources;
    private String mPackageName;
    private float mScale;

    public ScaledDrawable(Context context) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();

        DisplayMetrics dm = mResources.getDisplayMetrics();
        mScreenSize = ScreenSize.getScreenSize(dm.widthPixels, dm.heightPixels);
        // Drawables are made for a 320 px screen, so a 400 px screen gives 1.25.
        mScale = Math.min(dm.widthPixels, dm.heightPixels) / 320f;
    }

    public static ScaledDrawable getInstance(Context context) {
        if (instance == null) {
            synchronized (ScaledDrawable.class) {
                if (instance == null) {
                    // The application context keeps the shared instance from holding on to an
                    // activity.
                    instance = new ScaledDrawable(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Looks up the size-prefixed name, e.g. "m_ic_ad" on a MEDIUM screen. An unknown name gives id
     * 0, which getDrawable rejects with Resources.NotFoundException.
     */
    public Drawable getDrawable(String resourceName) {
        int imageResource = mResources
                .getIdentifier(mScreenSize.getResourcePrefix() + "_" + resourceName, "drawable", mPackageName);
        return mResources.getDrawable(imageResource);
    }

    public float getScale() {
        return mScale;
    }

    /**
     * The drawable at its intrinsic size times the scale, as a new bitmap drawable.
     */
    public Drawable getScaledDrawable(int resId) {
        Bitmap bitmap = ScalingUtilities.drawableToBitmap(mResources.getDrawable(resId), mScale);
        // Without a density the bitmap keeps its pixel size as the intrinsic size.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(mResources, bitmap);
    }

    /**
     * The scaled drawable painted in the colour where it is drawn; a colour of 0 (transparent)
     * leaves it as it is.
     */
    public Drawable getScaledDrawableWithColor(int resId, int color) {
        Drawable drawable = getScaledDrawable(resId);
        // SRC_ATOP keeps the drawable's alpha, so only its visible shape takes the colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public Drawable getIcWatch() {
        // Loaded once. Every caller gets the same Drawable, so bounds or filters set on it are
        // shared.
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

        /**
         * Orientation does not matter, and both sides must be under a bound. 320x480 is LARGE
         * because 320 is not under 320; 480x800 is XLARGE.
         */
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
