/*
 * Checks two widget layers that get a colour while they hold no value and must keep their
 * drawables empty: temperature digits that were never set, and a weather icon that was shown,
 * tinted and then cleared with null.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

import org.junit.Test;

/** A colour set on a widget showing no value leaves it empty. */
public class WidgetLayersTest extends AppTestCase {

    @Test
    public void numberColourWithNoTemperatureShowsNoDigits() {
        // The test never sets a temperature, so after the colour change each of the three digit
        // layers must still have no active drawable.
        TemperatureLayer layer = new TemperatureLayer(app(), ScaledDrawable.getInstance(app()), -1);
        layer.setNumColor(Color.RED);
        assertNull(layer.mHundredsDigitLayer.getActiveDrawable());
        assertNull(layer.mTensDigitLayer.getActiveDrawable());
        assertNull(layer.mSingleDigitLayer.getActiveDrawable());
    }

    @Test
    public void tintedIconIsClearedByNoWeather() {
        Weather2Layer layer = new Weather2Layer(app(), ScaledDrawable.getInstance(app()), -1);
        // Order matters: an icon is shown and tinted first, so the null weather has to clear a
        // drawable that exists rather than leave one that was never made.
        layer.setWeather("01d");
        layer.setWeatherColor(Color.RED);
        layer.setWeather(null);
        assertNull(layer.getContentLayer().getActiveDrawable());
    }
}
