/*
 * Builds a serializable album from one JSON object read with a Jackson streaming parser. The
 * constructor expects the parser to sit just inside the album object and hands each field to
 * parseValue until END_OBJECT. parseValue copies the known keys into the public fields, descends
 * into a main_photo object for the cover id and URLs, and skips every other value. A created date
 * that cannot be parsed aborts construction with an IOException.
 */
package mobi.fenririx.editor.model.social.odnoklasinki;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class OdnoklasnikiAlbum implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public String id;
    public int count;
    public String title;
    public String description;
    public String coverPhoto50x50;
    public String coverPhoto128x128;
    public String coverPhoto640x480;
    public Date createdTime;
    public String coverPhotoId;

    ////////////////////////////////////////////////////////////////

    public OdnoklasnikiAlbum(JsonParser jp) throws JsonParseException, IOException {
        // nextValue moves to the next field's value, so getCurrentName in parseValue returns that
        // field's key.
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            parseValue(jp);
        }
    }

    ////////////////////////////////////////////////////////////////

    @SuppressLint("SimpleDateFormat")
    private void parseValue(JsonParser jp) throws IOException {
        String key = jp.getCurrentName();
        if (key.equals("aid")) {
            id = jp.getText();
        } else if (key.equals("photos_count")) {
            count = jp.getIntValue();
        } else if (key.equals("title")) {
            title = jp.getText();
        } else if (key.equals("description")) {
            description = jp.getText();
        } else if (key.equals("created")) {
            String s = jp.getText();
            // A new formatter is made on each call. It reads a year-month-day string as midnight
            // of that day in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                createdTime = format.parse(s);
            } catch (ParseException e) {
                // Wraps the ParseException so the failure leaves through the method's IOException
                // signature with the original cause kept.
                IOException ioException = new IOException();
                ioException.initCause(e);
                throw ioException;
            }
        } else if (key.equals("main_photo") && jp.getCurrentToken() == JsonToken.START_OBJECT) {
            // main_photo is a nested object. This inner loop consumes it through its own
            // END_OBJECT, so the outer loop resumes at the album's next field. A null or other
            // scalar main_photo is skipped below.
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                String k = jp.getCurrentName();
                if (k.equals("id")) {
                    coverPhotoId = jp.getText();
                } else if (k.equals("pic50x50")) {
                    coverPhoto50x50 = jp.getText();
                } else if (k.equals("pic128x128")) {
                    coverPhoto128x128 = jp.getText();
                } else if (k.equals("pic640x480")) {
                    coverPhoto640x480 = jp.getText();
                } else {
                    // Skips arrays or objects nested inside main_photo, so the loop stays on
                    // main_photo's own fields.
                    jp.skipChildren();
                }
            }
        } else {
            // For an unknown array or object, skipChildren jumps to its matching end token. For a
            // scalar it does nothing, which is enough because the value is already consumed.
            jp.skipChildren();
        }
    }

}
