/*
 * Builds a serializable album from one JSON object read with a Jackson parser. It maps the
 * VKontakte keys onto differently named fields: title to name, size to count, and the thumb keys
 * to the cover fields. The constructor hands each field to parseValue until END_OBJECT, and
 * unknown values are skipped whole.
 */
package mobi.fenririx.editor.model.social.vkontakte;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VkontakteAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public Date createdTime;
    public Date updatedTime;
    public String name;
    public String userId;
    public String coverPhotoId;
    public String coverPhotoUrl;
    public int count;

    ////////////////////////////////////////////////////////////////

    public VkontakteAlbum(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            parseValue(jp);
        }
    }

    ////////////////////////////////////////////////////////////////

    private void parseValue(JsonParser jp) throws IOException {
        String key = jp.getCurrentName();
        if (key.equals("aid")) {
            id = jp.getText();
        } else if (key.equals("owner_id")) {
            userId = jp.getText();
        } else if (key.equals("title")) {
            name = jp.getText();
        } else if (key.equals("size")) {
            count = jp.getIntValue();
        } else if (key.equals("thumb_id")) {
            coverPhotoId = jp.getText();
        } else if (key.equals("thumb_src")) {
            coverPhotoUrl = jp.getText();
        } else if (key.equals("created")) {
            String s = jp.getText();
            // created holds Unix seconds read as text, and times 1000 gives the milliseconds Date
            // needs, so 1000 seconds becomes 1,000,000 ms. A non-numeric value throws
            // NumberFormatException out of the constructor.
            long timestamp = Long.parseLong(s) * 1000L;
            createdTime = new Date(timestamp);
        } else if (key.equals("updated")) {
            // Uses the same seconds-to-milliseconds conversion as created.
            String s = jp.getText();
            long timestamp = Long.parseLong(s) * 1000L;
            updatedTime = new Date(timestamp);
        } else {
            jp.skipChildren();
        }
    }
    
}
