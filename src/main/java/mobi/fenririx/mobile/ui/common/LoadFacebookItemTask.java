/*
 * Reads the Graph object named by itemId as a JSON string, parses it into a FacebookPhotoItem,
 * then saves the picture at the item's source URL into imageFileName. Both requests go through the
 * shared HttpClient on the task's worker side. The item is returned only after the file has been
 * written. Any failure, whether HTTP, JSON or Graph, leaves doTask as an exception.
 */
package mobi.fenririx.mobile.ui.common;

import java.io.File;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.mobile.model.social.facebook.FacebookError;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhotoItem;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Reads a Facebook post's photo from the Graph API and downloads its full-size picture into the
 * given file. A Graph error reply fails with its FacebookError.
 */
public class LoadFacebookItemTask extends CallbackAsyncTask<FacebookPhotoItem> {

    private final HttpClient httpClient;
    private final String itemId;
    private final String accessToken;
    private final String imageFileName;

    public LoadFacebookItemTask(HttpClient httpClient, String itemId, String accessToken, String imageFileName) {
        this.httpClient = httpClient;
        this.itemId = itemId;
        this.accessToken = accessToken;
        this.imageFileName = imageFileName;
    }

    @Override
    protected FacebookPhotoItem doTask() throws Exception {
        // The whole reply is read into a string first, so the same text can be parsed as a photo
        // and, if that fails, handed to FacebookError.parseError.
        String response = httpClient.execute("https://graph.facebook.com/" + itemId + "?access_token=" + accessToken, new StringResult());
        JsonParser parser = new JsonFactory().createJsonParser(response);
        // Moves the parser onto the reply's first token, the start of its object, before
        // FacebookPhotoItem reads from it.
        parser.nextToken();
        FacebookPhotoItem item = new FacebookPhotoItem(parser);
        // A reply without a source, such as a Graph error object, is thrown here, so no download
        // starts for it.
        if (item.source == null) {
            throw FacebookError.parseError(response);
        }
        // A failed download throws out of doTask, so the parsed item is never returned without its
        // file.
        httpClient.execute(item.source, new FileResult(new File(imageFileName)));
        return item;
    }

}
