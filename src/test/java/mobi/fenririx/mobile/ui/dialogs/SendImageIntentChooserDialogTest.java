package mobi.fenririx.mobile.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SendImageIntentChooserDialogTest {

	/**
	 * Fake components known only to the shadow package manager.
	 */
	private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
	private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
	private static final ComponentName BROWSER = new ComponentName("com.example.browser", "com.example.browser.BrowserActivity");

	@Test
	public void listsTheAppsThatTakeTheIntentAndStartsTheTappedOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		for (ComponentName app : new ComponentName[] { MAIL, CHAT }) {
			packageManager.addActivityIfNotPresent(app);
			packageManager.addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "image/*"));
		}
		// Registered with an ACTION_VIEW filter only, so a correct chooser leaves it out.
		packageManager.addActivityIfNotPresent(BROWSER);
		packageManager.addIntentFilterForActivity(BROWSER, new IntentFilter(Intent.ACTION_VIEW));

		Uri picture = Uri.parse("file:///sdcard/picture.jpg");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, picture);
		SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(activity, send);
		dialog.show();

		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The list is expected to be the first child of the dialog's content view.
		ListView list = (ListView) content.getChildAt(0);
		// the two apps and the app's own editor, which takes pictures sent to it too
		assertEquals(3, list.getAdapter().getCount());

		// The chat row is found by package name, because the test does not fix the order of the
		// rows.
		int chat = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SendImageIntentChooserListAdapter adapter = (SendImageIntentChooserListAdapter) list.getAdapter();
			if (adapter.getItem(i).activityInfo.packageName.equals(CHAT.getPackageName())) {
				chat = i;
			}
		}
		// performItemClick with the chat row's view acts as a tap on that row.
		list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CHAT, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals(picture, started.getParcelableExtra(Intent.EXTRA_STREAM));
		// The dialog is expected to start a targeted intent while leaving the caller's intent
		// without a component.
		assertNull("the given intent stays untargeted", send.getComponent());
		assertFalse(dialog.isShowing());
	}
}
