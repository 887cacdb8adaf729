/*
 * Tests the pack shopping list. Packs are written with Shop; open starts the list screen for a
 * pack id, waits until its ListView has an adapter and returns that adapter. The first test checks
 * the row order and the owned pack's disabled buy button under KeyedApp, so the recorded purchase
 * verifies. The second opens a pack's details dialog from a row and checks that buying ends unpaid
 * and leaves the pack locked.
 */
package mobi.fenririx.mobile.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.model.auth.AuthTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static ShoppingListAdapter open(long pack) throws Exception {
		Intent intent = new Intent(App.context(), ShoppingListActivity.class).putExtra("pack", pack);
		ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		AuthTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return (ShoppingListAdapter) list.getAdapter();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	@Config(application = Shop.KeyedApp.class)
	public void listsThePackAskedForFirstThenUnpaidThenPaidPacksBySortOrder() throws Exception {
		Shop.insertPack(601, "Owned pack", 1);
		Shop.insertPack(602, "Late pack", 4);
		Shop.insertPack(603, "Early pack", 2);
		Shop.insertPack(604, "Asked pack", 3);
		// Only 601 is bought, and under KeyedApp its signature matches, which makes it the one
		// paid pack.
		IInAppBillingService.recordPurchase(App.context(), "601", Shop.KEY.getPrivate());

		ShoppingListAdapter adapter = open(604);

		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getItem(i).id);
		}
		// Traced from the inserts: 604 was asked for, so it leads. Then come the unpaid 603 (sort
		// 2) and 602 (sort 4). Last is the paid 601, even though its sort 1 is the lowest.
		assertEquals(Arrays.asList(604L, 603L, 602L, 601L), ids);
		View first = adapter.getView(0, null, null);
		assertEquals("Asked pack", text(first, R.id.title));
		assertEquals(IInAppBillingService.PRICE, text(first, R.id.price));
		View owned = adapter.getView(3, null, null);
		assertEquals(App.context().getString(R.string.purchased), text(owned, R.id.buy));
		assertFalse(owned.findViewById(R.id.buy).isEnabled());
	}

	@Test
	public void aRowOpensThePackDetailsWhereABuyEndsUnpaid() throws Exception {
		Shop.insertPack(701, "Spring pack", 1);
		// -1 asks for no particular pack, so row 0 is expected to be the Spring pack inserted
		// above.
		ShoppingListAdapter adapter = open(-1);

		adapter.getView(0, null, null).findViewById(R.id.shadow_content).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof PurchaseDetailsDialog);
		assertEquals("Spring pack", ((TextView) details.findViewById(R.id.pack_title)).getText().toString());
		assertEquals(2, ((ListView) details.findViewById(R.id.list)).getAdapter().getCount());

		details.findViewById(R.id.button_buy).performClick();

		assertFalse(details.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new Decorations(App.context().getDb()).isLocked(App.context(), 701));
	}
}
