/*
 * Exercises AlbumLoader's paging against the test server's Graph endpoints. The listener records
 * each callback's photos and error into two parallel lists, so index i of pages and errors belongs
 * to the same callback. loadPage requests one page and waits for one more callback, checking
 * isLoading before and after. One test posts 26 photos to force a second page and checks the
 * totals; the other asks for an unknown album and expects a FacebookError.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.social.facebook.FacebookError;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;
import server.Uploads;

@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {
    private static final String TOKEN = "test-token";

    private final List<List<FacebookPhoto>> pages = new ArrayList<List<FacebookPhoto>>();
    private final List<Throwable> errors = new ArrayList<Throwable>();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private AlbumLoader loader(String albumId) {
        AlbumLoader loader = new AlbumLoader(App.getHttpClient(), albumId, TOKEN);
        loader.setOnPhotosLoadedListener(new AlbumLoader.OnPhotosLoadedListener() {
            @Override
            public void onPageLoaded(List<FacebookPhoto> photos, Throwable exception) {
                pages.add(photos);
                errors.add(exception);
            }
        });
        return loader;
    }

    private void loadPage(AlbumLoader loader) throws Exception {
        int before = pages.size();
        loader.requestNextPage();
        assertTrue(loader.isLoading());
        // before is read ahead of the request so the wait ends on this request's callback, not an
        // earlier one.
        AuthTest.waitFor(() -> pages.size() > before);
        assertFalse(loader.isLoading());
    }

    @Test
    public void pagesThroughAPostedAlbumAndStopsAfterTheLastPage() throws Exception {
        String photoId = null;
        for (int i = 0; i < 26; i++) {
            // Keeps only the id from the upload reply; after the loop photoId is the last upload,
            // which the first page is expected to begin with.
            photoId = Uploads.post("https://graph.facebook.com/me/photos?access_token=" + TOKEN, "source", 8, 8).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        }
        String albums = App.getHttpClient().execute("https://graph.facebook.com/me/albums?access_token=" + TOKEN, new StringResult());
        String albumId = albums.replaceAll(".*\"id\":\"(\\d+)\",\"name\":\"Mobile Uploads\".*", "$1");
        // count is the album size the server reports, which may include photos posted earlier in
        // the run, so paging is sized from it rather than from 26.
        int count = Integer.parseInt(albums.replaceAll(".*\"name\":\"Mobile Uploads\",\"count\":(\\d+).*", "$1"));

        AlbumLoader loader = loader(albumId);
        loadPage(loader);
        assertEquals(25, pages.get(0).size());
        assertEquals(photoId, pages.get(0).get(0).id);
        assertTrue(pages.get(0).get(0).source.startsWith("https://"));
        // Pages hold 25, so (count + 24) / 25 rounds count up to whole pages: with count 26 that
        // is 50 / 25 = 2, one request after the first.
        for (int page = 1; page < (count + 24) / 25; page++) {
            loadPage(loader);
        }
        int loaded = 0;
        for (List<FacebookPhoto> page : pages) {
            loaded += page.size();
        }
        assertEquals(count, loaded);
        // After the last page, a further request starts no load, so isLoading stays false.
        loader.requestNextPage();
        assertFalse(loader.isLoading());
    }

    @Test
    public void aGraphErrorReplyReachesTheListenerAsFacebookError() throws Exception {
        loadPage(loader("424242"));
        assertNull(pages.get(0));
        FacebookError error = (FacebookError) errors.get(0);
        assertEquals(100, error.getCode());
        assertEquals("GraphMethodException", error.getType());
    }
}
