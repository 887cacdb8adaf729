/*
 * Shows a store list of paid packs backed by in-app billing. onCreate builds the IabHelper and
 * starts setup; on success queryList asks for the paid pack ids as SKUs, and the inventory
 * listener keeps the result, saves it, rebuilds the list through updateUi and hides the progress
 * view. Buying goes through buy, which launches the purchase flow and on success adds the purchase
 * to that same inventory. Every billing callback first checks mHelper, because onDestroy disposes
 * it and sets it to null. On any failure, complain offers exit or retry.
 */
package mobi.fenririx.mobile.vending;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.vending.util.IabHelper;
import mobi.fenririx.mobile.vending.util.IabResult;
import mobi.fenririx.mobile.vending.util.Inventory;
import mobi.fenririx.mobile.vending.util.Purchase;
import mobi.fenririx.mobile.vending.util.SkuDetails;

public class ShoppingListActivity extends BcamDefaultActivity implements BuyClickListener {
  private IabHelper mHelper;
  private Inventory inventory;
  private View progress;
  private Decorations decorations;
  private ListView list;
  private IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener;
  /**
   * Id of the pack the caller asked for, or -1 when the intent has no "pack" extra; updateUi sorts
   * a group with this id to the top.
   */
  private long pack;

  // Listener that's called when we finish querying the items and subscriptions we own
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null) {
        return;
      }

      // Is it a failure?
      if (result.isFailure()) {
        complain("Failed to query inventory: " + result);
        return;
      }

      ShoppingListActivity.this.inventory = inventory;

      // The restore toast appears only when inventory.was returns false and at least one purchase
      // exists; the save on the next line runs in every successful case.
      if (!inventory.was(ShoppingListActivity.this) && inventory.hasAnyPurchase()) {
        Toast.makeText(ShoppingListActivity.this, R.string.purchases_restored, Toast.LENGTH_LONG).show();
      }
      inventory.save(ShoppingListActivity.this);
      updateUi(inventory);
      setWaitScreen(false);
    }
  };
  private View.OnClickListener onBackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Activities.finishActivity(ShoppingListActivity.this);
    }
  };

  @Override
  public void buy(Group pack) {
    mHelper.launchPurchaseFlow(this, Long.toString(pack.id), 1, new IabHelper.OnIabPurchaseFinishedListener() {
      @Override
      public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // if we were disposed of in the meantime, quit.
        if (mHelper == null) {
          return;
        }

        if (result.isFailure()) {
          complain("Error purchasing: " + result);
          setWaitScreen(false);
        } else {
          // inventory is non-null here, because buy is only reached from the adapter that updateUi
          // builds after the inventory listener has assigned it.
          inventory.addPurchase(info);
          inventory.save(ShoppingListActivity.this);
          ((ShoppingListAdapter)list.getAdapter()).notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shopping_activity);
    // With the -1 default, no pack is pinned first unless a group's id is also -1.
    pack = getIntent().getLongExtra("pack", -1);

    findViewById(R.id.backButton).setOnClickListener(onBackClickListener);
    decorations = new Decorations(CommonApp.Util.getCommonApp(this).getDb());

    progress = findViewById(R.id.progress);
    list = (ListView)findViewById(R.id.list);
    String base64EncodedPublicKey = CommonApp.Util.getCommonApp(this).getPublicKey();
    // Create the helper, passing it our context and the public key to verify signatures with
    mHelper = new IabHelper(this, base64EncodedPublicKey);

    // enable debug logging (for a production application, you should set this to false).
    mHelper.enableDebugLogging(true);
    // Kept in a field so the retry button in complain can run setup again with the same listener.
    onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
          complain("Problem setting up in-app billing: " + result);
        } else
          queryList();
      }
    };
    mHelper.startSetup(onIabSetupFinishedListener);
  }

  private void queryList() {
    if (mHelper != null) {
      ArrayList<String> skuList = new ArrayList<String>();
      List<Group> packs = decorations.getPayedPacks();
      for (Group pack : packs) {
        // Concatenation gives the plain decimal id, the same string that Long.toString makes in
        // buy and updateUi (id 42 becomes "42"), so SKU lookups match.
        skuList.add(pack.id + "");
      }
      // Passing true also fetches SKU details for these ids, and updateUi needs those details for
      // prices.
      mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
    }
  }

  private void updateUi(Inventory inventory) {
    final Map<Long, Group> groups = decorations.getGroups();
    final ArrayList<Group> skus = new ArrayList<Group>();
    // Only groups that have SKU details in the inventory are listed, and each one's price field is
    // overwritten in place with the store price.
    for (Group group : groups.values()) {
      SkuDetails skuDetails = inventory.getSkuDetails(Long.toString(group.id));
      if (skuDetails != null) {
        group.price = skuDetails.getPrice();
        skus.add(group);
      }
    }

    ShoppingListAdapter shoppingListAdapter = new ShoppingListAdapter(this, decorations);
    shoppingListAdapter.setOnItemClickListener(new ShoppingListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(Group item) {
        new PurchaseDetailsDialog(ShoppingListActivity.this, ShoppingListActivity.this, decorations, item).show();
      }

      @Override
      public void onItemBuy(Group item) {
        buy(item);
      }

    });
    // The requested pack goes first, then packs not yet purchased, then by sort order
    Collections.sort(skus, new Comparator<Group>() {
      @Override
      public int compare(Group lhs, Group rhs) {
        int res;
        // Worked order with pack 7: group 7 always comes first; then an unpurchased group with
        // sortOrder 5 comes before a purchased one with sortOrder 1; groups that are both
        // purchased or both not are ordered by ascending sortOrder.
        if (lhs.id == pack)
          res = -1;
        else if (rhs.id == pack)
          res = 1;
        else if (decorations.isPurchased(ShoppingListActivity.this, rhs.id) && !decorations.isPurchased(ShoppingListActivity.this, lhs.id))
          res = -1;
        else if (decorations.isPurchased(ShoppingListActivity.this, lhs.id) && !decorations.isPurchased(ShoppingListActivity.this, rhs.id))
          res = 1;
        else if (lhs.sortOrder < rhs.sortOrder)
          res = -1;
        else if (lhs.sortOrder == rhs.sortOrder)
          res = 0;
        else
          res = 1;
        return res;
      }
    });
    shoppingListAdapter.addData(skus);
    list.setAdapter(shoppingListAdapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Nulling the helper after dispose is what makes pending callbacks return early instead of
    // using a disposed helper.
    if (mHelper != null) {
      mHelper.dispose();
      mHelper = null;
    }
  }

  void setWaitScreen(boolean set) {
    progress.setVisibility(set ? View.VISIBLE : View.GONE);
  }

  /**
   * Exit finishes the activity. Retry restarts setup if it has not completed, or repeats the
   * inventory query if it has; it does nothing once onDestroy has cleared mHelper.
   */
  void complain(String message) {
    new AlertDialog(this)
            .setMessage(message)
            .setNegativeButton(R.string.dialog_exitButton, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .setPositiveButton(R.string.dialog_retryButton, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (mHelper != null) {

                  if (!mHelper.mSetupDone)
                    mHelper.startSetup(onIabSetupFinishedListener);
                  else
                    queryList();

                }
              }
            })
            .show();
  }
}
