/*
 * Builds a photo card from a streaming JSON object, reading fields until the object's closing
 * brace and handing the nested "user", "likes" and "tags" values to BCUser, BCLike and a tag
 * reader, each of which consumes its value up to its own end token. clone gives a copy whose user,
 * likes and tag list are separate from the original's.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import mobi.fenririx.common.Log;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BCCard implements Serializable, Cloneable {
	private static final long	serialVersionUID	= 1L;
	public String		id;
	public String		photo;
	public String		photoThumbnail;
	public int			likesCount;
	public int orientation;
	public String		created_at;
	public String		updated_at;
	public Privacy		privacy;
	public String		packedId;
    public BCUser     actor;
    public ArrayList<BCLike> likes;
    public ArrayList<String> tags;
    public boolean userLike;
    public String message;
    public boolean dummy;
	
    public BCCard() {
		// allow to create empty instance
	}
	
	/**
	 * Expects the parser to be inside the card's object and stops at that object's END_OBJECT.
	 * Parse or I/O errors are logged and end parsing, so fields read so far stay set and the rest
	 * keep their defaults.
	 */
	public BCCard(JsonParser jsonParser) {
		try {
			while (jsonParser.nextValue()  != JsonToken.END_OBJECT) {				
				String curChild = jsonParser.getCurrentName();
					if (curChild == null) 
					continue;
				
				if (curChild.equals("id")) {
					id = jsonParser.getText();
				} else if (curChild.equals("url_absolute")) {
					photo = jsonParser.getText();
				} else if (curChild.equals("url_medium_absolute")) {
					photoThumbnail = jsonParser.getText();
				} else if (curChild.equals("likes_count")) {
					likesCount = jsonParser.getIntValue();
				} else if (curChild.equals("created_at")) {
					created_at = jsonParser.getText();
				} else if (curChild.equals("updated_at")) {
					updated_at = jsonParser.getText();
				} else if (curChild.equals("privacy")) {
					String parsedValue = jsonParser.getText();
					// Example: "friends" gives PRIVACY_FRIENDS. Any text other than the three
					// known ones leaves privacy as it was, which is null by default.
					if (parsedValue.equals("public")) {
						privacy = Privacy.PRIVACY_PUBLIC;
					} else if (parsedValue.equals("friends")) {
						privacy = Privacy.PRIVACY_FRIENDS;
					} else if (parsedValue.equals("private")) {
						privacy = Privacy.PRIVACY_PRIVATE;
					}
				} else if (curChild.equals("packed_id")) {
					packedId = jsonParser.getText();
				} else if (curChild.equals("user")) {
				    actor = new BCUser(jsonParser);
                    // BCUser clears uid when its parsing fails, so a null uid means there is no
                    // usable author and the card keeps none.
                    if (actor.uid == null) {
                        actor = null;
                    }
                } else if (curChild.equals("likes")) {
                    likes = parseLikes(jsonParser);
                } else if(curChild.equals("user_has_liked")) {
                    userLike = jsonParser.getBooleanValue();
				} else if (curChild.equals("tags")) {
                    tags = parseTags(jsonParser);
				} else if (curChild.equals("message")) {
                    message = jsonParser.getText();
                } else if (JsonToken.START_ARRAY == jsonParser.getCurrentToken()
						|| JsonToken.START_OBJECT == jsonParser.getCurrentToken()) {
					jsonParser.skipChildren();
				}
			}
		} catch (JsonParseException e) {
			Log.d("BC Feed item parser exception: " + e.getMessage());
		} catch (IOException e) {
			Log.d("BC Feed item IO exception: " + e.getMessage());
		}
	}
	
	public String getThumbnail() {
		return photoThumbnail != null ? photoThumbnail : photo;
	}

    @Override
    public BCCard clone() {
        BCCard cardCopy;
        try {
            cardCopy = (BCCard) super.clone();

            if (tags != null) {
                cardCopy.tags = new ArrayList<String>(tags);
            }

            if (likes != null) {
                cardCopy.likes = new ArrayList<BCLike>();
                for (BCLike like : likes) {
                    cardCopy.likes.add(like.clone());
                }
            }

            if (actor != null) {
                cardCopy.actor = actor.clone();
            }

            return cardCopy;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds each element's text up to END_ARRAY. Any exception stops reading and returns the tags
     * gathered so far, so a bad tag list never aborts the card.
     */
    private ArrayList<String> parseTags(JsonParser jsonParser) {
        ArrayList<String> parsedTags = new ArrayList<String>();
        try {
            while (jsonParser.nextValue() != JsonToken.END_ARRAY) {
                parsedTags.add(jsonParser.getText());
            }
        }
        catch (Exception e) {}
        return parsedTags;
    }

    /**
     * Only object elements become likes. Errors propagate to the card constructor, which logs them
     * and stops parsing the card.
     */
    private ArrayList<BCLike> parseLikes(JsonParser jsonParser) throws IOException, JsonParseException {
        final ArrayList<BCLike> likes = new ArrayList<BCLike>();
        while (jsonParser.nextValue() != JsonToken.END_ARRAY) {
            if (JsonToken.START_OBJECT == jsonParser.getCurrentToken()) {
                likes.add(new BCLike(jsonParser));
            }
        }
        return likes;
    }

	public enum Privacy {
		PRIVACY_PRIVATE,
		PRIVACY_FRIENDS,
		PRIVACY_PUBLIC
    }
}
