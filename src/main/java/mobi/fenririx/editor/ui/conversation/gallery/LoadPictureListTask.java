/*
 * Fetches, in the background, a list of cards around an anchor card in a conversation. The
 * direction string goes out as the type parameter and picks the window; the reply is parsed by
 * Parser. getDirection lets a callback shared by several tasks tell which request finished.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.social.bcam.BCCard;

import org.apache.http.client.ResponseHandler;

public class LoadPictureListTask extends CallbackAsyncTask<List<BCCard>> {
	/**
	 * MEDIUM loads the first window around the opening card, NEWER_THAN extends the left end and
	 * OLDER_THAN the right end.
	 */
	public static final String DIRECTION_MEDIUM = "medium";
	public static final String DIRECTION_NEWER_THAN = "newer_than";
	public static final String DIRECTION_OLDER_THAN = "older_than";

	private final String conversationId;
	private final String anchorCardId;
	private final String direction;
	
	public LoadPictureListTask(String conversationId, String anchorCardId, String direction) {
		this.conversationId = conversationId;
		this.anchorCardId = anchorCardId;
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}
	
	@Override
	protected List<BCCard> doTask() throws Exception {
		Parser parser = new Parser();
		ResponseHandler<List<BCCard>> responseHandler = new ApiResponseHandler<List<BCCard>>(parser);

		// Both ids are inserted unencoded, so they must already be valid in a query string.
		String url = "http://photoapp.example/api/v3/conversations/" + conversationId + "/cards?card_id=" + anchorCardId
			+ "&type=" + direction;
		return App.getHttpClient().execute(url, responseHandler);
	}
}
