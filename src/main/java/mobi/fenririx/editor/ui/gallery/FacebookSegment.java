/*
 * Plugs app-wide services into the shared Facebook albums segment. The abstract parent calls
 * getHttpClient and getAuth for its network and login needs, and onCreateView for this app's
 * albums layout. It calls launchPhotosActivity when the user picks an album.
 */
package mobi.fenririx.editor.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.social.FacebookPhotosActivity;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.social.facebook.FacebookAlbum;
import mobi.fenririx.mobile.ui.social.facebook.FacebookAlbumsSegmentAbstract;

public class FacebookSegment extends FacebookAlbumsSegmentAbstract {

	@Override
	protected HttpClient getHttpClient() {
		return App.getHttpClient();
	}

	@Override
	protected Auth getAuth() {
		return App.getAuthStatic();
	}
	
	@Override
	protected void launchPhotosActivity(FacebookAlbum album) {
		Intent intent = new Intent(getActivity(), FacebookPhotosActivity.class);
		// The album travels as an extra under the key "album", so FacebookPhotosActivity has to
		// read it back with that same key.
		intent.putExtra("album", album);
		getActivity().startActivity(intent);
		// Called straight after startActivity so that the slide-in animation replaces the default
		// transition for the new screen.
		getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
	}

	@Override
	protected View onCreateView(Context context, LayoutInflater inflater) {
		return inflater.inflate(R.layout.facebook_albums_editor, null);
	}
}
