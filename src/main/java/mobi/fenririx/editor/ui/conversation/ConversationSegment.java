package mobi.fenririx.editor.ui.conversation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.common.ConnectionFragment;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.StateChanged;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;

public final class ConversationSegment extends UiSegment{

	public final static String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

	private View.OnClickListener onFacebookLogInClickListener;
	private View.OnClickListener onOdnoklasnikiLogInClickListener;

	public void setOnFacebookLogInClickListener(View.OnClickListener onFacebookLogInClickListener) {
		this.onFacebookLogInClickListener = onFacebookLogInClickListener;
	}

	public void setOnOdnoklasnikiLogInClickListener(View.OnClickListener onOdnoklasnikiLogInClickListener) {
		this.onOdnoklasnikiLogInClickListener = onOdnoklasnikiLogInClickListener;
	}
	private PullToRefreshListView pullToRefresh;
	private ListView list;
	private View feedLoadingProgress;
	private ConversationListAdapter listAdapter;

	private static final int SEGMENT_STATE_LOGGED_OUT = 1;
	private static final int SEGMENT_STATE_NO_CONVERSATION = 2;
	private static final int SEGMENT_STATE_HAS_CONVERSATIONS = 3;

	private final Auth auth;
	private int segmentState;
	private View connectionLostLayout;
	private boolean wasNetworkProblems;
	private ConversationsListLoader conversationsListLoader;
	private BroadcastReceiver receiver;
	private boolean wasSuccessfullyUpdated;

