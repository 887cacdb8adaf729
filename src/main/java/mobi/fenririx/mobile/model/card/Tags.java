/*
 * Converts between a card's tags and message and the JSON text stored as a media description,
 * using Jackson's streaming generator and parser. serializeDescription writes only the non-empty
 * parts, and parseDescription reads them back, tolerating any other text by returning an empty
 * Description rather than failing. Both treat empty strings like null, so a round trip of "" gives
 * null.
 */
package mobi.fenririx.mobile.model.card;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads and writes the tags and message kept in a picture's MediaStore description. The
 * description is a JSON object such as {"tags":"a,b","message":"hello"}, where tags is the
 * comma-joined tag list; a part that is empty is left out.
 */
public final class Tags {

    private static final String TAGS_KEY = "tags";
    private static final String MESSAGE_KEY = "message";

    /**
     * Tags and message read from a description. Either is null when absent or empty.
     */
    public static final class Description {
        public final String tagsString;
        public final String message;

        private Description(final String tagsString, final String message) {
            this.tagsString = tagsString;
            this.message = message;
        }
    }

    /**
     * Returns null when both tags and message are null or empty, so the description is cleared.
     */
    public static String serializeDescription(final String tagsString, final String message) {
        final boolean hasTags = tagsString != null && tagsString.length() > 0;
        final boolean hasMessage = message != null && message.length() > 0;
        if (!hasTags && !hasMessage) {
            return null;
        }

        // A fresh JsonFactory per call; the output is built in memory, e.g. tags "a,b" and a null
        // message give {"tags":"a,b"}.
        final StringWriter writer = new StringWriter();
        try {
            final JsonGenerator generator = new JsonFactory().createJsonGenerator(writer);
            generator.writeStartObject();
            if (hasTags) {
                generator.writeStringField(TAGS_KEY, tagsString);
            }
            if (hasMessage) {
                generator.writeStringField(MESSAGE_KEY, message);
            }
            generator.writeEndObject();
            // Closing the generator flushes its buffered output into the writer; calling toString
            // before this could miss the end of the object.
            generator.close();
        } catch (final IOException e) {
            // A StringWriter does not throw.
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    /**
     * Never returns null. A null description, or one that is not in this format (for example
     * written by another app), gives no tags and no message.
     */
    public static Description parseDescription(final String description) {
        String tagsString = null;
        String message = null;

        // A cheap check that skips parsing for plain-text descriptions; leading whitespace before
        // the brace also counts as not this format.
        if (description != null && description.startsWith("{")) {
            try {
                final JsonParser parser = new JsonFactory().createJsonParser(description);
                // Any top-level value other than an object leaves both parts null.
                if (parser.nextToken() == JsonToken.START_OBJECT) {
                    while (parser.nextValue() != JsonToken.END_OBJECT) {
                        final String name = parser.getCurrentName();
                        final JsonToken token = parser.getCurrentToken();
                        // A key counts only with a string value, e.g. {"tags":5} leaves tags null;
                        // a repeated key keeps its last value.
                        if (TAGS_KEY.equals(name) && token == JsonToken.VALUE_STRING) {
                            tagsString = parser.getText();
                        } else if (MESSAGE_KEY.equals(name) && token == JsonToken.VALUE_STRING) {
                            message = parser.getText();
                        } else {
                            // skipChildren passes over a nested object or array whole and does
                            // nothing on a scalar, so inner keys are never mistaken for top-level
                            // ones.
                            parser.skipChildren();
                        }
                    }
                }
                parser.close();
            } catch (final IOException e) {
                // Malformed JSON drops anything read before the failure, so a half-read
                // description gives neither part.
                tagsString = null;
                message = null;
            }
        }

        // Explicit empty strings, e.g. {"message":""}, become null to match Description's
        // contract.
        if (tagsString != null && tagsString.length() == 0) {
            tagsString = null;
        }
        if (message != null && message.length() == 0) {
            message = null;
        }
        return new Description(tagsString, message);
    }

    private Tags() {
    }
}
