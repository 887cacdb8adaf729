/*
 * onMessage reads the push extras and posts a notification through postNotification. It then
 * broadcasts the same data with that notification's id. The tap intent repeats the conversation id
 * and type for MessagesActivity. Notification ids come from one static counter that every push
 * shares.
 */
package mobi.fenririx.editor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.fenririx.common.Log;
import mobi.fenririx.editor.ui.conversation.MessagesActivity;

/**
 * Turns a push into a notification and the CONVERSATION_NOTIFICATION broadcast that the
 * conversation screens listen for. The push carries conversation_id, message and type; a type
 * other than a new message (conversation_new_invitation, say) goes along as NOTIFICATION_TYPE,
 * while a new message bumps the conversation's count. The broadcast carries the notification's
 * id, so that a screen in front cancels it; a tap on it opens the conversation's messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Receivers must filter on this action to get the conversation broadcast.
	 */
	public static final String ACTION_CONVERSATION_NOTIFICATION = "CONVERSATION_NOTIFICATION";
	private static final String TYPE_NEW_MESSAGE = "conversation_new_message";
	private static final String CHANNEL_ID = "conversations";

	/**
	 * Pre-incremented, so the first id is 1. It lives only as long as the process, so after a
	 * restart ids start again at 1.
	 */
	private static int lastNotificationId;

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String conversationId = intent.getStringExtra("conversation_id");
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		int notificationId = postNotification(context, conversationId, message, type);

		Intent broadcast = new Intent(ACTION_CONVERSATION_NOTIFICATION);
		broadcast.putExtra("CONVERSATION_ID", conversationId);
		broadcast.putExtra("NOTIFICATION_MESSAGE", message);
		broadcast.putExtra("NOTIFICATION_ID", notificationId);
		// A missing type is treated like a new message and adds no type extra.
		if (type != null && !type.equals(TYPE_NEW_MESSAGE)) {
			broadcast.putExtra("NOTIFICATION_TYPE", type);
		}
		context.sendBroadcast(broadcast);
	}

	/**
	 * Posts the message as a notification of its own and returns its id, never 0.
	 */
	private static synchronized int postNotification(Context context, String conversationId, String message, String type) {
		// The method is static and synchronized, so two pushes handled at once still get different
		// ids.
		int notificationId = ++lastNotificationId;
		Intent open = new Intent(context, MessagesActivity.class);
		open.putExtra(MessagesActivity.EXTRA_CONVERSATION_ID, conversationId);
		open.putExtra(MessagesActivity.EXTRA_CONVERSATION_STARTED_FROM_NOTIFICATION, true);
		open.putExtra("notifications_type", type);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the notification id as the request code gives every notification its own
		// PendingIntent. With one shared request code, FLAG_UPDATE_CURRENT would overwrite older
		// notifications' extras with the newest conversation.
		PendingIntent tap = PendingIntent.getActivity(context, notificationId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist before notify. Creating one that already exists with the same
		// values changes nothing, so this is done for every push.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		manager.notify(notificationId, notification);
		return notificationId;
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing here retries.
		Log.e("GCM error: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
