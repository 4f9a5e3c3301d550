// Stand-in for the Play Store app's billing service on the device. It answers unpaid: nothing is owned
// until the host's own call to pay() says that the store's purchase screen was paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {

	public static final String PACKAGE = "com.android.vending";
	public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	// purchase token -> purchase data, and its signature
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> signatures = new LinkedHashMap<String, String>();

	public PlayStore(Context context) {
		this.context = context;
	}

	// the purchase screen paid for this purchase data (from the buy intent's INAPP_PURCHASE_DATA), signed so
	public void pay(String purchaseData, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseData);
		String token = purchase.getString("purchaseToken");
		owned.put(token, purchase);
		signatures.put(token, signature);
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		for (JSONObject purchase : owned.values()) {
			if (sku.equals(purchase.optString("productId"))) {
				bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return bundle;
			}
		}
		// Unlike the Play Store, whose buy intent opens its purchase screen and returns the data
		// only as the activity result, this buy intent carries INAPP_PURCHASE_DATA itself, with
		// just these four fields.
		Map<String, String> purchase = Map.of("packageName", packageName, "productId", sku,
				"developerPayload", developerPayload, "purchaseToken", UUID.randomUUID().toString());
		Intent buy = new Intent(PURCHASE).setPackage(PACKAGE)
				.putExtra("INAPP_PURCHASE_DATA", new JSONObject(purchase).toString());
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// Every owned purchase comes back in one page, whatever the type or continuation token,
		// and without the INAPP_PURCHASE_ITEM_LIST that the Play Store adds.
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signed = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
			data.add(purchase.getValue().toString());
			signed.add(signatures.get(purchase.getKey()));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signed);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		signatures.remove(purchaseToken);
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
