/*
 * Fetches one page of a conversation's messages in the background and parses the JSON response
 * with a streaming Jackson parser into BCMessage objects. Without a nextPageUrl the first page is
 * requested; with one, that URL is used and the result is flagged as a load-more. Each non-empty
 * page yields the URL of the following page, built from the uid of its first message with type
 * older_than, so the caller can keep paging back.
 */
package mobi.fenririx.editor.ui.conversation;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MessagesLoadTask extends CallbackAsyncTask<MessagesLoadTask.Result> {

    private final boolean isLoadMore;
    private final String conversationId;
    private final String nextPageUrl;

    public MessagesLoadTask(String conversationId, String nextPageUrl) {
        this.conversationId = conversationId;
        this.nextPageUrl = nextPageUrl;
        // A non-null page URL is what marks this task as loading more.
        this.isLoadMore = nextPageUrl != null;
    }

    class Result {
        public List<BCMessage> messagesList;
        public Integer error;
        public boolean isLoadMore;
        public String nextPageUrl;
    }

    @Override
    protected Result doTask() throws Exception {
        final Result result = new Result();
        String url;
        if (nextPageUrl != null) {
            url = nextPageUrl;
        } else {
            url = "https://photoapp.example/api/v3/conversations/" + conversationId + "/messages";
        }

        String response = App.getHttpClient().execute(url, new StringResult());

        JsonFactory jf = new JsonFactory();
        JsonParser jp = jf.createJsonParser(response);

        List<BCMessage> messagesList = new ArrayList<BCMessage>();

        // The response must be a JSON object; anything else throws and fails the task.
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            throw new JsonParseException("Object expected", jp.getCurrentLocation());
        }
        // nextValue moves to each top-level field's value. Fields other than data and error_code
        // are skipped whole with skipChildren.
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String valueName = jp.getCurrentName();

            if (valueName.equals("data") && jp.getCurrentToken() == JsonToken.START_ARRAY) {
                while (jp.nextValue() != JsonToken.END_ARRAY) {
                    // Only object elements of the data array become messages, and BCMessage reads
                    // each object from the parser.
                    if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                        BCMessage message = new BCMessage(jp);
                        messagesList.add(message);
                    }
                }
            } else if (valueName.equals("error_code")) {
                int errorCode = jp.getIntValue();
                // An error_code of 0 leaves error null, so a null error means success.
                if (errorCode != 0) {
                    result.error = errorCode;
                }
            } else {
                jp.skipChildren();
            }
        }

        jp.close();

        result.messagesList = messagesList;

        int size = messagesList.size();
        // An empty page leaves nextPageUrl null.
        if (size > 0) {
            // The first message in the list is the anchor for older_than, so a first uid of 42
            // gives message_id=42.
            result.nextPageUrl = "https://photoapp.example/api/v3/conversations/" + conversationId + "/messages?message_id="
                    + messagesList.get(0).uid + "&type=older_than";
        }

        result.isLoadMore = isLoadMore;
        return result;
    }
}
