package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play services' WearableListenerService: a Service whose onDataChanged and
 * onMessageReceived the app overrides. The in-process data layer reaches the services the app
 * declares for BIND_LISTENER through dispatch(): on the main thread, it creates each one, attaches
 * it to the application context, hands it the event and destroys it again.
 */
public abstract class WearableListenerService extends Service {

    /*_______________TYPES________________*/
    interface Event {
        void deliverTo(WearableListenerService service);
    }

    /*________________CONSTANTS_______________*/
    static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    /*__________STATIC METHODS_____________*/
    static void dispatch(final Context context, final Event event) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Intent intent = new Intent(BIND_LISTENER_INTENT_ACTION)
                        .setPackage(appContext.getPackageName());
                List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
                for (ResolveInfo info : services) {
                    WearableListenerService service;
                    try {
                        service = (WearableListenerService) Class.forName(info.serviceInfo.name, true,
                                WearableListenerService.class.getClassLoader())
                                .getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Unable to instantiate service " + info.serviceInfo.name, e);
                    }
                    service.attachBaseContext(appContext);
                    service.onCreate();
                    event.deliverTo(service);
                    // Each service lives for one event only, unlike a system-run service, which
                    // can stay alive between events.
                    service.onDestroy();
                }
            }
        });
    }

    /*___________________OVERRIDDEN METHODS________________*/
    /**
     * The data layer calls the service directly, so there is no binder to hand out.
     */
    @Override public IBinder onBind(final Intent intent) {
        return null;
    }

    /*_______________PUBLIC METHODS________________*/
    public void onDataChanged(final DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(final MessageEvent messageEvent) {
    }
}
