/*
 * Builds a WeatherLayer once a face has been created and drawn, then draws the layer alone onto
 * blank 320x320 bitmaps. drawIcon compares icon pixels for each condition code. drawText collects
 * the strings the canvas drew, one per line, to check the temperature in the chosen unit.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.services.WatchFaceTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The weather icon chosen by condition code and the temperature text in the settings' unit, drawn
 * on the face's own engine. The icon sits in [50, 98) x [86, 134) of the face.
 */
public class WeatherLayerTest extends WatchFaceTestCase {

    private WeatherLayer newLayer() {
        createFace();
        // The face is created and drawn first because the layer's onDraw is given that face's
        // mEngine.
        draw();
        return new WeatherLayer(ScaledDrawable.getInstance(app()), app());
    }

    private Bitmap drawIcon(WeatherLayer layer, String icon) {
        // A temperature of -1 leaves the text out, as noTemperatureDrawsNoText shows, so only the
        // icon is drawn.
        layer.setWeather(-1, icon);
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        layer.onDraw(mEngine, new Canvas(bitmap));
        return bitmap;
    }

    private String drawText(WeatherLayer layer) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        layer.onDraw(mEngine, canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        // ShadowCanvas keeps a text history only in legacy graphics mode, which is why the text
        // tests set LEGACY. Every drawn string is joined in order with newlines, so a number and
        // its unit drawn separately read "21\n°C".
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(i > 0 ? "\n" : "").append(shadow.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    @Test
    public void iconFollowsConditionCode() {
        WeatherLayer layer = newLayer();
        Bitmap clearDay = drawIcon(layer, "01d");
        Bitmap none = drawIcon(layer, null);
        // 01d and 02n must give the same image and 10n a different one in the icon area, while
        // null must leave the bitmap fully blank.
        assertTrue(clearDay.sameAs(drawIcon(layer, "02n")));
        assertFalse(same(clearDay, drawIcon(layer, "10n"), 50, 86, 98, 134));
        assertFalse(same(clearDay, none, 50, 86, 98, 134));
        assertTrue(none.sameAs(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // Tinting turns the icon's centre at (74, 110), the middle of [50, 98) x [86, 134), pure
        // red, while null still draws nothing.
        layer.setWeatherColor(Color.RED);
        assertEquals(Color.RED, drawIcon(layer, "01d").getPixel(74, 110));
        assertTrue(none.sameAs(drawIcon(layer, null)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void temperatureInSettingsUnit() {
        WeatherLayer layer = newLayer();
        layer.setTemperatureFormat(TemperatureFormat.CELSIUS);
        // 294.0 K is 294.0 - 273.15 = 20.85 °C, drawn as 21. In Fahrenheit that is 20.85 * 9 / 5 +
        // 32 = 69.53, drawn as 70. Changing only the format changes the next draw.
        layer.setWeather(294.0, "01d");
        assertEquals("21\n°C", drawText(layer));
        layer.setTemperatureFormat(TemperatureFormat.FAHRENHEIT);
        assertEquals("70\n°F", drawText(layer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void noTemperatureDrawsNoText() {
        WeatherLayer layer = newLayer();
        // No format has been set yet, so even a valid temperature draws no text; with Celsius set,
        // -1 draws none either.
        layer.setWeather(294.0, "01d");
        assertEquals("", drawText(layer));
        layer.setTemperatureFormat(TemperatureFormat.CELSIUS);
        layer.setWeather(-1, "01d");
        assertEquals("", drawText(layer));
    }
}
