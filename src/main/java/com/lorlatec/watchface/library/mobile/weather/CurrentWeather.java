package com.lorlatec.watchface.library.mobile.weather;

import java.util.List;

/**
 * Current weather answer of the weather API, read by Gson. Temperatures are Kelvin.
 */
public class CurrentWeather {
    /**
     * Gson matches these names to the JSON keys. A missing key leaves the field null, and temp
     * stays 0.
     */
    private Main main;
    private List<Weather> weather;
    private String name;

    public Main getMain() {
        return main;
    }

    /**
     * May be null or empty, so callers that read the first entry must check first.
     */
    public List<Weather> getWeather() {
        return weather;
    }

    /**
     * City name.
     */
    public String getName() {
        return name;
    }

    public static class Main {
        private double temp;

        public double getTemp() {
            return temp;
        }
    }

    public static class Weather {
        private String main;
        private String icon;

        /**
         * Condition group, e.g. "Rain".
         */
        public String getMain() {
            return main;
        }

        public String getIcon() {
            return icon;
        }
    }
}
