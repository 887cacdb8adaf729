/*
 * Describes a user of the photo service and reads one from a streaming JSON object, including the
 * nested relationship, which records a relation in each direction. On any parse error uid is set
 * to null, and BCCard and BCLike use that as the sign to discard the user. clone copies the
 * relationship too, and userHasName tells whether a user has a real display name.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.Serializable;

import mobi.fenririx.common.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BCUser implements
        Serializable,
        Cloneable {

    private static final long serialVersionUID = 1L;

    public String uid;
    public String name;
    public boolean isActive;
    public String pic;
    public String picFull;
    public String service;
    public String serviceUid;
    public BCRelationship relationship;
    /**
     * Filled from "cards_count". It is boxed like the other counts, so a missing value stays null.
     */
    public Integer photosCount;
    public Integer likesCount;
    public Integer followersCount;
    public Integer followingsCount;

    public BCUser() {
    }

    public BCUser(final JsonParser jsonParser) {
        try {
            while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
                final String curChild = jsonParser.getCurrentName();

                if (curChild == null) {
                    continue;
                }

                if (curChild.equals("id")) {
                    uid = jsonParser.getText();
                } else if (curChild.equals("name")) {
                    name = jsonParser.getText();
                } else if (curChild.equals("is_active")) {
                    isActive = jsonParser.getBooleanValue();
                } else if (curChild.equals("avatar")) {
                    pic = jsonParser.getText();
                } else if (curChild.equals("avatar_full")) {
                    picFull = jsonParser.getText();
                } else if (curChild.equals("service")) {
                    service = jsonParser.getText();
                } else if (curChild.equals("service_user_id")) {
                    serviceUid = jsonParser.getText();
                } else if (curChild.equals("cards_count")) {
                    photosCount = jsonParser.getIntValue();
                } else if (curChild.equals("likes_count")) {
                    likesCount = jsonParser.getIntValue();
                } else if (curChild.equals("followers_count")) {
                    followersCount = jsonParser.getIntValue();
                } else if (curChild.equals("followings_count")) {
                    followingsCount = jsonParser.getIntValue();
                } else if (curChild.equals("relationship")) {
                    relationship = parseRelationship(jsonParser);
                } else {
                    final JsonToken token = jsonParser.getCurrentToken();
                    if (JsonToken.START_ARRAY == token || JsonToken.START_OBJECT == token) {
                        jsonParser.skipChildren();
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("BCUser parsing exception:" + e.getLocalizedMessage());
            // Fields read before the error keep their values, and only uid signals the failure.
            uid = null;
        }
    }

    @Override
    public BCUser clone() throws CloneNotSupportedException {
        final BCUser clone = (BCUser) super.clone();

        if (relationship != null) {
            clone.relationship = (BCRelationship) relationship.clone();
        }

        return clone;
    }

    /**
     * False for a null user, a null name and the exact name "Anonymous". For example, "anonymous"
     * in lower case still counts as a name.
     */
    public static boolean userHasName(final BCUser user) {
        return user != null && user.name != null && !user.name.equals("Anonymous");
    }

    /**
     * Reads the relationship object up to its END_OBJECT and maps "to" and "from" through
     * relationFromString. For other fields, skipChildren skips nested values and does nothing for
     * scalars. Any exception gives null instead of a partly filled relationship, and parsing of
     * the user carries on.
     */
    private BCRelationship parseRelationship(final JsonParser jsonParser) {
        BCRelationship parsedRelation = new BCRelationship();
        try {
            while (jsonParser.nextValue() != JsonToken.END_OBJECT) {
                final String curChild = jsonParser.getCurrentName();

                if (curChild == null) {
                    continue;
                }

                if (curChild.equals("to")) {
                    parsedRelation.to = relationFromString(jsonParser.getText());
                } else if (curChild.equals("from")) {
                    parsedRelation.from = relationFromString(jsonParser.getText());
                } else {
                    jsonParser.skipChildren();
                }
            }
        } catch (final Exception e) {
            parsedRelation = null;
        }

        return parsedRelation;
    }

    /**
     * Only "follows" and "blocked" are recognised. Any other text, such as "friends", maps to
     * R_NONE.
     */
    private Relation relationFromString(final String value) {
        Relation relation = Relation.R_NONE;
        if (value.equals("follows")) {
            relation = Relation.R_FOLLOWED;
        } else if (value.equals("blocked")) {
            relation = Relation.R_BLOCKED;
        }
        return relation;
    }

    public enum Relation {
        R_NONE,
        R_FOLLOWED,
        R_BLOCKED
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the BCUser that
     * created it and is serialised together with that user. A clone keeps the same outer
     * reference.
     */
    public class BCRelationship implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public Relation to;
        public Relation from;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
