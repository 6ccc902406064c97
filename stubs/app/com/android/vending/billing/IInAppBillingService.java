/*
 * Stand-in for the store's in-app billing service (com.android.vending.billing.IInAppBillingService,
 * the interface an app binds to with "com.android.vending.billing.InAppBillingService.BIND").
 * Written from this app's calls. It always answers unpaid:
 * - getPurchases: RESPONSE_CODE 0 and empty INAPP_PURCHASE_ITEM_LIST / INAPP_PURCHASE_DATA_LIST,
 *   unless a test itself called Stub.markOwned(sku), the only way to own an item
 *   (Stub.clearOwned() forgets them again; the state lives for the whole process).
 * - getBuyIntent: RESPONSE_CODE 0 and a BUY_INTENT PendingIntent for the implicit action
 *   "com.android.vending.billing.PURCHASE", which nothing on the phone handles: the purchase comes
 *   back unpaid, i.e. RESULT_CANCELED with a result Intent that holds no INAPP_PURCHASE_DATA.
 *   Under Robolectric startIntentSenderForResult only records the request; the test delivers
 *   that result itself.
 * Robolectric answers a bind to an unknown service with onServiceConnected(null, null), so
 * Stub.asInterface hands out the one shared stand-in for any binder, null included.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public interface IInAppBillingService {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	class Stub implements IInAppBillingService {

		private static final Stub store = new Stub();

		private final Set<String> owned = new LinkedHashSet<>();

		private Stub() {
		}

		/**
		 * An AIDL-generated Stub gives null for a null binder. This gives the shared store for any
		 * binder.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return store;
		}

		public static void markOwned(String sku) {
			synchronized (store) {
				store.owned.add(sku);
			}
		}

		public static void clearOwned() {
			synchronized (store) {
				store.owned.clear();
			}
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> skus = new ArrayList<>();
			ArrayList<String> data = new ArrayList<>();
			if ("inapp".equals(type)) {
				for (String sku : owned) {
					skus.add(sku);
					data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
							+ "\",\"purchaseState\":0}");
				}
			}
			// No INAPP_DATA_SIGNATURE_LIST is put in, unlike the real service, which signs each
			// purchase's data.
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Context context = ActivityThread.currentApplication();
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE");
			purchase.putExtra("packageName", packageName);
			purchase.putExtra("sku", sku);
			purchase.putExtra("type", type);
			purchase.putExtra("developerPayload", developerPayload);
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}
}
