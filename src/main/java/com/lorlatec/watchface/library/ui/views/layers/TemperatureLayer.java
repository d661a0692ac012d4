/*
 * Shows a temperature as a minus sign plus hundreds, tens and units digit images. Each is a
 * DrawableLayer in the compound layer wrapped by this widget. The constructor resolves the image
 * resource IDs by name. Setting the temperature or the format re-runs updateTemperature. That
 * method converts the value through the format, truncates it to an int and splits its absolute
 * value into digits, or clears every slot when there is no usable reading. The digit slots, digit
 * fields and getDigitDrawable are protected, so a subclass can reuse them for other numbers.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

public class TemperatureLayer extends WidgetLayer {

    protected DrawableLayer mHundredsDigitLayer;
    protected DrawableLayer mTensDigitLayer;
    protected DrawableLayer mSingleDigitLayer;
    protected DrawableLayer minusSignLayer;

    private double mTemperature;
    private TemperatureFormat mFormat;

    protected int mHundredsDigit;
    protected int mTensDigit;
    protected int mSingleDigit;

    /**
     * Position in the array equals the digit value; index 10 is the minus sign image.
     */
    protected String[] resNames = {
            "small_num_round_0",
            "small_num_round_1",
            "small_num_round_2",
            "small_num_round_3",
            "small_num_round_4",
            "small_num_round_5",
            "small_num_round_6",
            "small_num_round_7",
            "small_num_round_8",
            "small_num_round_9",
            "minus_round"
    };

    /**
     * Declared after resNames so its initializer can read that array's length; filled by
     * initSmallNumIcons.
     */
    protected int resIds[] = new int[resNames.length];

    public TemperatureLayer(Context ctx, ScaledDrawable scaler, int backgroundResId) {
        super(ctx, scaler, backgroundResId);

        minusSignLayer = new DrawableLayer(scaler);
        minusSignLayer.setPositionX(67f/160);
        mCompoundLayer.addLayer(minusSignLayer);

        mHundredsDigitLayer = new DrawableLayer(scaler);
        mHundredsDigitLayer.setPositionX(147f/320);
        mCompoundLayer.addLayer(mHundredsDigitLayer);

        mTensDigitLayer = new DrawableLayer(scaler);
        mCompoundLayer.addLayer(mTensDigitLayer);

        mSingleDigitLayer = new DrawableLayer(scaler);
        mSingleDigitLayer.setPositionX(173f/320);
        mCompoundLayer.addLayer(mSingleDigitLayer);
        // All four slots are added before the compound layer is wrapped, so every one is drawn as
        // part of this widget.
        setWrappedLayer(mCompoundLayer);

        // Initialize small number icons
        initSmallNumIcons();
    }

    private void initSmallNumIcons() {
        final int length = resNames.length;
        Resources resources = mContext.getResources();
        for (int i = 0; i < length; ++i) {
            // getIdentifier returns 0 when no drawable has that name, so a missing image leaves a
            // 0 ID here.
            resIds[i] = resources.getIdentifier(resNames[i], "drawable", mContext.getPackageName());
        }
    }

    // 更新温度
    private void updateTemperature() {
        // The raw value must exceed 0.1 and a format must be set; otherwise all slots are cleared.
        // The check runs before conversion, so a stored value of 0 or below shows nothing.
        if (mTemperature > 0.1f && mFormat != null) {
            // The cast truncates toward zero, so -3.7 after conversion becomes -3.
            int temp = (int) mFormat.convert(mTemperature);
            minusSignLayer.setDrawable(temp < 0 ? getDigitDrawable(mScaledDrawable, 10) : null);
            if (temp < 0) {
                // Digits are taken from the absolute value; the sign is shown only by the minus
                // slot.
                temp *= -1;
            }

            // Example: 105 gives 1, 0, 5, and 23 gives 0, 2, 3. The hundreds slot shows a zero
            // image instead of being hidden.
            mHundredsDigit = temp / 100;
            mTensDigit = (temp - mHundredsDigit*100) / 10;
            mSingleDigit = temp - mHundredsDigit*100 - mTensDigit*10;

            mHundredsDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mHundredsDigit));
            mTensDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mTensDigit));
            mSingleDigitLayer.setDrawable(getDigitDrawable(mScaledDrawable, mSingleDigit));
        } else {
            minusSignLayer.setDrawable(null);
            mHundredsDigitLayer.setDrawable(null);
            mTensDigitLayer.setDrawable(null);
            mSingleDigitLayer.setDrawable(null);
        }
    }

    public void setTemperatureFormat(TemperatureFormat format) {
        mFormat = format;
        // Either setter may come first; digits appear only once both a format and a reading above
        // 0.1 are present.
        updateTemperature();
    }

    public void setTemperature(double temperature) {
        mTemperature = temperature;
        updateTemperature();
    }

    public void setNumColor(int numColor) {
        // Recolours only the three digits and leaves the minus sign, and only while digits are
        // shown. A later updateTemperature call replaces these with uncoloured drawables.
        if (mSingleDigitLayer.getActiveDrawable() != null) {
            mHundredsDigitLayer.setDrawable(getColorDigitDrawable(mScaledDrawable, mHundredsDigit, numColor));
            mTensDigitLayer.setDrawable(getColorDigitDrawable(mScaledDrawable, mTensDigit, numColor));
            mSingleDigitLayer.setDrawable(getColorDigitDrawable(mScaledDrawable, mSingleDigit, numColor));
        }
    }

    protected Drawable getDigitDrawable(ScaledDrawable scaler, int idx) {
        // idx must be 0..10 to stay within resIds; 10 selects the minus image.
        return scaler.getScaledDrawable(resIds[idx]);
    }

    private Drawable getColorDigitDrawable(ScaledDrawable scaler, int idx, int color) {
        // Same lookup as getDigitDrawable, but the scaler also tints the image with the given
        // colour.
        return scaler.getScaledDrawableWithColor(resIds[idx], color);
    }
}
