/*
 * A single Robolectric test that walks from the start screen through a gallery picture and its
 * editor to the shop, then buys the one pack the catalog lists. It first finds the decorations
 * sync that the start queued and runs it by hand, waiting until a paid pack is stored, because the
 * shop's list comes from that catalog. After the buy button is pressed, the test checks the
 * dialogs on screen and the purchase and lock state kept by Decorations.
 */
package mobi.fenririx.editor.ui.edit;

import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.editor.ui.gallery.GalleryJobTest;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;
import mobi.fenririx.mobile.vending.PurchaseDetailsDialog;
import mobi.fenririx.mobile.vending.ShoppingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop as the user reaches it: a picture from the grid, its editor, then the editor's shop
 * button, over the catalog that the start's decorations sync brings from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFromEditorTest {

    /** The paid pack of the server's catalog and its group of frames. */
    private static final long PACK = 31;
    private static final long PACK_GROUP = 22;

    /** Runs the decorations sync that the start handed to the system until its catalog is in. */
    private static void runTheStartsSync() throws Exception {
        // Removes started services from the queue until the sync turns up, so any services started
        // before it are dropped. The start must have queued the sync.
        Intent service;
        do {
            service = shadowOf(App.context()).getNextStartedService();
        } while (!DecorationsSyncService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(DecorationsSyncService.class, service).create().startCommand(0, 1);
        // The wait ends once a new Decorations over the app database reports at least one paid
        // pack.
        waitFor(() -> !new Decorations(App.context().getDb()).getPayedPacks().isEmpty());
    }

    @Test
    public void theEditorsShopListsThePacksAndABuyEndsUnpaidWithThePackLocked() throws Exception {
        MainActivity main = Start.main().get();
        runTheStartsSync();
        MediaStorePictures.add(App.context(), 1000, null, null);
        // Idling lets the main grid pick up the new picture before openDetail taps index 0.
        shadowOf(main.getMainLooper()).idle();

        Activity detail = GalleryJobTest.openDetail(main, 0);
        detail.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(EditPictureActivity.class, edit).setup().get();

        editor.findViewById(R.id.shop_button).performClick();
        // The shop is started for a result, so its intent is taken from the for-result queue and
        // unwrapped with .intent.
        Intent shop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShoppingListActivity.class.getName(), shop.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ShoppingListActivity.class, shop).setup().get();
        final ListView packs = (ListView) list.findViewById(R.id.list);
        // The adapter is set later than setup, so the test waits for it before counting; the
        // catalog holds exactly one pack.
        waitFor(() -> packs.getAdapter() != null);
        assertEquals(1, packs.getAdapter().getCount());

        // The click goes to the shadow_content view inside a freshly built row, which opens the
        // pack's details dialog.
        packs.getAdapter().getView(0, null, packs).findViewById(R.id.shadow_content).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof PurchaseDetailsDialog);
        assertEquals("Summer pack", ((TextView) details.findViewById(R.id.pack_title)).getText().toString());

        details.findViewById(R.id.button_buy).performClick();

        // After buy, the details dialog is closed and a newer dialog is showing. The pack stays
        // unpurchased and its frame group stays locked.
        assertFalse(details.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Decorations decorations = new Decorations(App.context().getDb());
        assertFalse(decorations.isPurchased(App.context(), PACK));
        assertTrue(decorations.isLocked(App.context(), PACK_GROUP));
    }
}
