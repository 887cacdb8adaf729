/*
 * Tests the pack purchase screen, with catalog rows that Shop writes into the app's database
 * before each test. open starts the screen for PACK and waits for its progress view to go away.
 * locked asks Decorations whether the pack's frame group is still locked. The tests cover a buy
 * that ends unpaid, a purchase signed with a key the default app does not know, and one that the
 * KeyedApp setup can verify, which alone unlocks the group.
 */
package mobi.fenririx.mobile.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.model.auth.AuthTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private static final long PACK = 501;
	private static final long PACK_GROUP = 502;

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void catalog() {
		// Shop uses insertOrThrow, which fails on a repeated _id, so each test needs a database
		// that does not yet hold these rows.
		Shop.insertPack(PACK, "Winter pack", 1);
		Shop.insertGroupOfPack(PACK_GROUP, PACK, "Winter frames", 9001);
	}

	private static PurchaseActivity open() throws Exception {
		Intent intent = new Intent(App.context(), PurchaseActivity.class).putExtra("pack", PACK);
		final PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		AuthTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.progress).getVisibility() == View.GONE;
			}
		});
		return activity;
	}

	private static boolean locked() {
		// Asks about the group, not the pack: the group is the one holding the filter.
		return new Decorations(App.context().getDb()).isLocked(App.context(), PACK_GROUP);
	}

	@Test
	public void showsThePackAndABuyEndsUnpaid() throws Exception {
		PurchaseActivity activity = open();
		assertEquals("Winter pack", ((TextView) activity.findViewById(R.id.pack_title)).getText().toString());
		assertEquals("Winter pack: 1 decorations", ((TextView) activity.findViewById(R.id.pack_description)).getText().toString());
		Button buy = (Button) activity.findViewById(R.id.button_buy);
		assertEquals(IInAppBillingService.PRICE, buy.getText().toString());
		assertTrue(buy.isEnabled());

		buy.performClick();

		Dialog complaint = ShadowDialog.getLatestDialog();
		assertNotNull(complaint);
		assertTrue(complaint.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(locked());
	}

	@Test
	public void aPurchaseTheAppCannotVerifyStaysLocked() throws Exception {
		// Signed with the test key, but this test runs with the default App, whose public key does
		// not match, so the purchase is not accepted: the button stays enabled and the group
		// locked.
		IInAppBillingService.recordPurchase(App.context(), Long.toString(PACK), Shop.KEY.getPrivate());

		PurchaseActivity activity = open();

		assertTrue(activity.findViewById(R.id.button_buy).isEnabled());
		assertTrue(locked());
	}

	@Test
	@Config(application = Shop.KeyedApp.class)
	public void aRecordedPurchaseUnlocksThePack() throws Exception {
		// Checked first, so the unlock seen at the end can only come from the recorded purchase.
		assertTrue(locked());
		IInAppBillingService.recordPurchase(App.context(), Long.toString(PACK), Shop.KEY.getPrivate());

		PurchaseActivity activity = open();

		Button buy = (Button) activity.findViewById(R.id.button_buy);
		assertFalse(buy.isEnabled());
		assertEquals(activity.getString(R.string.purchased), buy.getText().toString());
		assertEquals(activity.getString(R.string.purchases_restored), ShadowToast.getTextOfLatestToast());
		assertFalse(locked());
	}
}
