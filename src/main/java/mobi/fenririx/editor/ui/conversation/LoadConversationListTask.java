/*
 * Downloads one page of conversations from the given URL and returns the parsed list together with
 * the URL of the next older page. The reply's "data" field may be a single object or an array of
 * objects, each read by the BCConversation constructor straight from the stream parser.
 */
package mobi.fenririx.editor.ui.conversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class LoadConversationListTask extends CallbackAsyncTask<LoadConversationListTask.Result> {

	private final String loadUrl;

	LoadConversationListTask(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	@Override
	protected Result doTask() throws Exception {

		final Result result = new Result();

		final StringResult resultHandler = new StringResult();

		String strResult = App.getHttpClient().execute(loadUrl, resultHandler);

		final JsonFactory jfactory = new JsonFactory();
		final JsonParser parser = jfactory.createJsonParser(strResult);

		List<BCConversation> conversationsList = new ArrayList<BCConversation>();

		if (parser.nextToken() != JsonToken.START_OBJECT) {
			throw new JsonParseException("Object expected", parser.getCurrentLocation());
		}
		while (parser.nextValue()!=JsonToken.END_OBJECT) {
			String fieldname = parser.getCurrentName();
			// A lone object and an array both end up as list entries, so callers always receive a
			// list.
			if (fieldname != null && fieldname.equals("data")) {
				JsonToken nextToken = parser.getCurrentToken();
				if (nextToken == JsonToken.START_OBJECT) {
					BCConversation conversation = new BCConversation(parser);
					conversationsList.add(conversation);
				} else if (nextToken == JsonToken.START_ARRAY) {
					while (parser.nextValue()!=JsonToken.END_ARRAY) {
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							BCConversation conversation = new BCConversation(parser);
							conversationsList.add(conversation);
						}
					}
				}
			} else if (fieldname != null && fieldname.equals("error_code")) {
				int errorCode = parser.getIntValue();
				if (errorCode != 0) {
					Log.d("conversations list error: " + errorCode);
				}
			} else {
				// Unknown fields are skipped whole so their nested tokens cannot end the loop
				// early.
				parser.skipChildren();
			}
		}
		parser.close();
		result.conversationsList = conversationsList;

		int listCount = conversationsList.size();
		if (listCount > 0) {
			// The last conversation in the page is the paging cursor: its uid and updatedOn go
			// into an older_than query, with the timestamp URL-encoded because it is placed in a
			// query string.
			BCConversation oldestConversation = conversationsList.get(listCount - 1);
			result.nextPageUrl = "https://photoapp.example/api/v3/conversations?conversation_id=" +
					oldestConversation.uid + "&timestamp=" +
					URLEncoder.encode(oldestConversation.updatedOn) + "&type=older_than";
		} else {
			// An empty page yields no next URL, which stops ConversationsListLoader from
			// requesting more.
			result.nextPageUrl = null;
		}

		return result;
	}

	public class Result {
		public List<BCConversation> conversationsList;
		public String nextPageUrl;
	}
}
