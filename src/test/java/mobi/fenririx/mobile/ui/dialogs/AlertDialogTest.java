/*
 * Checks the app's AlertDialog, whose setters chain and whose views are found by the ids message,
 * positive_button and negative_button. recorder keeps the button constant each click passes to its
 * listener, so a test can see which listener fired and with what. The tests cover these cases:
 * each button calls its listener and dismisses; a button with a null listener still dismisses; a
 * button never set is GONE; custom content hides the message;
 * setDismissOnNegativeButtonClick(false) leaves the dialog open.
 */
package mobi.fenririx.mobile.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.fenririx.mobile.common.R;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

	private Activity activity;
	/**
	 * A new list for each test, so it only ever holds that test's clicks.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(which);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AlertDialog showConfirm() {
		// Chaining works because each setter returns the dialog itself.
		AlertDialog dialog = new AlertDialog(activity)
				.setMessage(R.string.rateDialog_message)
				.setPositiveButton(R.string.rateDialog_rate, recorder)
				.setNegativeButton(R.string.rateDialog_no, recorder);
		dialog.show();
		return dialog;
	}

	@Test
	public void showsTheMessageAndBothButtons() {
		AlertDialog dialog = showConfirm();
		assertEquals(activity.getString(R.string.rateDialog_message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(activity.getString(R.string.rateDialog_rate), ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
		assertEquals(activity.getString(R.string.rateDialog_no), ((TextView) dialog.findViewById(R.id.negative_button)).getText().toString());
	}

	@Test
	public void positiveButtonCallsItsListenerAndDismisses() {
		AlertDialog dialog = showConfirm();
		dialog.findViewById(R.id.positive_button).performClick();
		// Exactly one click was recorded, and it carries BUTTON_POSITIVE.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void negativeButtonCallsItsListenerAndDismisses() {
		AlertDialog dialog = showConfirm();
		dialog.findViewById(R.id.negative_button).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aButtonWithoutListenerOnlyDismissesAndAnUnsetOneIsHidden() {
		AlertDialog dialog = new AlertDialog(activity);
		dialog.setMessage("Delete?");
		dialog.setNegativeButton(R.string.rateDialog_no, null);
		dialog.show();
		// The positive button was never set, so it is GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.positive_button).getVisibility());
		// The negative listener is null, yet a click must still dismiss the dialog.
		dialog.findViewById(R.id.negative_button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void negativeButtonCanLeaveClosingToItsListener() {
		AlertDialog dialog = new AlertDialog(activity);
		dialog.setContent(R.layout.plus_dialog_content);
		dialog.setNegativeButton(R.string.later_dialog_button, recorder);
		// With this false, a negative click only reaches the listener, and closing the dialog is
		// left to that listener.
		dialog.setDismissOnNegativeButtonClick(false);
		dialog.show();
		// No message was set and custom content was given, so the message view is GONE and the
		// content's plus_one_button1 is part of the dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
		assertTrue(dialog.findViewById(R.id.plus_one_button1) != null);

		dialog.findViewById(R.id.negative_button).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
		assertTrue(dialog.isShowing());
	}
}
