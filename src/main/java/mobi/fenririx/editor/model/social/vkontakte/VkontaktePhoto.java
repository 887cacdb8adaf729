/*
 * Builds a serializable photo from one JSON object read with a Jackson parser. It keeps the ids,
 * caption text, pixel size, creation time and up to five image URLs of different sizes. The
 * constructor hands each field to parseValue until END_OBJECT. A key absent from the JSON leaves a
 * string field null and a number field 0.
 */
package mobi.fenririx.editor.model.social.vkontakte;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VkontaktePhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String albumId;
    public String userId;
    public Date created;
    public String text;
    public String src;
    public String srcSmall;
    public String srcBig;
    public String srcXbig;
    public String srcXxbig;
    public int width;
    public int height;

    ////////////////////////////////////////////////////////////////

    public VkontaktePhoto(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            parseValue(jp);
        }
    }

    ////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "id = " + id + ", text = " + text;
    }

    private void parseValue(JsonParser jp) throws IOException {
        String key = jp.getCurrentName();
        if (key.equals("pid")) {
            id = jp.getText();
        } else if (key.equals("aid")) {
            albumId = jp.getText();
        } else if (key.equals("owner_id")) {
            userId = jp.getText();
        } else if (key.equals("src")) {
            src = jp.getText();
        } else if (key.equals("src_big")) {
            srcBig = jp.getText();
        } else if (key.equals("src_small")) {
            srcSmall = jp.getText();
        } else if (key.equals("src_xbig")) {
            srcXbig = jp.getText();
        } else if (key.equals("src_xxbig")) {
            srcXxbig = jp.getText();
        } else if (key.equals("width")) {
            // width and height are read as JSON numbers with getIntValue.
            width = jp.getIntValue();
        } else if (key.equals("height")) {
            height = jp.getIntValue();
        } else if (key.equals("created")) {
            // Unlike VkontakteAlbum, created is read here as a JSON number, not parsed from text.
            // Seconds times 1000 gives milliseconds, so 60 becomes 60,000.
            long timestamp = jp.getLongValue() * 1000L;
            created = new Date(timestamp);
        } else if (key.equals("text")) {
            text = jp.getText();
        } else {
            // skipChildren passes over nested arrays or objects whole, so the loop stays on this
            // photo's own fields.
            jp.skipChildren();
        }
    }
    
}
