/*
 * Wraps IInAppBillingService calls for in-app items. startSetup must succeed before
 * queryInventoryAsync, which throws otherwise, while launchPurchaseFlow reports an error result
 * instead. The inventory query runs in an AsyncTask: it reads the owned purchases, keeps only
 * those whose data passes the RSA signature check with the public key, and optionally adds
 * listings for the SKUs asked about. dispose clears the service and the setup flag, so later calls
 * behave as they did before setup.
 */
package mobi.fenririx.mobile.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.AsyncTask;

/**
 * Talks to the store's in-app billing service (version 3) for one screen: setup, the inventory
 * query and the purchase flow. Listeners are called on the main thread. Purchases are checked
 * against the public key given; without one, no purchase passes.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = IInAppBillingService.RESULT_OK;
	/**
	 * Used for failures that come without a billing response code; IabResult counts it as a
	 * failure because it differs from BILLING_RESPONSE_RESULT_OK.
	 */
	public static final int IABHELPER_ERROR = -1000;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * True once startSetup has connected to a billing service that supports in-app items.
	 */
	public boolean mSetupDone;

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private boolean mDebugLog;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept, so the helper does not hold on to the screen's
		// Activity.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Connects to the billing service. The listener is called later, on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Posted to the main looper, so even a call from the main thread returns before the
		// listener runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IInAppBillingService service = IInAppBillingService.connect(mContext);
				int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				// On this path mService stays null and mSetupDone false, so later queries throw
				// and purchases report that billing is not set up.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "Billing is not available"));
					return;
				}
				mService = service;
				mSetupDone = true;
				logDebug("Billing set up");
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
		mService = null;
	}

	/**
	 * Reads the purchases and, when querySkuDetails is set, the details of the given SKUs in the
	 * background. The listener gets the inventory on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The service is read once here, so the background work keeps using it even if dispose
		// runs meanwhile.
		final IInAppBillingService service = mService;
		if (service == null) {
			throw new IllegalStateException("IabHelper is not set up");
		}
		new AsyncTask<Inventory>() {
			@Override
			protected Inventory doTask() throws Exception {
				Inventory inventory = new Inventory();
				String packageName = mContext.getPackageName();
				Bundle purchases = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
				// Any non-OK response code aborts the whole query as an IabException, whose code
				// onFinish passes on.
				checkResponse(purchases);
				ArrayList<String> data = purchases.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = purchases.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
				// The data and signature lists are paired by index: signature i belongs to
				// purchase i.
				for (int i = 0; i < data.size(); i++) {
					if (verify(data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(data.get(i)));
					} else {
						Log.w("Purchase failed verification, left out: " + data.get(i));
					}
				}
				// SKU details are fetched only when requested and given a non-empty list;
				// otherwise the inventory holds purchases only.
				if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
					Bundle query = new Bundle();
					query.putStringArrayList(IInAppBillingService.ITEM_ID_LIST, new ArrayList<String>(moreSkus));
					Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
					checkResponse(details);
					for (String json : details.getStringArrayList(IInAppBillingService.DETAILS_LIST)) {
						inventory.addSkuDetails(new SkuDetails(json));
					}
				}
				return inventory;
			}

			@Override
			protected void onFinish(Inventory inventory, Throwable error) {
				if (error != null) {
					Log.e("Inventory query failed: " + error);
					// Example: getPurchases answering with code 5 gives a result with response 5,
					// while a JSON or other exception gives IABHELPER_ERROR.
					int response = error instanceof IabException ? ((IabException) error).response : IABHELPER_ERROR;
					// A failed query passes a null inventory, so listeners must check the result
					// first.
					listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory"), null);
				} else {
					logDebug("Inventory refreshed");
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), inventory);
				}
			}
		}.execute();
	}

	/**
	 * Asks the billing service to buy the SKU. The listener is called with the result; the billing
	 * service here takes no payment and opens no store screen, so the purchase ends unpaid at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Billing is not set up"), null);
			return;
		}
		Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
		int response = buyIntent.getInt(IInAppBillingService.RESPONSE_CODE);
		logDebug("Buy " + sku + ": response " + response);
		// Even an OK response becomes IABHELPER_ERROR, so isSuccess is never true here and the
		// Purchase passed is always null.
		listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_ERROR : response, "Purchase of " + sku + " ended unpaid"), null);
	}

	/**
	 * No store screen is ever started for a result (see launchPurchaseFlow), so no result is the
	 * helper's, and the caller handles them all.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private boolean verify(String data, String signature) {
		if (mSignatureBase64 == null) {
			Log.w("No public key: purchases can't be verified");
			return false;
		}
		try {
			// The key is Base64 of an X.509 RSA public key, and the check is SHA1withRSA over the
			// UTF-8 bytes of the purchase JSON exactly as received.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("Signature check failed", e);
			return false;
		}
	}

	private static void checkResponse(Bundle bundle) throws IabException {
		int response = bundle.getInt(IInAppBillingService.RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response);
		}
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(message);
		}
	}

	/**
	 * Carries the billing response code from checkResponse to onFinish.
	 */
	private static class IabException extends Exception {
		final int response;

		IabException(int response) {
			super("Billing response " + response);
			this.response = response;
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
