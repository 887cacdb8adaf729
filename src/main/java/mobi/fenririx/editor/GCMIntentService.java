package mobi.fenririx.editor;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.fenririx.common.Log;

/**
 * Turns a push into the CONVERSATION_NOTIFICATION broadcast that the conversation screens listen
 * for. The push carries conversation_id, message and type; a type other than a new message
 * (conversation_new_invitation, say) goes along as NOTIFICATION_TYPE, while a new message bumps
 * the conversation's count.
 */
public class GCMIntentService extends GCMBaseIntentService {
	public static final String ACTION_CONVERSATION_NOTIFICATION = "CONVERSATION_NOTIFICATION";
	private static final String TYPE_NEW_MESSAGE = "conversation_new_message";

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent broadcast = new Intent(ACTION_CONVERSATION_NOTIFICATION);
		broadcast.putExtra("CONVERSATION_ID", intent.getStringExtra("conversation_id"));
		broadcast.putExtra("NOTIFICATION_MESSAGE", intent.getStringExtra("message"));
		String type = intent.getStringExtra("type");
		if (type != null && !type.equals(TYPE_NEW_MESSAGE)) {
			broadcast.putExtra("NOTIFICATION_TYPE", type);
		}
		context.sendBroadcast(broadcast);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCM error: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
