package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the in-app billing v3 AIDL interface (IInAppBillingService) with the calls the app
 * makes. Stub.asInterface answers the binder itself when it is a local billing service, such as
 * the BillingStandIn that the start and the tests hand to bindService.
 */
public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only binders of this process can be reached here; any other gives null.
         */
        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Generated AIDL code wraps a remote binder in a proxy rather than giving null.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override public IBinder asBinder() {
            return this;
        }
    }
}
