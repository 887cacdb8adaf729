/*
 * Reads one album object of a Graph API reply straight from a Jackson stream, keeping the id,
 * name, count and cover photo id. Unlike the BC readers, it does not catch parse errors but throws
 * them to the caller. The parser ends on the album's END_OBJECT, ready for the next element.
 */
package mobi.fenririx.mobile.model.social.facebook;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One album of the user from the Graph API. It is handed to the album's photo screen as a
 * Serializable extra.
 */
public class FacebookAlbum implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Number of photos in the album, 0 when the reply has none.
     */
    public int count;
    /**
     * Id of the album's cover photo, or null.
     */
    public String coverPhoto;

    /**
     * Expects the parser on the album's START_OBJECT and consumes up to its END_OBJECT. The cover
     * photo may come as an id or as an object holding the id. Other nested values are skipped
     * whole.
     */
    public FacebookAlbum(final JsonParser parser) throws IOException {
        // Every branch either reads a scalar or consumes its container, so the next nextValue
        // lands on the album's next field.
        while (parser.nextValue() != JsonToken.END_OBJECT) {
            final String name = parser.getCurrentName();
            if ("id".equals(name)) {
                id = parser.getText();
            } else if ("name".equals(name)) {
                this.name = parser.getText();
            } else if ("count".equals(name)) {
                // getIntValue needs a number token; a count sent as a string throws.
                count = parser.getIntValue();
            } else if ("cover_photo".equals(name)) {
                // Both forms, e.g. "cover_photo":"123" and "cover_photo":{"id":"123"}, give
                // coverPhoto "123".
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    coverPhoto = parseCoverPhotoId(parser);
                } else {
                    coverPhoto = parser.getText();
                }
            } else {
                // skipChildren on a scalar returns at once, so unknown plain fields are passed
                // over by nextValue alone.
                parser.skipChildren();
            }
        }
    }

    private static String parseCoverPhotoId(final JsonParser parser) throws IOException {
        String coverId = null;
        // Runs inside the cover object and returns on its END_OBJECT, so the album loop continues;
        // the result is null if the object has no id.
        while (parser.nextValue() != JsonToken.END_OBJECT) {
            if ("id".equals(parser.getCurrentName())) {
                coverId = parser.getText();
            } else {
                parser.skipChildren();
            }
        }
        return coverId;
    }
}
