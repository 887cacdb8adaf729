/*
 * Stand-in for the device store app's in-app billing service (version 3 of its API), which can't
 * be had here. The app gets it from connect() instead of binding to the store app, and it answers
 * in the service's own form: Bundles with a RESPONSE_CODE and JSON strings.
 * - It lists the decorations catalog's paid packs as the app knows them (its database), under the
 *   pack id as SKU: the pack's title, a description of what the pack holds, and the stand-in's one
 *   price (there is no store console where prices are set). A SKU that is no paid pack has no
 *   details.
 * - No payment can be made: every buy ends unpaid, answered as cancelled, and records nothing.
 * - Only recordPurchase, which a test calls, records a purchase, which getPurchases then returns.
 *   The records are kept in the app's SharedPreferences. No store key exists: a purchase carries
 *   the signature of the key the test hands in, and the app accepts it only where its own public key
 *   matches; the app has none, so a recorded purchase stays unpaid for it.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;

public final class IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final String TYPE_INAPP = "inapp";
    public static final String PRICE = "$0.99";
    private static final String PREFERENCES_NAME = "billing_stand_in";
    private static final String PURCHASES_KEY = "purchases";

    private final Context context;

    private IInAppBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IInAppBillingService connect(Context context) {
        return new IInAppBillingService(context);
    }

    /**
     * Records a purchase of the SKU as the store would after a payment, signed with the given key.
     * For tests only.
     */
    public static void recordPurchase(Context context, String sku, PrivateKey key) throws GeneralSecurityException, JSONException {
        String data = connect(context).purchaseData(sku);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        Set<String> purchases = new HashSet<String>(purchases(context));
        purchases.add(data + "\n" + Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        preferences(context).edit().putStringSet(PURCHASES_KEY, purchases).commit();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The store's details also carry price fields such as price_amount_micros and
     * price_currency_code. Here each entry holds only productId, type, title, the one price and
     * description, and the type argument is not checked.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws JSONException {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
        Decorations decorations = new Decorations(CommonApp.Util.getCommonApp(context).getDb());
        for (Group pack : decorations.getPayedPacks()) {
            String sku = Long.toString(pack.id);
            if (skus != null && skus.contains(sku)) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", TYPE_INAPP);
                json.put("title", pack.title);
                json.put("price", PRICE);
                json.put("description", pack.title + ": " + decorations.getPackDecorations(pack).size() + " decorations");
                details.add(json.toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(DETAILS_LIST, details);
        return bundle;
    }

    /**
     * No payment can be made here, so the buy ends at once as cancelled, with no buy intent.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return bundle;
    }

    /**
     * The store also returns INAPP_PURCHASE_ITEM_LIST with the SKUs and can page with a
     * continuation token. Here that list is left out and every recorded purchase comes back in one
     * page.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws JSONException {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String purchase : purchases(context)) {
            String[] dataAndSignature = purchase.split("\n");
            data.add(dataAndSignature[0]);
            signatures.add(dataAndSignature[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * The store's purchase JSON also has orderId, purchaseTime, purchaseToken and
     * developerPayload. Here there are only these three fields, with purchaseState 0, the
     * purchased state.
     */
    private String purchaseData(String sku) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packageName", context.getPackageName());
        json.put("productId", sku);
        json.put("purchaseState", 0);
        return json.toString();
    }

    private static Set<String> purchases(Context context) {
        return preferences(context).getStringSet(PURCHASES_KEY, new HashSet<String>());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
