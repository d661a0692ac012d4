/*
 * Two display units, each with a storage key, a suffix and a convert method that takes a Kelvin
 * value: Celsius subtracts 273.15, and Fahrenheit then scales by 1.8 and adds 32. getByKey returns
 * the constant whose key matches, or the default for a null or unknown key.
 */
package com.lorlatec.watchface.library.model;

public enum TemperatureFormat {
    FAHRENHEIT ("fahr", "°F") {
        @Override
        public double convert(double value) {
            // For 300 K: (300 - 273.15) * 1.8 + 32 = 26.85 * 1.8 + 32 = 80.33 °F.
            return (value - 273.15) * 1.8 + 32;
        }
    }, CELSIUS ("cels", "°C") {
        @Override
        public double convert(double value) {
            return value - 273.15;
        }
    };

    private String key;
    private String suffix;

    private TemperatureFormat(String key, String suffix) {
        this.key = key;
        this.suffix = suffix;
    }

    public abstract double convert(double value);

    public static TemperatureFormat getByKey(String key) {
        return getByKey(key, null);
    }

    public static TemperatureFormat getByKey(String key, TemperatureFormat defaultValue) {
        if (key != null) {
            TemperatureFormat[] formats = TemperatureFormat.values();
            for (int i = 0; i < formats.length; i++) {
                if (key.equals(formats[i].key)) {
                    return formats[i];
                }
            }
        }
        return defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getSuffix() {
        return suffix;
    }
}
