/*
 * Builds an invite from the Jackson stream as it is read, keeping only the account field and
 * skipping everything else. The caller's parser is left on the invite's END_OBJECT, so the caller
 * can go on with the next item.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.Serializable;

import mobi.fenririx.common.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One pending invite of a conversation: the account (such as an e-mail address) that was invited
 * and has not joined yet.
 */
public class BCInvites implements Serializable {
    private static final long serialVersionUID = 1L;

    public String account;

    /**
     * Expects the parser on the invite's START_OBJECT and consumes up to its END_OBJECT. Errors are
     * logged, and a field read before the error stays set.
     */
    public BCInvites(final JsonParser jsonParser) {
        try {
            while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
                final String curChild = jsonParser.getCurrentName();

                if (curChild == null) {
                    continue;
                }

                if (curChild.equals("account")) {
                    account = jsonParser.getText();
                } else {
                    final JsonToken token = jsonParser.getCurrentToken();
                    // Only containers need skipping; nextValue has already consumed a scalar, so
                    // the loop simply moves on.
                    if (JsonToken.START_ARRAY == token || JsonToken.START_OBJECT == token) {
                        jsonParser.skipChildren();
                    }
                }
            }
        } catch (final Exception e) {
            // The exception is not rethrown; the caller gets an object holding whatever was read,
            // and the parser stays wherever it stopped.
            Log.e("BCInvites parsing exception: " + e.getLocalizedMessage());
        }
    }
}
