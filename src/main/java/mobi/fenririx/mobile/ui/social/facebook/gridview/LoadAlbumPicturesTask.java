/*
 * Fetches one page of an album's photos and parses the JSON with Jackson's streaming parser. In
 * the top-level object, the "data" array becomes FacebookPhoto objects and "paging" yields the
 * next-page URL. An "error" field becomes a thrown FacebookError, and any other field is skipped.
 * The photos and the URL are returned together in a Result.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.mobile.model.social.facebook.FacebookError;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class LoadAlbumPicturesTask extends CallbackAsyncTask<LoadAlbumPicturesTask.Result> {

    private final HttpClient httpClient;
    private final String url;

    public LoadAlbumPicturesTask(HttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }

    @Override
    protected Result doTask() throws Exception {
        String response = httpClient.execute(url, new StringResult());

        JsonParser parser = new JsonFactory().createJsonParser(response);
        // Moves onto the opening brace so that nextValue below walks the top-level fields.
        parser.nextToken();

        List<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
        String valueName;
        String nextPageUrl = null;

        while (parser.nextValue() != JsonToken.END_OBJECT) {
            valueName = parser.getCurrentName();
            if (valueName.equals("data")) {
                // Each nextToken lands on a photo's opening brace, and the FacebookPhoto
                // constructor must consume that object up to its closing brace for this loop to
                // find the array end. For {"data":[{…},{…}]} this adds two photos.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    photos.add(new FacebookPhoto(parser));
                }
            } else if (valueName.equals("error")) {
                // The error is parsed again from the whole response text, not from the parser
                // position.
                throw FacebookError.parseError(response);
            } else if (valueName.equals("paging")) {
                nextPageUrl = parsePaging(parser);
            } else {
                // skipChildren jumps past a nested object or array and does nothing for a scalar
                // value.
                parser.skipChildren();
            }
        }

        return new Result(photos, nextPageUrl);
    }

    /**
     * Walks the paging object's fields and returns the text of "next", or null when the object has
     * no such field. Other fields are skipped.
     */
    private static String parsePaging(JsonParser parser) throws JsonParseException, IOException {
        String nextPageUrl = null;

        while (parser.nextValue() != JsonToken.END_OBJECT) {
            String valueName = parser.getCurrentName();

            if (valueName.equals("next")) {
                nextPageUrl = parser.getText();
            } else {
                parser.skipChildren();
            }
        }
        return nextPageUrl;
    }

    public static class Result {

        public final List<FacebookPhoto> photos;
        public final String nextPageUrl;

        Result(List<FacebookPhoto> photos, String nextPageUrl) {
            this.photos = photos;
            this.nextPageUrl = nextPageUrl;
        }

    }

}
