/*
 * Builds a conversation from a streaming JSON object, reading fields until its closing brace and
 * passing the creator, each user and each invite object to BCUser and BCInvites, which consume
 * their own values. uid also serves as a success flag: any exception while parsing clears it, so
 * callers can drop conversations whose uid is null.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BCConversation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;
    public BCUser creator;
    public String title;
    public String updatedOn;
    /**
     * Boxed so that a count missing from the JSON stays null rather than reading as zero.
     */
    public Integer usersCount;
    public Integer newMessagesCount;
    public String cover;
    public List<BCUser> users;
    public List<BCInvites> invites;

    public BCConversation(final JsonParser jsonParser) {
        try {
            while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
                final String fieldname = jsonParser.getCurrentName();

                if (fieldname == null) {
                    continue;
                }
                if (fieldname.equals("id")) {
                    uid = jsonParser.getText();
                } else if (fieldname.equals("title")) {
                    title = jsonParser.getText();
                } else if (fieldname.equals("creator")) {
                    // Kept even when BCUser cleared its uid after a failed parse, unlike in the
                    // card and like readers.
                    creator = new BCUser(jsonParser);
                } else if (fieldname.equals("users")) {
                    users = parseUsers(jsonParser);
                } else if (fieldname.equals("users_count")) {
                    usersCount = jsonParser.getIntValue();
                } else if (fieldname.equals("new_messages_count")) {
                    newMessagesCount = jsonParser.getIntValue();
                } else if (fieldname.equals("background_url")) {
                    cover = jsonParser.getText();
                } else if (fieldname.equals("updated_on")) {
                    updatedOn = jsonParser.getText();
                } else if (fieldname.equals("invites")) {
                    invites = parseInvites(jsonParser);
                } else {
                    final JsonToken token = jsonParser.getCurrentToken();
                    if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
                        jsonParser.skipChildren();
                    }
                }
            }
        } catch (Exception e) {
            // Fields parsed before the error keep their values, and only uid is reset.
            uid = null;
        }
    }

    /**
     * Reads the array up to END_ARRAY, turning object elements into users and passing over
     * scalars. Errors reach the constructor's catch, and parseInvites below works the same way.
     */
    private List<BCUser> parseUsers(final JsonParser jsonParser) throws JsonParseException, IOException {
        final ArrayList<BCUser> result = new ArrayList<BCUser>();
        while (jsonParser.nextValue() != JsonToken.END_ARRAY) {
            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                result.add(new BCUser(jsonParser));
            }
        }
        return result;
    }

    private List<BCInvites> parseInvites(final JsonParser jsonParser) throws JsonParseException, IOException {
        final ArrayList<BCInvites> result = new ArrayList<BCInvites>();
        while (jsonParser.nextValue() != JsonToken.END_ARRAY) {
            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                result.add(new BCInvites(jsonParser));
            }
        }
        return result;
    }
}
