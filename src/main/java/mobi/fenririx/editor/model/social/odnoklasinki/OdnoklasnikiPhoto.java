/*
 * Builds a serializable photo record from one JSON object read with a Jackson parser, keeping its
 * id, caption and two image URLs. The constructor loops field by field until the object's
 * END_OBJECT. parseValue copies the four known keys and skips any other value, nested or not. A
 * key absent from the JSON leaves its field null.
 */
package mobi.fenririx.editor.model.social.odnoklasinki;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class OdnoklasnikiPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String caption;
    public String standardUrl;
    public String previewUrl;

    ////////////////////////////////////////////////////////////////

    public OdnoklasnikiPhoto(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            parseValue(jp);
        }
    }

    ////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "OdnoklasnikiPhoto [id=" + id + ", caption=" + caption + ", standardUrl=" + standardUrl + ", previewUrl=" + previewUrl + "]";
    }

    ////////////////////////////////////////////////////////////////

    private void parseValue(JsonParser jp) throws IOException {
        String key = jp.getCurrentName();
        if (key.equals("fid")) {
            id = jp.getText();
        } else if (key.equals("caption")) {
            caption = jp.getText();
        } else if (key.equals("standard_url")) {
            standardUrl = jp.getText();
        } else if (key.equals("preview_url")) {
            previewUrl = jp.getText();
        } else {
            // skipChildren passes over nested arrays or objects whole, keeping the loop aligned on
            // this object's own fields.
            jp.skipChildren();
        }
    }

}
