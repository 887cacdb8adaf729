/*
 * Screen for buying one decoration pack, whose id arrives as the "pack" long extra. onCreate looks
 * up the pack, shows its preview cards and store icon, and starts in-app billing setup; once setup
 * succeeds, queryList asks for details of the paid packs, and the inventory callback saves the
 * result, fills in title, description and price, and enables the buy button unless the pack is
 * already purchased. buy starts the purchase flow, and its result returns through onActivityResult
 * to the helper. Failures open a dialog with exit or retry. onDestroy sets mHelper to null, and
 * callbacks check it so they stop once the helper is disposed.
 */
package mobi.fenririx.mobile.vending;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobi.fenririx.common.Log;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;
import mobi.fenririx.mobile.ui.common.GestureDetectorLayout;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.vending.util.IabHelper;
import mobi.fenririx.mobile.vending.util.IabResult;
import mobi.fenririx.mobile.vending.util.Inventory;
import mobi.fenririx.mobile.vending.util.Purchase;
import mobi.fenririx.mobile.vending.util.SkuDetails;

public class PurchaseActivity extends BcamDefaultActivity implements BuyClickListener {
	/**
	 * Set by the inventory callback; buy adds to it, which works because the buy button gets its
	 * click listener only in updateUi, after this is assigned.
	 */
	private Inventory inventory;
	private View progress;
	private IabHelper mHelper;
	private Button buyButton;
	private Decorations decorations;
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			PurchaseActivity.this.inventory = inventory;
			// The restore toast depends on inventory.was, which is checked before save is called
			// on the next line.
			if (!inventory.was(PurchaseActivity.this) && inventory.hasAnyPurchase()) {
				Toast.makeText(PurchaseActivity.this, R.string.purchases_restored, Toast.LENGTH_LONG).show();
			}
			inventory.save(PurchaseActivity.this);
			updateUi(inventory);
			setWaitScreen(false);
		}
	};
	/**
	 * Kept as a field so the retry button in complain can restart setup with the same listener.
	 */
	private IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener;
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activities.finishActivity(PurchaseActivity.this);
		}
	};
	
	/**
	 * The pack chosen by the intent extra; the icon listener, updateUi and the SKU lookups all
	 * read it.
	 */
	private Group group;
	
	/**
	 * The store icon can arrive after onCreate; only a picture whose id matches group.storeIcon is
	 * shown.
	 */
	private PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			if (pictureId.equals(group.storeIcon)) {
				setStoreIcon(picture);
			}
		}
	};
	
	private void setStoreIcon(Bitmap picture) {
		View view = findViewById(R.id.pack_image);
		if (view != null) {
			((ImageView)view).setImageBitmap(picture);
		}
	}
	
	/**
	 * The SKU is the pack id as a decimal string, the same form used in queryList and updateUi, so
	 * id 42 becomes "42". The 1 is the request code that comes back to onActivityResult.
	 */
	public void buy(Group pack) {
		mHelper.launchPurchaseFlow(this, Long.toString(pack.id), 1, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    setWaitScreen(false);
                }
                else {
                	// The purchase is recorded and saved locally before the screen closes, so
                	// isPurchased can see it afterwards.
                	inventory.addPurchase(info);
                	inventory.save(PurchaseActivity.this);
                    buyButton.setEnabled(false);
                    buyButton.setText(R.string.purchased);
                    Activities.finishActivity(PurchaseActivity.this);
                }
            }
        });
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult("+requestCode+","+resultCode+","+data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("onActivityResult handled by IABUtil.");
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_activity);
		
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent.
		long pack = intent.getLongExtra("pack", -1);

		decorations  = new Decorations(CommonApp.Util.getCommonApp(this).getDb());
		group = getGroup(pack);
		
		findViewById(R.id.backButton).setOnClickListener(onBackClickListener);

		progress = findViewById(R.id.progress);
		
		ListView list = (ListView) findViewById(R.id.list);
		
		String base64EncodedPublicKey=CommonApp.Util.getCommonApp(this).getPublicKey();
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        // Setup success leads straight to the inventory query; failure shows the retry dialog
        // instead.
        onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        	public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                queryList();
            }
        };
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(onIabSetupFinishedListener);
		PictureLoader pictureLoader = new PictureLoader(this, 16, 1);
		// previewCards holds URLs joined by ';', so "a;b" gives two list rows.
		String[] urls = group.previewCards.split(";");
		CardPreviewAdapter adapter =  new CardPreviewAdapter(this, pictureLoader, 0, Arrays.asList(urls));
		list.setAdapter(adapter);
		
		((TextView) findViewById(R.id.title)).setText(group.name);
		
		Bitmap bitmap = pictureLoader.getPicture(group.storeIcon);
		if (bitmap == null) {
			// The listener is registered only when the icon is not yet cached.
			pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
			Callable<Bitmap> loadPhotoCallable = new LoadPictureFromUrlCallable(group.storeIcon, PurchaseActivity.this, CommonApp.Util.getCommonApp(this).getDefaultHttpClient());
			pictureLoader.requestPhoto(group.storeIcon, loadPhotoCallable);
		}

        buyButton = (Button) findViewById(R.id.button_buy);
        // The button stays disabled and shows a wait text until updateUi sets its price or
        // purchased state.
        buyButton.setEnabled(false);
        buyButton.setText("Wait...");
        
		GestureDetectorLayout gestureDetectorLayout = (GestureDetectorLayout) findViewById(R.id.gesture_detector);
		// Touches on the wrapping layout feed this detector, which only handles flings, with
		// double tap and long press turned off.
		gestureDetector = new GestureDetector(this, onGestureListener);
		gestureDetector.setOnDoubleTapListener(null);
		gestureDetector.setIsLongpressEnabled(false);
		gestureDetectorLayout.setTouchListener(onTouchListener);
	}
	/**
	 * Scans every group in the map and returns the first whose id equals pack, or null when none
	 * matches.
	 */
	private Group getGroup(long pack) {
		Map<Long, Group> groups = decorations.getGroups();
		Group result = null;
		for (Group group : groups.values()) {
			if (group.id == pack) {
				result = group;
				break;
			}
		}
		return result;
	}
	/**
	 * Returns early once the activity is destroyed. Details are requested for all paid packs, not
	 * only this one; the true flag asks for SKU details, which updateUi reads.
	 */
	private void queryList() {
		if (mHelper == null) return;
		ArrayList<String> skuList = new ArrayList<String>();
		
		List<Group> packs = decorations.getPayedPacks();
		for (Group pack : packs) {
			skuList.add(pack.id+"");
		}
		mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
	}
	/**
	 * Missing SKU details mean the store returned nothing for this pack, so the screen shows a
	 * toast and closes.
	 */
	private void updateUi(Inventory inventory) {
		progress.setVisibility(View.GONE);
		final SkuDetails skuDetails = inventory.getSkuDetails(Long.toString(group.id));
		if (skuDetails == null) {
			noGroupFound();
			return;
		}
		// The price string from the store is stored on the group and becomes the buy button's
		// text.
		group.price = skuDetails.getPrice();
		TextView description = (TextView) findViewById(R.id.pack_description);
		if (TextUtils.isEmpty(skuDetails.getDescription())) {
			description.setVisibility(View.GONE);
		} else {
			description.setText(skuDetails.getDescription());
		}
		((TextView) findViewById(R.id.pack_title)).setText(skuDetails.getTitle());
		// The group rides in the button's tag, so the click handler passes it to buy.
		buyButton.setTag(group);
        buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy((Group) v.getTag());
			}
		});
        if (decorations.isPurchased(this, group.id)) {
        	buyButton.setEnabled(false);
        	buyButton.setText(R.string.purchased);
        } else {
            buyButton.setEnabled(true);
            buyButton.setText(group.price);
        }
	}
	private void noGroupFound() {
		Toast.makeText(this, "Google Play error. Try again later.", Toast.LENGTH_LONG).show();
		Activities.finishActivity(this);
	}
	private GestureDetector gestureDetector;
	private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The screen closes only on a swipe to the right that is mostly horizontal in both
			// velocity and distance: dx 200, dy 30, vx 900, vy 100 closes it; dx -200 or vy 1000
			// does not.
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 0) {
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						if (deltaX > 0) {
							finish();
							overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
						}
					}
				}
			}
			return true;
		}
	};
	private View.OnTouchListener onTouchListener =  new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	// We're being destroyed. It's important to dispose of the helper here!
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.dispose();
            // Clearing the field makes callbacks still pending return early instead of using a
            // disposed helper.
            mHelper = null;
        }
    }
    
    void setWaitScreen(boolean set) {
    	progress.setVisibility(set?View.VISIBLE:View.GONE);
    }
    /**
     * Retry reruns setup when mSetupDone is false, otherwise only the inventory query, so a failed
     * query does not repeat setup.
     */
    void complain(String message) {
    	new AlertDialog(this)
    	.setMessage(message)
    	.setNegativeButton(R.string.dialog_exitButton, 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Activities.finishActivity(PurchaseActivity.this);
					}
				})
        .setPositiveButton(R.string.dialog_retryButton, 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 if (mHelper != null) {
				            if (!mHelper.mSetupDone) {
					            mHelper.startSetup(onIabSetupFinishedListener);
				            } else {
					            queryList();
				            }
						 }
					}
				})
        .show();
    }
}
