/*
 * Tests EditTagsDialog. Tags are typed into an EditText where known words turn into
 * CustomImageSpan icons, and at most three tags are kept. List rows toggle tags on and off, a
 * clear button empties everything, and the result goes round trip through Tags description
 * serialisation. The dismiss listener set in setUp writes savedDescription, so the first test
 * reads it only after the dialog closes and the looper is idled. iconWords reads back which words
 * are covered by icon spans.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.Tags;

@RunWith(RobolectricTestRunner.class)
public class EditTagsDialogTest {

	private Activity activity;
	private EditTagsDialog dialog;
	/**
	 * Stays null until the dismiss listener runs.
	 */
	private String savedDescription;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new EditTagsDialog(activity);
		// Stores the result the way the gallery's dismiss listener does.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				EditTagsDialog dlg = (EditTagsDialog) d;
				savedDescription = Tags.serializeDescription(dlg.getTagsString(), dlg.getMessage());
			}
		});
	}

	private EditText edit() {
		return dialog.findViewById(R.id.edit);
	}

	/**
	 * Returns the text under each CustomImageSpan, sorted so the asserts do not depend on the
	 * order of the spans.
	 */
	private String[] iconWords() {
		Editable text = edit().getText();
		CustomImageSpan[] spans = text.getSpans(0, text.length(), CustomImageSpan.class);
		String[] words = new String[spans.length];
		for (int i = 0; i < spans.length; i++) {
			words[i] = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
		}
		Arrays.sort(words);
		return words;
	}

	@Test
	public void editedTagsAndTheMessageAreWrittenBackThroughTags() {
		// Tags come from a description's tagsString and show in the edit box separated by spaces
		// with a trailing space, here "love xyz ".
		dialog.setTags(Tags.parseDescription("{\"tags\":\"love,xyz\",\"message\":\"hello\"}").tagsString);
		dialog.setMessage("hello");
		dialog.show();
		assertEquals("love xyz ", edit().getText().toString());

		// "city " adds a third tag; OK then dismisses, and the listener serialises the tags and
		// the message.
		edit().append("city ");
		dialog.findViewById(R.id.ok_button).performClick();
		// Dialog dismiss listeners are delivered through a posted message, so the looper must run
		// before savedDescription is set.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		Tags.Description description = Tags.parseDescription(savedDescription);
		// Tags are joined by commas in the order they were entered.
		assertEquals("love,xyz,city", description.tagsString);
		assertEquals("hello", description.message);
	}

	@Test
	public void typedKnownWordsBecomeIconsOnceAnotherItemFollows() {
		dialog.show();

		// A word with nothing after it stays plain text; it turns into an icon only once another
		// item follows.
		edit().append("love");
		assertEquals(0, iconWords().length);

		edit().append(" xyz friends ");
		assertEquals("love xyz friends ", edit().getText().toString());
		// "xyz" stays plain text, so only known words become icons, yet it still counts as a tag
		// in getTagsString.
		assertEquals("[friends, love]", Arrays.toString(iconWords()));
		assertEquals("love,xyz,friends", dialog.getTagsString());
	}

	@Test
	public void aFourthTypedTagIsDroppedWithAToast() {
		dialog.show();

		// Five words are typed at once. The first three are kept, "city party" is dropped, and a
		// single toast is shown.
		edit().append("love xyz friends city party");

		assertEquals("love xyz friends ", edit().getText().toString());
		assertEquals("love,xyz,friends", dialog.getTagsString());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void listTapsAddAndRemoveTagsUpToThree() {
		dialog.show();
		ListView list = dialog.findViewById(R.id.tagsList);

		// Taps rows 0 to 3, which gives "friends,family,love". The fourth tap is refused with one
		// toast because three tags are already chosen.
		for (int i = 0; i < 4; i++) {
			list.getAdapter().getView(i, null, list).performClick();
		}
		assertEquals("friends,family,love", dialog.getTagsString());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("[family, friends, love]", Arrays.toString(iconWords()));
		// Row 0's tag is chosen, so a fresh view for that row comes back selected.
		assertTrue(list.getAdapter().getView(0, null, list).isSelected());

		// Tapping row 1 again removes "family", and the text is rebuilt from the remaining tags.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("friends,love", dialog.getTagsString());
		assertEquals("friends love ", edit().getText().toString());

		// Clearing empties both the tag string and the text.
		dialog.findViewById(R.id.clear_edit).performClick();
		assertEquals("", dialog.getTagsString());
		assertEquals("", edit().getText().toString());
	}
}
