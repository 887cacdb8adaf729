/*
 * Pages through the user's conversation list one request at a time and passes each page to a
 * listener. A reload fetches the newest page from a fixed URL; each successful result stores the
 * URL of the next older page, which requestNextPage then uses. Both loads share one task field, so
 * a second request while one is running does nothing.
 */
package mobi.fenririx.editor.ui.conversation;

import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;

public class ConversationsListLoader {

	public interface OnConversationsListLoaded{
		void conversationsListLoaded(List<BCConversation> list);
		void conversationsListReloaded(List<BCConversation> list);
	}

	private enum UpdateType {RELOAD_PAGE, LOAD_NEXT_PAGE};

	/**
	 * Non-null while a page request is running; reload and next-page requests both check it.
	 */
	private LoadConversationListTask loadConversationsListTask;

	/**
	 * Null before the first load and after any failed or empty load, which makes hasNextPage false
	 * and requestNextPage a no-op until a reload succeeds.
	 */
	private String nextPageUrl;

	private final OnConversationsListLoaded onConversationsListListener;

	public ConversationsListLoader(OnConversationsListLoaded listener) {
		onConversationsListListener = listener;
	}

	/**
	 * The abandoned task never calls back, so nextPageUrl keeps its value and paging can resume
	 * later.
	 */
	public void cancel() {
		if (loadConversationsListTask != null) {
			loadConversationsListTask.abandon();
			loadConversationsListTask = null;
		}
	}

	public void reloadFeedPage() {
		if (loadConversationsListTask == null && reloadPageUrl != null) {
			loadConversationsListTask = new LoadConversationListTask(reloadPageUrl);
			loadConversationsListTask.execute(reloadPageCallback);
		}
	}

	public void requestNextPage() {
		if (loadConversationsListTask == null && nextPageUrl != null) {
			loadConversationsListTask = new LoadConversationListTask(nextPageUrl);
			loadConversationsListTask.execute(loadNextPageCallback);
		}
	}

	public boolean hasNextPage() {
		return nextPageUrl != null;
	}

	public boolean isLoading() {
		return loadConversationsListTask != null;
	}

	private final CallbackAsyncTask.Callback<LoadConversationListTask.Result> loadNextPageCallback =
		new CallbackAsyncTask.Callback<LoadConversationListTask.Result>() {
			@Override
			public void onFinish(CallbackAsyncTask<LoadConversationListTask.Result> task, LoadConversationListTask.Result result, Throwable exception) {
				// Cleared before notifying, so isLoading is already false inside the listener.
				loadConversationsListTask = null;
				if (exception == null) {
					if (result != null) {
						// The listener runs before nextPageUrl is replaced, so hasNextPage called
						// from within it still reflects the previous page.
						notifyListener(UpdateType.LOAD_NEXT_PAGE, result.conversationsList);
						nextPageUrl = result.nextPageUrl;
					}
					else {
						notifyListener(UpdateType.LOAD_NEXT_PAGE, null);
						nextPageUrl = null;
					}
				} else {
					// On failure the listener receives null rather than a list, and paging stops.
					Log.e(exception);
					notifyListener(UpdateType.LOAD_NEXT_PAGE, null);
					nextPageUrl = null;
				}
			}
	};

	private final CallbackAsyncTask.Callback<LoadConversationListTask.Result> reloadPageCallback =
		new CallbackAsyncTask.Callback<LoadConversationListTask.Result>() {
			@Override
			public void onFinish(CallbackAsyncTask<LoadConversationListTask.Result> task, LoadConversationListTask.Result result, Throwable exception) {
				loadConversationsListTask = null;
				if (exception == null) {
					if (result != null) {
						notifyListener(UpdateType.RELOAD_PAGE, result.conversationsList);
						nextPageUrl = result.nextPageUrl;
					}
					else {
						notifyListener(UpdateType.RELOAD_PAGE, null);
						nextPageUrl = null;
					}
				} else {
					Log.e(exception);
					notifyListener(UpdateType.RELOAD_PAGE, null);
					nextPageUrl = null;
				}
			}
	};

	private void notifyListener(UpdateType updateType, List<BCConversation> conversationsList){
		if (onConversationsListListener != null) {

			switch (updateType) {
			case RELOAD_PAGE:
				onConversationsListListener.conversationsListReloaded(conversationsList);
				break;
			case LOAD_NEXT_PAGE:
				onConversationsListListener.conversationsListLoaded(conversationsList);
				break;
			}
		}
	}

	/**
	 * No shown code reassigns this, so every reload starts from the newest page.
	 */
	private String reloadPageUrl = "https://photoapp.example/api/v3/conversations";

}
