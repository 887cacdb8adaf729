/*
 * Parses a store listing's JSON once, in the constructor. productId is required and throws
 * JSONException if absent, while title, price and description are read with optString, so a
 * missing one does not fail the parse.
 */
package mobi.fenririx.mobile.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's store listing, read from the JSON that the billing service gives for it.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;
	private final String mDescription;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
