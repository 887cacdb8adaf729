/*
 * Fetches the user's Facebook friends from the Graph API and stores each one in the contacts cache
 * as it is parsed. The reply is read as a stream: every object in the "data" array becomes a
 * Contact written through addContactToCache, and an "error" field turns the whole body into a
 * thrown Facebook error.
 */
package mobi.fenririx.editor.ui.conversation;

import java.io.IOException;
import java.util.ArrayList;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.facebook.FacebookError;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FBFriendsLoadTask extends CallbackAsyncTask<FBFriendsLoadTask.Result> {
	@Override
	protected Result doTask() throws Exception {
		Result result = new Result();

		String access_token = FacebookUtils.getAccessToken(App.context());
		// Only id and name are requested, which are the two fields parserFBUser keeps.
		String url = "https://graph.facebook.com/me/friends?fields=id,name&access_token=" + access_token;
		final StringResult resultHandler = new StringResult();
		String strResult = App.getHttpClient().execute(url, resultHandler);

		final JsonFactory jfactory = new JsonFactory();
		final JsonParser parser = jfactory.createJsonParser(strResult);

		if (parser.nextToken() != JsonToken.START_OBJECT) {
			throw new JsonParseException("Object expected", parser.getCurrentLocation());
		}
		while (parser.nextValue()!=JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			if (fieldName != null) {
				// After nextValue the parser sits on the array's opening token, which is why the
				// array check is made on the current token.
				if (fieldName.equals("data") && parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (parser.nextValue()!=JsonToken.END_ARRAY) {
						// Rows are written immediately, on the background thread, so friends
						// already stored stay cached even if the reply later reports an error.
						ConversationSettingsAbstract.addContactToCache(parserFBUser(parser));
					}
				} else if (fieldName.equals("error")) {
					throw FacebookError.parseError(strResult);
				}
			}
		}
		// The list field of the result is never filled; friends reach the screen only through the
		// cache.
		return result;
	}

	/**
	 * Expects the parser on an element's opening brace and consumes tokens up to its closing
	 * brace, leaving the outer loop on the next element.
	 */
	private Contact parserFBUser(JsonParser parser) throws JsonParseException, IOException {
		Contact user = new Contact();

		while (parser.nextValue()!=JsonToken.END_OBJECT) {
			String fieldname = parser.getCurrentName();
			if (fieldname != null) {
				if (fieldname.equals("id")){
					user.fbId = parser.getText();
					// The picture URL is built from the id alone, so no extra request is needed
					// for it.
					user.pic = "https://graph.facebook.com/" + user.fbId + "/picture";
				} else if (fieldname.equals("name")) {
					user.name = parser.getText();
				} else {
					// skipChildren steps over nested objects or arrays so their closing tokens are
					// not mistaken for this element's end.
					parser.skipChildren();
				}
			}
		}
		return user;
	}

	public class Result {
		public ArrayList<Contact> frineds;
	}
}
