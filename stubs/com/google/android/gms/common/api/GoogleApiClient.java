package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' GoogleApiClient. Every client of the application reaches the
 * same in-process data layer, so connecting cannot fail: connect() reports onConnected to the
 * callbacks on the main thread.
 */
public class GoogleApiClient {

    /*_______________TYPES________________*/
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(final Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * Every API is served to every client here, so there is nothing to record.
         */
        public Builder addApi(final Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(final ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * Connections never fail here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    /*_______________FIELDS______________*/
    private final Context mContext;
    private final ArrayList<ConnectionCallbacks> mCallbacks;
    private final Handler mMainThreadHandler;

    private boolean mConnecting;
    private boolean mConnected;

    /*___________________CONSTRUCTORS_______________*/
    private GoogleApiClient(final Context context, final ArrayList<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = new ArrayList<>(callbacks);
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /*_______________PUBLIC METHODS________________*/
    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mMainThreadHandler.post(new Runnable() {
            @Override public void run() {
                // A disconnect() before this ran cancels the connection.
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : mCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    /**
     * The application context; the data layer keeps one store per application.
     */
    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
