/*
 * Holds a conversation message either built on the device, with a card whose photo is a local file
 * name, or read field by field from a Jackson stream. Parsing hands nested user and card objects
 * to BCUser and BCCard, which take over the parser until each object's end, then goes on with the
 * message's next field. The created time comes from parseDate and is null when absent or in
 * another form.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.fenririx.common.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One conversation message: its text, its author and the card holding its picture, if any.
 */
public class BCMessage {

    public String uid;
    public String messageText;
    public BCUser user;
    /**
     * Null for a parsed message that has no picture. A message made locally always has one, whose
     * photo is the local file name or null.
     */
    public BCCard card;
    public Date created;

    /**
     * A message made on the device, before or while it is sent. The card is always created, so
     * callers can set its orientation; its photo is the picture's file name, or null for text only.
     */
    public BCMessage(final String messageText, final String pictureFileName) {
        this.messageText = messageText;
        card = new BCCard();
        card.photo = pictureFileName;
    }

    /**
     * Expects the parser on the message's START_OBJECT and consumes up to its END_OBJECT. Errors
     * are logged, and fields read before the error stay set.
     */
    public BCMessage(final JsonParser jsonParser) {
        try {
            // nextValue steps from one field's value to the next, so the loop ends on this
            // message's own END_OBJECT once the nested readers have consumed theirs.
            while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
                final String curChild = jsonParser.getCurrentName();

                if (curChild == null) {
                    continue;
                }

                final JsonToken token = jsonParser.getCurrentToken();
                if (curChild.equals("id")) {
                    uid = jsonParser.getText();
                } else if (curChild.equals("message")) {
                    // A JSON null leaves messageText unset, so it stays null.
                    if (token != JsonToken.VALUE_NULL) {
                        messageText = jsonParser.getText();
                    }
                } else if (curChild.equals("user") && token == JsonToken.START_OBJECT) {
                    // The nested reader must end on the user's END_OBJECT, or this loop would read
                    // the user's fields as message fields.
                    user = new BCUser(jsonParser);
                } else if (curChild.equals("card") && token == JsonToken.START_OBJECT) {
                    card = new BCCard(jsonParser);
                } else if (curChild.equals("created_at")) {
                    // A value that does not match the pattern leaves created null instead of
                    // failing the whole message.
                    created = parseDate(jsonParser.getText());
                } else if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
                    // Unknown nested values, and a user or card that is not an object, are skipped
                    // whole so their inner names are not taken as message fields.
                    jsonParser.skipChildren();
                }
            }
        } catch (final Exception e) {
            Log.e("BCMessage parsing exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads an ISO 8601 time such as "2014-03-01T12:30:00+0000". Anything else gives null.
     */
    private static Date parseDate(final String value) {
        if (value == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat each call, since instances keep mutable state and are not
            // thread-safe; Locale.US keeps parsing independent of the device language, and
            // parse(String) may stop before the end, so trailing text is ignored.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
        } catch (final ParseException e) {
            return null;
        }
    }
}
