/*
 * On each connectivity broadcast, checks for an active connected network and, if there is one,
 * hands off to the weather service; it keeps no state of its own.
 */
package com.lorlatec.watchface.library.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlatec.watchface.library.mobile.weather.WeatherApiService;

/**
 * Receives connectivity changes; once the network is connected, a failed weather fetch is retried.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so the null check must come
        // first; a network still connecting is skipped too.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            WeatherApiService.checkWeatherOnNetwork(context);
        }
    }
}
