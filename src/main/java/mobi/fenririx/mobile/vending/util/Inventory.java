/*
 * Collects Purchase and SkuDetails objects keyed by SKU as IabHelper's query adds them, a later
 * entry for the same SKU replacing the earlier one. save writes the set of owned SKUs to a private
 * SharedPreferences file. The static has reads that set, and was tells whether it has ever been
 * written, so callers can tell "no saved inventory" apart from an empty one.
 */
package mobi.fenririx.mobile.vending.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the billing service reported: the owned purchases and the listings of the SKUs asked about.
 * save() keeps the owned SKUs on the device, where has() finds them without asking the billing
 * service.
 */
public class Inventory {
	private static final String PREFERENCES_NAME = "inventory";
	private static final String PURCHASED_KEY = "purchased";

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/**
	 * True when the SKU was owned in the inventory last saved on this device.
	 */
	public static boolean has(Context context, String sku) {
		// Before any save the default empty set is used, so every SKU reads as not owned.
		return preferences(context).getStringSet(PURCHASED_KEY, new HashSet<String>()).contains(sku);
	}

	/**
	 * True when an inventory has been saved on this device before.
	 */
	public boolean was(Context context) {
		return preferences(context).contains(PURCHASED_KEY);
	}

	/**
	 * Replaces the saved owned SKUs with this inventory's.
	 */
	public void save(Context context) {
		// Copied, so the stored set does not share the map's live key view.
		Set<String> skus = new HashSet<String>(mPurchaseMap.keySet());
		preferences(context).edit().putStringSet(PURCHASED_KEY, skus).commit();
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasAnyPurchase() {
		return !mPurchaseMap.isEmpty();
	}

	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
