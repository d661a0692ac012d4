/*
 * Checks that the temperature formats convert from Kelvin and that key lookup matches exactly,
 * falling back to the given default or to null.
 */
package com.lorlatec.watchface.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Temperature units: Kelvin conversion and lookup by stored key. */
public class TemperatureFormatTest {

    @Test
    public void convertsKelvin() {
        // 293.15 K is 20 °C, and 20 × 9/5 + 32 gives 68 °F.
        assertEquals(20, TemperatureFormat.CELSIUS.convert(293.15), 1e-9);
        assertEquals(68, TemperatureFormat.FAHRENHEIT.convert(293.15), 1e-9);
    }

    @Test
    public void findsExactKeyElseDefault() {
        assertSame(TemperatureFormat.CELSIUS, TemperatureFormat.getByKey("cels"));
        assertSame(TemperatureFormat.FAHRENHEIT, TemperatureFormat.getByKey("fahr", TemperatureFormat.CELSIUS));
        // Lookup is case sensitive, so Fahr does not match fahr and the default comes back.
        assertSame(TemperatureFormat.CELSIUS, TemperatureFormat.getByKey("Fahr", TemperatureFormat.CELSIUS));
        assertSame(TemperatureFormat.CELSIUS, TemperatureFormat.getByKey(null, TemperatureFormat.CELSIUS));
        assertNull(TemperatureFormat.getByKey("kelv"));
    }
}
