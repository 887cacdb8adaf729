/*
 * Reads one Graph API photo object from a Jackson stream parser into three public strings (id,
 * picture and source), skipping every other field; a field the reply lacks stays null.
 */
package mobi.fenririx.mobile.model.social.facebook;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One photo of an album from the Graph API.
 */
public class FacebookPhoto {

    public String id;
    /**
     * URL of the small picture shown in the grid.
     */
    public String picture;
    /**
     * URL of the full-size picture.
     */
    public String source;

    /**
     * Expects the parser on the photo's START_OBJECT and consumes up to its END_OBJECT. Nested
     * values such as images or from are skipped whole.
     */
    public FacebookPhoto(final JsonParser parser) throws IOException {
        // nextValue steps straight to each field's value, so getCurrentName gives that field's
        // name. The loop stops on the photo's own END_OBJECT only because nested objects and
        // arrays are skipped whole below.
        while (parser.nextValue() != JsonToken.END_OBJECT) {
            final String name = parser.getCurrentName();
            if ("id".equals(name)) {
                id = parser.getText();
            } else if ("picture".equals(name)) {
                picture = parser.getText();
            } else if ("source".equals(name)) {
                source = parser.getText();
            } else {
                // Without skipChildren, the END_OBJECT of a nested object would end the loop early
                // and leave the parser inside it; for a scalar value this call does nothing.
                parser.skipChildren();
            }
        }
    }
}
