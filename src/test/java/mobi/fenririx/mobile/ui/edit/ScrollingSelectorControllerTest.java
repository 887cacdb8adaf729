/*
 * Checks ScrollingSelectorController, the editor's mode buttons and decoration list, wired to a GL
 * preview, a frame provider and a transform the way the editor wires them. Setup writes a small
 * catalog straight into the app database: a free filter, a filter that needs a log-in, and a
 * filter in a group of a purchasable pack. It then inflates the editor layout and builds the
 * controller over a card with no effect and no bounding. Tests tap mode buttons and list rows.
 * They read back the card's filter, view visibility, started intents, and how often the controller
 * called the log-in listener.
 */
package mobi.fenririx.mobile.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ListAdapter;


import it.sephiroth.android.library.widget.HListView;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.CardDecoration;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.post.PostCardServiceTest;
import mobi.fenririx.mobile.model.card.post.RenderAndSaveCardTaskTest;
import mobi.fenririx.mobile.ui.edit.adapter.Mode;
import mobi.fenririx.mobile.vending.PurchaseActivity;
import mobi.fenririx.mobile.vending.ShoppingListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ScrollingSelectorControllerTest {
    private Activity activity;
    private CardData card;
    private ScrollingSelectorController controller;
    /**
     * Incremented by the controller's log-in listener; it rises only when a log-in filter is
     * tapped while signed out.
     */
    private int logInRequests;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * The sort order is the id itself, and every filter is marked available. Only the group and
     * the log-in flag differ between rows.
     */
    private static void insertFilter(SQLiteDatabase db, int id, long group, boolean logInToUnlock) {
        ContentValues filter = new ContentValues();
        filter.put(Decorations.Db.ID, id);
        filter.put(Decorations.Db.TYPE, Decorations.Db.TYPE_FILTER);
        filter.put(Decorations.Db.GROUP, group);
        filter.put(Decorations.Db.NAME, "filter" + id);
        filter.put(Decorations.Db.TITLE, "Filter " + id);
        filter.put(Decorations.Db.SORT_ORDER, id);
        filter.put(Decorations.Db.AVAILABLE, 1);
        filter.put(Decorations.Db.LOG_IN_TO_UNLOCK, logInToUnlock ? 1 : 0);
        db.insertOrThrow(Decorations.Db.TABLE, null, filter);
    }

    /**
     * Group rows are written to groups_table by plain column names. A purchasable group gets
     * parent 3, a free one parent 1, and every group is stored expanded.
     */
    private static void insertGroup(SQLiteDatabase db, long id, long pack, boolean purchasable) {
        ContentValues group = new ContentValues();
        group.put("_id", id);
        group.put("parent", purchasable ? 3 : 1);
        group.put("pack", pack);
        group.put("is_purchasable", purchasable ? 1 : 0);
        group.put("expanded", 1);
        group.put("title", "Group " + id);
        db.insertOrThrow("groups_table", null, group);
    }

    /**
     * The editor's parts joined as the editor joins them, over a catalog with a free filter, one
     * that needs a log-in and one of a paid pack.
     */
    @Before
    public void openEditor() throws Exception {
        SQLiteDatabase db = App.context().getDb();
        // Filters 501 and 502 sit in group 0. Filter 503 sits in group 50, whose pack is 61, and
        // 61 is also the id of the purchasable group inserted here.
        insertFilter(db, 501, 0, false);
        insertFilter(db, 502, 0, true);
        insertGroup(db, 61, 61, true);
        insertGroup(db, 50, 61, false);
        insertFilter(db, 503, 50, false);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.edit_picture_layout);
        // Effect and bounding start at 0, so a tapped filter is the only change to the card.
        card = RenderAndSaveCardTaskTest.card(null, null);
        card.effect = 0;
        card.bounding = 0;
        GLSurfaceView glView = (GLSurfaceView) activity.findViewById(R.id.preview);
        PreviewRenderer renderer = PreviewRenderer.create(App.getDecorations(), activity);
        PictureRendererFrameProvider frameProvider = new PictureRendererFrameProvider(activity, card, glView);
        // The renderer draws frames from this provider. The same provider goes to the transform
        // and the controller, so all of them see one picture.
        renderer.setFrameProvider(frameProvider);
        glView.setRenderer(renderer);
        TransformController transformController = new TransformController(activity, card, frameProvider);
        controller = new ScrollingSelectorController(activity, renderer, frameProvider, transformController, card,
                App.getDecorations(), App.getAuthStatic(), DecorationsSyncService.class);
        // Counts each log-in request instead of opening a log-in screen.
        controller.setOnLogInClickListener(new ScrollingSelectorController.OnButtonClickListener() {
            public void onButtonClick() {
                logInRequests++;
            }
        });
    }

    private void tapFilter(int id) {
        tapRow(activity, id);
    }

    /**
     * Taps the selector's row of the decoration with the id.
     */
    public static void tapRow(Activity activity, int id) {
        ListAdapter adapter = ((HListView) activity.findViewById(R.id.filterSelector)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof CardDecoration && ((CardDecoration) row).id == id) {
                // The row view is built fresh from the adapter and clicked directly, without being
                // laid out in the list.
                adapter.getView(i, null, null).performClick();
                return;
            }
        }
        throw new AssertionError("no row for decoration " + id);
    }

    @Test
    public void aModeButtonOpensItsListAndTappingItAgainClosesIt() {
        View glows = activity.findViewById(R.id.selectGlory_button);
        glows.performClick();
        // selectGlory_button switches to Mode.FILTERS and shows filterSelector. A second click
        // returns to Mode.OFF and hides the list as GONE.
        assertEquals(Mode.FILTERS, controller.getMode());
        assertTrue(glows.isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterSelector).getVisibility());

        glows.performClick();
        assertEquals(Mode.OFF, controller.getMode());
        assertFalse(glows.isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.filterSelector).getVisibility());
    }

    @Test
    public void tappingAFilterAppliesItAndTappingItAgainTakesItOff() {
        activity.findViewById(R.id.selectGlory_button).performClick();
        tapFilter(501);
        // Applying a filter sets card.filter to its id and shows showOriginal_button. Tapping it
        // again resets the filter to 0 and hides the button as INVISIBLE, not GONE.
        assertEquals(501, card.filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showOriginal_button).getVisibility());

        tapFilter(501);
        assertEquals(0, card.filter);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showOriginal_button).getVisibility());
    }

    @Test
    public void aFilterOfAPackNotBoughtOpensThePackInTheShop() {
        activity.findViewById(R.id.selectGlory_button).performClick();
        tapFilter(503);

        // The tap leaves the filter at 0 and starts PurchaseActivity with the "pack" extra set to
        // 61, the pack of the filter's group 50.
        assertEquals(0, card.filter);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(61, started.getLongExtra("pack", -1));
    }

    @Test
    public void theShopButtonOpensTheListOfPacks() {
        activity.findViewById(R.id.shop_button).performClick();
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLogInFilterAsksForALogInUntilTheUserIsLoggedIn() throws Exception {
        activity.findViewById(R.id.selectGlory_button).performClick();
        tapFilter(502);
        assertEquals(0, card.filter);
        // The first tap asks for a log-in once and applies nothing. After signInWithFacebook the
        // same tap applies 502 and the count stays at 1.
        assertEquals(1, logInRequests);

        PostCardServiceTest.signInWithFacebook(activity);
        tapFilter(502);
        assertEquals(502, card.filter);
        assertEquals(1, logInRequests);
    }
}