	public ConversationSegment() {
		auth = App.getAuthStatic();
		conversationsListLoader = new ConversationsListLoader(conversationsListLoadedListener);
	}

	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if ((auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn()) && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					if (!conversationsListLoader.isLoading() && conversationsListLoader.hasNextPage()) {
						conversationsListLoader.requestNextPage();
					}
			}
		}

	};


	private PullToRefreshBase.OnRefreshListener<ListView> onPullToRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (conversationsListLoader.isLoading()) {
				conversationsListLoader.cancel();
			}
			conversationsListLoader.reloadFeedPage();

			doRefresh();
		}
	};

	private final mobi.fenririx.common.message.Handler<StateChanged> authStateChangedhandler = new mobi.fenririx.common.message.Handler<StateChanged>(StateChanged.class) {
		@Override
		protected void handle(StateChanged message) {

			if (getView() == null || getActivity() == null) {
				return;
			}

			if (auth.isLoggedInNotPhantom()) {
				doRefresh();
			} else {
				conversationsListLoader.cancel();
				pullToRefresh.onRefreshComplete();
			}

			updateLoggingInViews();

			updateSegmentState();
		}

	};




	@Override
	protected View onCreateView(Context context, LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.conversation_segment, null);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.feed_pullToRefresh);
		pullToRefresh.setOnRefreshListener(onPullToRefreshListener);

		list = pullToRefresh.getRefreshableView();

		list.setCacheColorHint(0);
		list.setDivider(null);
		list.setSelector(android.R.color.transparent);
		list.setScrollingCacheEnabled(false);

		listAdapter = new ConversationListAdapter(getActivity());
		listAdapter.setOnItemClickListener(onListItemClickListener);




		feedLoadingProgress = view.findViewById(R.id.progressLayout);
		
		
		ConnectionFragment connectionFragment = (ConnectionFragment) (((MainActivity)(getActivity())).getSupportFragmentManager().findFragmentById(R.id.connectionLostLayout));		
		connectionFragment.setOnRetryListener(onRetryListener);
		connectionLostLayout = connectionFragment.getView();
	
		
		
		list.setOnScrollListener(onScrollListener);

		view.findViewById(R.id.facebookLoginButton).setOnClickListener(onFacebookLogInClickListener);
		view.findViewById(R.id.odnoklasnikiLoginButton).setOnClickListener(onOdnoklasnikiLogInClickListener);
		updateLoggingInViews();
		updateSegmentState();
		doRefresh();
	}


	public void doRefresh() {
		if (auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn()) {
			if (listAdapter.getCount() < 1) {
				connectionLostLayout.setVisibility(View.INVISIBLE);
				feedLoadingProgress.setVisibility(View.VISIBLE);
			}
			
			if (!conversationsListLoader.isLoading()) {
				conversationsListLoader.reloadFeedPage();
			}
		} else {
			connectionLostLayout.setVisibility(View.INVISIBLE);
		}
	}

	private ConnectionFragment.OnRetryListener onRetryListener = new ConnectionFragment.OnRetryListener() {

		@Override
		public void onRetry() {
			doRefresh();
		}
	};

	private ConversationsListLoader.OnConversationsListLoaded conversationsListLoadedListener = new ConversationsListLoader.OnConversationsListLoaded() {

		@Override
		public void conversationsListLoaded(List<BCConversation> conversationsList) {
			feedLoadingProgress.setVisibility(View.GONE);
			pullToRefresh.onRefreshComplete();
			if (conversationsList != null) {
				listAdapter.addData(conversationsList);
				wasSuccessfullyUpdated = true;
				wasNetworkProblems = false;
			} else {
				wasNetworkProblems = true;
			}

			updateSegmentState();
			updateRetryVisibility();
		}

		@Override
		public void conversationsListReloaded(List<BCConversation> conversationsList) {
			feedLoadingProgress.setVisibility(View.GONE);
			pullToRefresh.onRefreshComplete();
			if (conversationsList != null) {
				listAdapter.setData(conversationsList);
				wasSuccessfullyUpdated = true;
				wasNetworkProblems = false;
			} else {
				wasNetworkProblems = true;
			}

			updateSegmentState();
			updateRetryVisibility();
		}

	};


	private final ConversationListAdapter.OnItemClickListener onListItemClickListener = new ConversationListAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(BCConversation conversation) {
			Intent intent = new Intent(getActivity(), MessagesActivity.class);
			intent.putExtra("EXTRA_CONVERSATION_ID", conversation.uid);
			intent.putExtra("EXTRA_CONVERSATION_TITLE", conversation.title);

			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_MESSAGES_ACTIVITY);
			getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		}
	};


	@Override
	public void onResume() {
		super.onResume();


		IntentFilter intentFilter = new IntentFilter("CONVERSATION_NOTIFICATION");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String receivedConversationId = intent.getStringExtra("CONVERSATION_ID"); 
				
				if (!intent.hasExtra(NOTIFICATION_TYPE) ) {
					int listSize = listAdapter.getCount();
					for (int i = 0; i < listSize; i++) {
						BCConversation c = listAdapter.getItem(i);
						if (c.uid.equals(receivedConversationId)) {
							c.newMessagesCount++;
							listAdapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					if (intent.getStringExtra(NOTIFICATION_TYPE).equals("conversation_new_invitation")) {
						doRefresh();
					}
				}

				String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");

				Integer notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
				if (notificationId != 0) {
					NotificationManager notificationManager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(notificationId);
				}

				Toast.makeText(getActivity(), notificationMessage, Toast.LENGTH_SHORT).show();
			}

		};

		getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

	}


	@Override
	public void onPause() {
		super.onPause();

		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}


	public void updateConversation(String receivedConversationId, String newTitle) {
		if (listAdapter == null) {
			return;
		}
		int listSize = listAdapter.getCount();
		for (int i = 0; i < listSize; i++) {
			BCConversation conversation = listAdapter.getItem(i);
			if (conversation.uid.equals(receivedConversationId)) {
				conversation.newMessagesCount = 0;
				conversation.title = newTitle;
				listAdapter.removeItem(i);
				listAdapter.insertItem(conversation, i);
				updateSegmentState();
				return;
			}
		}
	}
	

	private void updateSegmentState() {
		int newSegmentState;
		if (!(auth.isLoggedInNotPhantom()) && !(auth.isPhantomLoggedIn())) {
			newSegmentState = SEGMENT_STATE_LOGGED_OUT;
		} else if (listAdapter.getCount() <= 0 && wasSuccessfullyUpdated) {
			newSegmentState = SEGMENT_STATE_NO_CONVERSATION;
		} else {
			newSegmentState = SEGMENT_STATE_HAS_CONVERSATIONS;
		}

		if (newSegmentState != segmentState) {
			segmentState = newSegmentState;
			onSegmentStateChanged();
		}
	}

	private void onSegmentStateChanged() {
		if (getView() == null || getActivity() == null) {
			return;
		}
		if (segmentState == SEGMENT_STATE_HAS_CONVERSATIONS) {
			pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			list.setAdapter(listAdapter);
		} else {
			feedLoadingProgress.setVisibility(View.GONE);

			if (!(auth.isPhantomLoggedIn())) {
				pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			list.setAdapter(null);
		} 

	}


	private void updateLoggingInViews() {
		boolean loggedIn = auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn();
		getView().findViewById(R.id.login_banner).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
	}


	private void updateRetryVisibility() {
		// "Retry" is shown only when loading failed and there is nothing to show.
		if (wasNetworkProblems && listAdapter.getCount() == 0) {
			connectionLostLayout.setVisibility(View.VISIBLE);
		} else {
			connectionLostLayout.setVisibility(View.INVISIBLE);
		}
	}


}
