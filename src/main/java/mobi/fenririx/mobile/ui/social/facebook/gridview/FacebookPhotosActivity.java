/*
 * Shows an album's photos in a grid and loads further pages as the user scrolls. onCreate reads
 * the album from the intent and checks the Facebook session. It then wires up a GridViewAdapter
 * and an AlbumLoader, whose listener appends each page to the adapter and updates the progress and
 * empty-state views. Tapping a photo opens it full screen by its source URL, and subclasses supply
 * the HttpClient.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.Session;

import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.facebook.FacebookAlbum;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.common.PictureFullScreenGenericActivity;
import mobi.fenririx.mobile.ui.social.common.PhotosActivity;

/**
 * Displays the photos of a Facebook album in a grid.
 */
public abstract class FacebookPhotosActivity extends PhotosActivity {

    public final static String EXTRA_ALBUM = "album";

    private GridViewAdapter gridViewAdapter;
    private AlbumLoader albumLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing album or a closed session makes the debug assertion fire, and the activity
        // finishes without building the adapter or the loader.
        FacebookAlbum album = (FacebookAlbum) getIntent().getSerializableExtra(EXTRA_ALBUM);
        if (album == null) {
            AssertDebug.fail();
            finish();
            return;
        }

        Session session = FacebookUtils.getSession(getApplicationContext());
        if (!session.isOpened()) {
            AssertDebug.fail();
            finish();
            return;
        }

        // The adapter must exist before the first page is requested, because the listener writes
        // into it.
        gridViewAdapter = new GridViewAdapter(this, getHttpClient());
        setGridAdapter(gridViewAdapter);

        albumLoader = new AlbumLoader(getHttpClient(), album.id, session.getAccessToken());
        albumLoader.setOnPhotosLoadedListener(onPhotosLoadedListener);
        // The first page is requested here, so updateProgress below shows the spinner because the
        // loader is busy.
        albumLoader.requestNextPage();

        setTitle(album.name);
        updateProgress();
    }

    private final AlbumLoader.OnPhotosLoadedListener onPhotosLoadedListener = new AlbumLoader.OnPhotosLoadedListener() {
        @Override
        public void onPageLoaded(List<FacebookPhoto> photos, Throwable exception) {
            // The empty text appears only when the grid still has no items. A failure on a later
            // page keeps the photos already shown and adds no message.
            if (exception == null) {
                gridViewAdapter.addData(photos);
                if (gridViewAdapter.getCount() == 0) {
                    getListEmptyText().setVisibility(View.VISIBLE);
                    getListEmptyText().setText(R.string.socialPictures_noPhotosFound);
                }
            } else {
                if (gridViewAdapter.getCount() == 0) {
                    getListEmptyText().setVisibility(View.VISIBLE);
                    getListEmptyText().setText(R.string.socialPictures_couldntLoadPhotos);
                }
            }
            // AlbumLoader clears its task before calling this listener, so this call hides the
            // progress once the page is in.
            updateProgress();
        }
    };

    private void updateProgress() {
        getProgress().setVisibility(albumLoader.isLoading() ? View.VISIBLE : View.GONE);
    }

    protected abstract HttpClient getHttpClient();

    @Override
    protected void onPictureClick(AdapterView<?> parent, View view, int position, long id) {
        // GridViewAdapter returns the FacebookPhoto itself as the item.
        FacebookPhoto photo = (FacebookPhoto) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, PictureFullScreenGenericActivity.class);
        intent.putExtra("image_url", photo.source);
        intent.putExtra("origin", 11);
        Activities.startActivity(this, intent);
    }

    @Override
    protected void onScrolledToBottom() {
        // Null when onCreate finished early.
        if (albumLoader != null) {
            albumLoader.requestNextPage();
        }
    }

    protected abstract void launchEditActivity(CardData card);

}
