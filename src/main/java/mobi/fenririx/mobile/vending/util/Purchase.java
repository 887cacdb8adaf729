/*
 * Reads only productId from the purchase JSON; getString throws JSONException when it is missing,
 * which fails IabHelper's whole inventory query.
 */
package mobi.fenririx.mobile.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, read from its JSON data once that data has passed
 * the signature check.
 */
public class Purchase {
	private final String mSku;

	Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
