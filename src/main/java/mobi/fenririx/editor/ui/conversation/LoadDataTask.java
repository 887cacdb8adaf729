/*
 * Fetches a JSON list of users from the given URL and returns them as BCUser objects. Only objects
 * inside the top-level "data" array are kept; the result always holds a list, empty if none were
 * found.
 */
package mobi.fenririx.editor.ui.conversation;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCUser;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LoadDataTask extends CallbackAsyncTask<LoadDataTask.Result> {

	private String url;

	public LoadDataTask(String url) {
		this.url = url;
	}

	@Override
	protected Result doTask() throws Exception {

		final StringResult resultHandler = new StringResult();
		String strResult = App.getHttpClient().execute(url, resultHandler);

		final JsonFactory jfactory = new JsonFactory();
		final JsonParser parser = jfactory.createJsonParser(strResult);

		List<BCUser> itemsList = new ArrayList<BCUser>();

		if (parser.nextToken() != JsonToken.START_OBJECT) {
			throw new JsonParseException("Object expected", parser.getCurrentLocation());
		}
		while (parser.nextValue() != JsonToken.END_OBJECT) {
			String fieldname = parser.getCurrentName();
			if (fieldname != null) {
				// Entries of the array that are not objects are passed over.
				if (fieldname.equals("data") && parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (parser.nextValue() != JsonToken.END_ARRAY) {
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							BCUser user = new BCUser(parser);
							itemsList.add(user);
						}
					}
				} else if (fieldname.equals("error")) {
					// An "error" field does not stop the task; only its current token is logged
					// and an empty or partial list is returned.
					Log.d(parser.getCurrentToken().toString());
				}
			}
		}
		return new Result(itemsList);
	}

	public static class Result {
		public List<BCUser> itemsList;
		Result(List<BCUser> itemsList) {
			this.itemsList = itemsList;
		}
	}
}
