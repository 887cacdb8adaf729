/*
 * Reads two albums in a row from one JSON array and checks that a null main_photo leaves
 * coverPhotoId null without stopping the fields after it.
 */
package mobi.fenririx.editor.model.social.odnoklasinki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.junit.Test;

public class OdnoklasnikiAlbumTest {

    @Test
    public void anAlbumWithoutAMainPhotoKeepsItsOtherFields() throws Exception {
        JsonParser jp = new JsonFactory().createJsonParser(
                "[{\"aid\":\"1\",\"main_photo\":null,\"title\":\"Summer\"},{\"aid\":\"2\",\"title\":\"Winter\"}]");
        // These two steps pass START_ARRAY and land on the first START_OBJECT; the final END_ARRAY
        // check shows that each constructor consumed exactly its own object.
        jp.nextToken();
        jp.nextToken();
        OdnoklasnikiAlbum first = new OdnoklasnikiAlbum(jp);
        jp.nextToken();
        OdnoklasnikiAlbum second = new OdnoklasnikiAlbum(jp);
        assertEquals("Summer", first.title);
        assertNull(first.coverPhotoId);
        assertEquals("2", second.id);
        assertEquals(JsonToken.END_ARRAY, jp.nextToken());
    }
}
