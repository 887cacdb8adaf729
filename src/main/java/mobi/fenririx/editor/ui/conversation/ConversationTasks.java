/*
 * Holds background tasks that leave, delete or update one conversation on the server. Each task
 * builds its URL from the conversation id given at construction and runs its request through the
 * app's HTTP client inside doTask.
 */
package mobi.fenririx.editor.ui.conversation;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.card.post.CountingMultipartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class ConversationTasks {

	/**
	 * Posts to the conversation's leave endpoint; the response body is ignored and the task's
	 * result is always null.
	 */
	public static class Leave extends CallbackAsyncTask<Void>{

		private final String conversationId;

		public Leave(String aConversationId){
			conversationId = aConversationId;
		}

		@Override
		protected Void doTask() throws Exception {
			String url = "https://photoapp.example/api/v3/conversations/" + conversationId + "/leave";
			// Returns null for every response, so nothing from the reply reaches the caller.
			ResponseHandler<String> rh = new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					return null;
				}
			};
			App.getHttpClient().executePost(url, rh);
			return null;
		}
	}

	/**
	 * Sends an HTTP DELETE for the conversation; as with Leave, the reply is discarded.
	 */
	public static class Delete extends CallbackAsyncTask<Void>{

		private final String conversationId;

		public Delete(String aConversationId){
			conversationId = aConversationId;
		}

		@Override
		protected Void doTask() throws Exception {
			String url = "https://photoapp.example/api/v3/conversations/" + conversationId;
			ResponseHandler<String> rh = new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					return null;
				}
			};
			App.getHttpClient().executeDelete(url, rh);
			return null;
		}
	}

	/**
	 * Posts the conversation's title and member list as a multipart form and reports whether the
	 * server answered with a 2xx status.
	 */
	public static class Update extends CallbackAsyncTask<Update.Result> {

		private final String conversationId;
		private final String title;
		private final List<Contact> contacts;
		private final String fbRequestId;

		public Update(String aConversationId,
				String aTitle, List<Contact> aContacts, String aFbRequestId){
			conversationId = aConversationId;
			title = aTitle;
			contacts = aContacts;
			fbRequestId = aFbRequestId;
		}

		@Override
		protected Result doTask() throws Exception {

			final Result result = new Result();


			String url = "https://photoapp.example/api/v3/conversations/" + conversationId;
			final HttpPost request = new HttpPost(url);

			final CountingMultipartEntity entity = new CountingMultipartEntity();

			entity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
			// Each contact gives at most one users[] part, choosing email, then Facebook id, then
			// uid: a contact with fbId "7" and request id "r1" is sent as "fb:7:r1", and a contact
			// with none of the three is left out.
			for (Contact c : contacts) {
				String token = null;
				if (c.email != null) {
					token = c.email;
				} else if (c.fbId != null) {
					token = "fb:" + c.fbId;
					if (fbRequestId != null) {
						token += ":" + fbRequestId;
					}
				} else if (c.uid != null) {
					token = c.uid;
				}
				if (token != null) {
					entity.addPart("users[]", new StringBody(token, Charset.forName("UTF-8")));
				}
			}

			request.setEntity(entity);

			final HttpResponse response = App.getHttpClient().client().execute(request);

			int responseCode = response.getStatusLine().getStatusCode();
			// Integer division keeps the hundreds digit: 204 gives 2 and counts as sent, 302 gives
			// 3 and does not. A non-2xx reply does not throw.
			result.isSent = responseCode/100 == 2;
			// Consuming the body hands the connection back to the pool.
			EntityUtils.consume(response.getEntity());
			return result;}


		public class Result {
			public boolean isSent;
		}
	}
	
}
