/*
 * Keeps the values a face sets on its Builder and gives them out only through toString, which
 * CanvasWatchFaceService here just logs. The Wearable support library's WatchFaceStyle also has a
 * getter for each value and is Parcelable, so the system can read the style.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * Stand-in for the Wearable support library's WatchFaceStyle: how the system should draw its own
 * elements (cards, status bar, hotword) over a watch face.
 */
public class WatchFaceStyle {

    /*________________CONSTANTS_______________*/
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    /*_______________FIELDS______________*/
    private final ComponentName mComponent;
    private final int mCardPeekMode;
    private final int mBackgroundVisibility;
    private final boolean mShowSystemUiTime;
    private final int mViewProtection;
    private final int mStatusBarGravity;
    private final int mHotwordIndicatorGravity;

    /*___________________CONSTRUCTORS_______________*/
    private WatchFaceStyle(final Builder builder) {
        mComponent = builder.mComponent;
        mCardPeekMode = builder.mCardPeekMode;
        mBackgroundVisibility = builder.mBackgroundVisibility;
        mShowSystemUiTime = builder.mShowSystemUiTime;
        mViewProtection = builder.mViewProtection;
        mStatusBarGravity = builder.mStatusBarGravity;
        mHotwordIndicatorGravity = builder.mHotwordIndicatorGravity;
    }

    /*_______________PUBLIC METHODS________________*/
    @Override public String toString() {
        return "WatchFaceStyle{component=" + mComponent.flattenToShortString()
                + ", cardPeekMode=" + mCardPeekMode
                + ", backgroundVisibility=" + mBackgroundVisibility
                + ", showSystemUiTime=" + mShowSystemUiTime
                + ", viewProtection=" + mViewProtection
                + ", statusBarGravity=" + mStatusBarGravity
                + ", hotwordIndicatorGravity=" + mHotwordIndicatorGravity + "}";
    }

    public static class Builder {
        private final ComponentName mComponent;
        private int mCardPeekMode = PEEK_MODE_VARIABLE;
        private int mBackgroundVisibility = BACKGROUND_VISIBILITY_INTERRUPTIVE;
        private boolean mShowSystemUiTime;
        private int mViewProtection;
        private int mStatusBarGravity;
        private int mHotwordIndicatorGravity;

        public Builder(final Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }

        public Builder setBackgroundVisibility(final int backgroundVisibility) {
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setCardPeekMode(final int peekMode) {
            mCardPeekMode = peekMode;
            return this;
        }

        public Builder setHotwordIndicatorGravity(final int hotwordIndicatorGravity) {
            mHotwordIndicatorGravity = hotwordIndicatorGravity;
            return this;
        }

        public Builder setShowSystemUiTime(final boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setStatusBarGravity(final int statusBarGravity) {
            mStatusBarGravity = statusBarGravity;
            return this;
        }

        public Builder setViewProtection(final int viewProtection) {
            mViewProtection = viewProtection;
            return this;
        }
    }
}
