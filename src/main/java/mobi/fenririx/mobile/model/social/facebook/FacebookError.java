/*
 * Turns a Graph API error body into an exception carrying the error's message, type and code.
 * parseError never throws: it starts from default values and overwrites each one as the matching
 * field is read, so a partial or unreadable body still gives a usable FacebookError. Keys outside
 * the error object, and unknown keys inside it, are skipped whole.
 */
package mobi.fenririx.mobile.model.social.facebook;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An error reply of the Graph API, {"error":{"message":...,"type":...,"code":...}}. The message
 * is the exception's message.
 */
public class FacebookError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final int code;

    public FacebookError(final String message, final String type, final int code) {
        super(message);
        this.type = type;
        this.code = code;
    }

    /**
     * Reads the error object of a Graph reply. Fields that are missing, or a reply that cannot be
     * read, leave the defaults: a generic message, a null type and code -1.
     */
    public static FacebookError parseError(final String response) {
        String message = "Unknown Facebook error";
        String type = null;
        int code = -1;

        try {
            final JsonParser parser = new JsonFactory().createJsonParser(response);
            // When the body is not a JSON object, e.g. an HTML page, the defaults are returned as
            // they are.
            if (parser.nextToken() == JsonToken.START_OBJECT) {
                while (parser.nextValue() != JsonToken.END_OBJECT) {
                    // Only an error key whose value is an object is read; "error":"text" is
                    // skipped and leaves the defaults.
                    if ("error".equals(parser.getCurrentName()) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        while (parser.nextValue() != JsonToken.END_OBJECT) {
                            final String name = parser.getCurrentName();
                            if ("message".equals(name)) {
                                message = parser.getText();
                            } else if ("type".equals(name)) {
                                type = parser.getText();
                            } else if ("code".equals(name)) {
                                // getIntValue throws if code is not a number, which ends parsing
                                // while keeping the message and type already read.
                                code = parser.getIntValue();
                            } else {
                                parser.skipChildren();
                            }
                        }
                    } else {
                        parser.skipChildren();
                    }
                }
            }
            parser.close();
        } catch (final IOException e) {
            // The values read before the failure are kept.
        }

        return new FacebookError(message, type, code);
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
