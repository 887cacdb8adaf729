/*
 * Parses a photo fetched by its own id in exactly the way FacebookPhoto parses an album photo; it
 * adds no fields, only a separate type.
 */
package mobi.fenririx.mobile.model.social.facebook;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * One photo read by its own id from the Graph API, such as the photo of a post.
 */
public class FacebookPhotoItem extends FacebookPhoto {

    public FacebookPhotoItem(final JsonParser parser) throws IOException {
        super(parser);
    }
}
