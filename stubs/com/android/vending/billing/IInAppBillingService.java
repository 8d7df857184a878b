/*
 * Stand-in for Google Play's in-app billing service interface
 * (com.android.vending.billing.IInAppBillingService, version 3): the three calls the app makes,
 * and Stub.asInterface to turn a bound binder into the interface. Nothing here answers a bind by
 * itself; StandInBillingService is the one implementation, which a test hands in.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder, or null when there is none: a null binder, or one from
         * another process (no proxy is made here).
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A binder from another process gives null here; AIDL-generated code wraps it in a
            // proxy.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
