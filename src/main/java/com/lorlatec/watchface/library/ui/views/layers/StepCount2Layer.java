/*
 * Shows a step count as up to six digit images. It extends the temperature layer's three digit
 * slots with hundred-thousands, ten-thousands and thousands slots added to the shared compound
 * layer. The constructor loads the last stored count from the default SharedPreferences (0 if
 * none) and renders it. setStepCount splits the count into decimal digits. The top three slots
 * stay empty below their thresholds, but the lower three are always filled, so 42 renders as 0, 4,
 * 2.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.pedometer.StepCountReceiver;

import java.util.Locale;

public class StepCount2Layer extends TemperatureLayer {

    protected DrawableLayer mHunThousandsDigitLayer; // 十万位
    protected DrawableLayer mTenThousandsDigitLayer; // 万位
    protected DrawableLayer mThousandsDigitLayer; // 千位

    private int mStepCount;
    protected int mHunThousandsDigit;
    protected int mTenThousandsDigit;
    protected int mThousandsDigit;

    public StepCount2Layer(Context context, ScaledDrawable scaler, int backgroundResId) {
        super(context, scaler, backgroundResId);

        mHunThousandsDigitLayer = new DrawableLayer(scaler);
        mHunThousandsDigitLayer.setPositionX(27f/80);
        // Each slot joins the compound layer that the parent wraps, so it is drawn with the other
        // digit layers.
        mCompoundLayer.addLayer(mHunThousandsDigitLayer);

        mTenThousandsDigitLayer = new DrawableLayer(scaler);
        mTenThousandsDigitLayer.setPositionX(121f/320);
        mCompoundLayer.addLayer(mTenThousandsDigitLayer);

        mThousandsDigitLayer = new DrawableLayer(scaler);
        mThousandsDigitLayer.setPositionX(67f/160);
        mCompoundLayer.addLayer(mThousandsDigitLayer);

        //initialize to last step count
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The parent constructor has already resolved the digit resource IDs, so setStepCount can
        // fetch drawables here.
        int stepCount = prefs.getInt(StepCountReceiver.KEY_PREV, 0);
        setStepCount(stepCount);
    }

    // 更新步数位数
    private void updateStepCountDigit() {

        // Each digit subtracts the higher places and divides by its own place. Example: 123456
        // gives 1, 2, 3, 4, 5, 6.
        mHunThousandsDigit = mStepCount / 100000;
        mTenThousandsDigit = (mStepCount - mHunThousandsDigit*100000) / 10000;
        mThousandsDigit = (mStepCount - mHunThousandsDigit*100000 - mTenThousandsDigit*10000) / 1000;
        mHundredsDigit = (mStepCount - mHunThousandsDigit*100000 - mTenThousandsDigit*10000 - mThousandsDigit*1000) / 100;
        mTensDigit = (mStepCount - mHunThousandsDigit*100000 - mTenThousandsDigit*10000 - mThousandsDigit*1000 - mHundredsDigit*100) / 10;
        mSingleDigit = mStepCount - mHunThousandsDigit*100000 - mTenThousandsDigit*10000 - mThousandsDigit*1000 - mHundredsDigit*100 - mTensDigit*10;

        // A null drawable leaves the slot empty, so leading zeros above the hundreds place are
        // hidden; 9999 leaves the first two slots blank.
        mHunThousandsDigitLayer.setDrawable(mStepCount >= 100000 ? getDigitDrawable(mScaledDrawable, mHunThousandsDigit) : null);
        mTenThousandsDigitLayer.setDrawable(mStepCount >= 10000 ? getDigitDrawable(mScaledDrawable, mTenThousandsDigit) : null);
        mThousandsDigitLayer.setDrawable(mStepCount >= 1000 ? getDigitDrawable(mScaledDrawable, mThousandsDigit) : null);

        // The lower three places are set unconditionally, so a count of 5 shows 0, 0, 5.
        mHundredsDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mHundredsDigit));
        mTensDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mTensDigit));
        mSingleDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mSingleDigit));
    }

    // 设置步数
    public void setStepCount(int stepCount) {
        Log.d(getClass().getSimpleName(), String.format(Locale.US, "%d ped", stepCount));

        mStepCount = stepCount;

        // Reuses the digit fields from the parent, replacing any temperature digits last stored
        // there.
        updateStepCountDigit();
    }
}
