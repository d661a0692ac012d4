package com.lorlatec.watchface.library.ui.views.layers;

import static org.junit.Assert.assertEquals;

import com.lorlatec.watchface.AppTestCase;

import org.junit.Test;

/**
 * A battery level outside 0..1 (a level above its scale, or below zero) is held to the bar's ends.
 */
public class RectangleProgressLayerTest extends AppTestCase {

    @Test
    public void progressOutsideZeroToOneIsClamped() {
        RectangleProgressLayer layer = new RectangleProgressLayer();
        // 1.7 is above the bar's top end, so it reads back as exactly 1; -0.3 reads back as 0.
        layer.setProgress(1.7f);
        assertEquals(1f, layer.getProgress(), 0f);
        layer.setProgress(-0.3f);
        assertEquals(0f, layer.getProgress(), 0f);
    }
}
