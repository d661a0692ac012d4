/*
 * Retrofit endpoint for current weather by latitude and longitude, offered as a blocking call and
 * as a callback call.
 */
package com.lorlatec.watchface.library.mobile.weather;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherApiMethods
{

    @GET ("/data/2.5/weather")
    CurrentWeather getWeather(@Query("lat") double lat, @Query("lon") double lon);

    @GET ("/data/2.5/weather")
    void getWeather(@Query("lat") double lat, @Query("lon") double lon, Callback<CurrentWeather> cb);

}
