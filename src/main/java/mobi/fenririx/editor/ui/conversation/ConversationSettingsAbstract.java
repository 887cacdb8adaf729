/*
 * Keeps a local contacts cache (a content provider table) filled from three sources and shows its
 * rows in the subclass's suggestion adapter. onResume first shows what is already cached, then
 * starts each source's background fetch if that source last ran more than an hour ago and no fetch
 * of it is running. Each fetch's callback clears its task field and re-reads the cache, so the
 * adapter is updated after every source finishes. onPause abandons running fetches so their
 * callbacks never reach a paused screen. Rows are upserted through addContactToCache, which the
 * Facebook task also calls from its background work.
 */
package mobi.fenririx.editor.ui.conversation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.contacts.ContactsModel;
import mobi.fenririx.mobile.model.social.bcam.BCUser;

/**
 * Subclasses must assign peopleSuggestAdapter before onResume runs, since each cache read hands
 * its list to it, and implement onContactsLoaded.
 */
public abstract class ConversationSettingsAbstract extends Activity {

	/**
	 * Each task field is non-null only while that fetch is in flight, and onResume treats null as
	 * permission to start a new one.
	 */
	protected ContactsFetcher contactsFetchingTask;
	protected LoadDataTask friendsFetchingTask;
	protected FBFriendsLoadTask fbFrinedsTask;
	protected ContactListAdapter peopleSuggestAdapter;
	protected SQLiteDatabase db;

	@Override
	protected void onResume() {
		super.onResume();
		queryContactsCache();

		// each source is refreshed at most once an hour
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		long time = System.currentTimeMillis();
		long lastPhoneContactsUpdate = prefs.getLong("phoneContactsUpdate", 0);
		// 60 * 60 * 1000 is 3,600,000 ms: with a stored time T, a resume at T plus 30 minutes
		// gives 1,800,000 and skips, while the first resume ever compares against 0 and starts the
		// fetch. The time is stored before the fetch runs, so a failed fetch still waits the full
		// hour.
		if ((time - lastPhoneContactsUpdate) > 60 * 60 * 1000 && contactsFetchingTask == null) {
			editor.putLong("phoneContactsUpdate", time);
			contactsFetchingTask = new ContactsFetcher();
			contactsFetchingTask.execute(contactsLoadedListener);
		}
		long lastFriendsInBcamUpdate = prefs.getLong("friendsInBcamUpdate", 0);
		if ((time - lastFriendsInBcamUpdate) > 60 * 60 * 1000 && friendsFetchingTask == null) {
			editor.putLong("friendsInBcamUpdate", time);
			// The numeric user id is turned into a string for the path, and refreshFriendsList
			// builds the same URL.
			final String uid = App.getAuthStatic().getUserId() + "";
			String url = "https://photoapp.example/api/v3/users/" + uid + "/followings";

			friendsFetchingTask = new LoadDataTask(url);
			friendsFetchingTask.execute(onFriendsFtechListener);
		}

		long lastFriendsInFBUpdate = prefs.getLong("friendsInFBUpdate", 0);
		if ((time - lastFriendsInFBUpdate) > 60 * 60 * 1000 && fbFrinedsTask == null) {
			editor.putLong("friendsInFBUpdate", time);
			fbFrinedsTask = new FBFriendsLoadTask();
			fbFrinedsTask.execute(fbFriendsTaskListener);
		}
		// Until this line the three timestamps exist only in the editor; commit writes them
		// together, synchronously.
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An abandoned task never calls back, so its field is cleared here for onResume to start
		// it again.
		if (contactsFetchingTask != null) {
			contactsFetchingTask.abandon();
			contactsFetchingTask = null;
		}
		if (friendsFetchingTask != null) {
			friendsFetchingTask.abandon();
			friendsFetchingTask = null;
		}
		if (fbFrinedsTask != null) {
			fbFrinedsTask.abandon();
			fbFrinedsTask = null;
		}
	}

	/**
	 * Forces a new fetch of both friend sources, ignoring the hourly limit and leaving the stored
	 * timestamps unchanged; phone contacts are not refetched.
	 */
	public void refreshFriendsList() {
		if (friendsFetchingTask != null) {
			// An abandoned task never calls back, so its field can be overwritten below without
			// waiting for it to end.
			friendsFetchingTask.abandon();
		}
		if (fbFrinedsTask != null) {
			fbFrinedsTask.abandon();
		}

		final String uid = App.getAuthStatic().getUserId() + "";
		String url = "https://photoapp.example/api/v3/users/" + uid + "/followings";

		friendsFetchingTask = new LoadDataTask(url);
		friendsFetchingTask.execute(onFriendsFtechListener);

		fbFrinedsTask = new FBFriendsLoadTask();
		fbFrinedsTask.execute(fbFriendsTaskListener);
	}


