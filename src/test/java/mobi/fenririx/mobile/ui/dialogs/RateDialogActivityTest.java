/*
 * Checks that RateDialogActivity and PlusDialogActivity each show a dialog on setup, fetched here
 * through ShadowDialog.getLatestDialog. The rate and plus-one buttons must start an ACTION_VIEW
 * for the store details page of this app's own package and then finish. The "no" button must only
 * finish.
 */
package mobi.fenririx.mobile.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.fenririx.mobile.common.R;

@RunWith(RobolectricTestRunner.class)
public class RateDialogActivityTest {

	private static void assertOpensStorePageAndFinishes(Activity activity) {
		// Idles first so that a start or finish posted to the main looper has run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The store page Uri is built from the activity's own package name, so it matches whatever
		// package the tests run under.
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), started.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheStorePageAndClosesThePrompt() {
		Activity activity = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertOpensStorePageAndFinishes(activity);
	}

	@Test
	public void noClosesThePromptOnly() {
		Activity activity = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
		// Idles so that anything posted would show up before the check that nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void plusOneOpensTheStorePageAndClosesThePrompt() {
		Activity activity = Robolectric.buildActivity(PlusDialogActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.plus_one_button1).performClick();
		assertOpensStorePageAndFinishes(activity);
	}
}
