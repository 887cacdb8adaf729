/*
 * Reads one like from a streaming JSON object, taking its source text and, through BCUser, the
 * liking user, and stops at the object's END_OBJECT. clone gives a copy with its own BCUser, so
 * the two likes can be changed separately.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.Serializable;

import mobi.fenririx.common.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BCLike implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String source;
    public BCUser user;

    public BCLike(final JsonParser jsonParser) {
        try {
            while (jsonParser.nextValue()  != JsonToken.END_OBJECT) {
                final String curChild = jsonParser.getCurrentName();

                if (curChild == null) {
                    continue;
                }
                
                if (curChild.equals("source")) {
                    source = jsonParser.getText();
                } else if (curChild.equals("user")) {
                    user = new BCUser(jsonParser);
                    // A null uid marks a user that BCUser failed to parse, so the like keeps no
                    // user.
                    if (user.uid == null) {
                        user = null;
                    }
                } else if (JsonToken.START_ARRAY == jsonParser.getCurrentToken()
                        || JsonToken.START_OBJECT == jsonParser.getCurrentToken()) {
                    // Unknown nested values are skipped whole, so their inner fields and end
                    // stay theirs.
                    jsonParser.skipChildren();
                }
            }
        } catch (final Exception e) {
            // Errors are only logged, and fields read before them stay set.
            Log.e("Exception parsing JSON BCLike: " + e.getLocalizedMessage());
        }
    }

    @Override
    public BCLike clone() throws CloneNotSupportedException {
        final BCLike clone = (BCLike) super.clone();

        if (user != null) {
            clone.user = user.clone();
        }

        return clone;
    }
}