	/**
	 * Turns the fetched users into cache rows on the callback thread, then re-reads the whole
	 * cache so the adapter shows them.
	 */
	private CallbackAsyncTask.Callback<LoadDataTask.Result> onFriendsFtechListener =
			new CallbackAsyncTask.Callback<LoadDataTask.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<LoadDataTask.Result> task, LoadDataTask.Result result, Throwable exception) {
			// Cleared first, even on failure, so a later onResume may start this fetch again.
			friendsFetchingTask = null;
			if (exception != null) {
				Log.d("Contacts fetching exception: " + exception.getMessage());
				return;
			}
			// A null result or null list skips the re-query and leaves the shown list as it was.
			if (result != null ) {
				if (result.itemsList != null) {
					for (BCUser user:result.itemsList) {
						Contact c = new Contact();
						c.uid = user.uid;
						c.name = user.name;
						c.pic = user.pic;
						// Only uid, name and pic are set, so addContactToCache files each user as
						// TYPE_BRIGHTCAM keyed on bc_id.
						addContactToCache(c);
					}
					queryContactsCache();
				}
			}

		}
	};

	private CallbackAsyncTask.Callback<ContactsFetcher.ContactsFetchResult>
		contactsLoadedListener = new CallbackAsyncTask.Callback<ContactsFetcher.ContactsFetchResult>() {

			@Override
			public void onFinish(CallbackAsyncTask<ContactsFetcher.ContactsFetchResult> task,
					ContactsFetcher.ContactsFetchResult result, Throwable exception) {
				contactsFetchingTask = null;
				if (exception != null) {
					Log.d("Contacts fetching exception: " + exception.getMessage());
					return;
				}
				queryContactsCache();
			}
	};

	private CallbackAsyncTask.Callback<FBFriendsLoadTask.Result> fbFriendsTaskListener =
					new CallbackAsyncTask.Callback<FBFriendsLoadTask.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<FBFriendsLoadTask.Result> task,
				FBFriendsLoadTask.Result result, Throwable exception) {
			fbFrinedsTask = null;
			if (exception != null) {
				Log.d("FB friends fetching exception: " + exception.getMessage());
				return;
			}
			// The Facebook task writes its rows during its background work, so only a re-read of
			// the cache is needed here.
			queryContactsCache();
		}
	};

	/**
	 * Reads every cached contact sorted by the name column and hands the list to the adapter; it
	 * runs on resume and after each fetch.
	 */
	private void queryContactsCache() {
		Cursor cursor = null;
		try {
			final ContentResolver resolver = App.context().getContentResolver();
			cursor = resolver.query(ContactsModel.CONTENT_URI, null, null, null, "name");

			int typeCol = cursor.getColumnIndex("type");
			int nameCol = cursor.getColumnIndex("name");
			int fb_idCol = cursor.getColumnIndex("fb_id");
			int bc_idCol = cursor.getColumnIndex("bc_id");
			int emailCol = cursor.getColumnIndex("email");
			int phoneCol = cursor.getColumnIndex("phone");
			int picCol = cursor.getColumnIndex("user_pic");


			ArrayList<Contact> contacts = new ArrayList<Contact>();
			while (cursor.moveToNext()) {
				int type = cursor.getInt(typeCol);
				Contact cont = new Contact();
				cont.name = cursor.getString(nameCol);
				cont.pic = cursor.getString(picCol);
				// Only the id column that matches the row's type is read; a row of unknown type
				// keeps just name and pic and is still added.
				switch (type){
				case ContactsModel.TYPE_BRIGHTCAM:
					cont.uid = cursor.getString(bc_idCol);
					break;
				case ContactsModel.TYPE_FACEBOOK:
					cont.fbId = cursor.getString(fb_idCol);
					break;
				case ContactsModel.TYPE_EMAIL:
					cont.email = cursor.getString(emailCol);
					break;
				case ContactsModel.TYPE_PHONE:
					cont.phone = cursor.getString(phoneCol);
					break;
				default:
					Log.d("Unknown contact type");
				}
				contacts.add(cont);
			}
			// An empty table leaves the adapter untouched rather than clearing it, and the
			// subclass hook runs before the adapter receives the new list.
			if (contacts.size() > 0) {
				onContactsLoaded();
				peopleSuggestAdapter.setSorted(contacts);
			}
		} catch (Exception e) {
			Log.d("queryContactsCache exception " + e.getMessage());
			Log.d(Arrays.deepToString(e.getStackTrace()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts or updates one cache row keyed on the contact's highest-priority id and its type, so
	 * fetching the same contact again replaces its row instead of duplicating it.
	 */
	public static void addContactToCache(Contact c) {
		Context context = App.context();
		ContentResolver resolver = context.getContentResolver();

		ContentValues cv = new ContentValues();
		cv.put("name", c.name);
		cv.put("user_pic", c.pic);
		cv.put("bc_id", c.uid);
		cv.put("fb_id", c.fbId);
		cv.put("email", c.email);
		cv.put("phone", c.phone);
		int type = 0;
		StringBuilder where = new StringBuilder();
		ArrayList<String> selArg = new ArrayList<String>();
		// Priority is fbId, then email, then phone, then uid: a contact with both fbId and email
		// is stored as TYPE_FACEBOOK and matched on fb_id only.
		if (c.fbId != null) {
			type = ContactsModel.TYPE_FACEBOOK;
			where.append("fb_id");
			where.append("=?");
			selArg.add(c.fbId);
		} else if (c.email != null) {
			type = ContactsModel.TYPE_EMAIL;
			where.append("email");
			where.append("=?");
			selArg.add(c.email);
		} else if (c.phone != null) {
			type = ContactsModel.TYPE_PHONE;
			where.append("phone");
			where.append("=?");
			selArg.add(c.phone);
		} else if (c.uid != null) {
			type = ContactsModel.TYPE_BRIGHTCAM;
			where.append("bc_id");
			where.append("=?");
			selArg.add(c.uid);
		} else {
			AssertDebug.fail("Unknown contact type");
			return;
		}
		cv.put("type", type);

		where.append(" and ");
		where.append("type");
		where.append("=?");
		selArg.add(String.valueOf(type));

		String[] selArgArr = new String[selArg.size()];
		selArgArr = selArg.toArray(selArgArr);

		int updRowCount = resolver.update(ContactsModel.CONTENT_URI,
				cv, where.toString(), selArgArr);
		// No row matched, so the same values are inserted as a new row.
		if (updRowCount < 1 ) {
			resolver.insert(ContactsModel.CONTENT_URI, cv);
		}
	}

	public abstract void onContactsLoaded();


}
