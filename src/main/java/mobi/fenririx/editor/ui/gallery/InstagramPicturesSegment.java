/*
 * Plugs this app into the shared InstagramPicturesSegmentAbstract. The parent gets the app-wide
 * HttpClient from getHttpClient and its view from onCreateView, which inflates this app's pictures
 * layout without a parent.
 */
package mobi.fenririx.editor.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.ui.social.instagram.InstagramPicturesSegmentAbstract;

public class InstagramPicturesSegment extends InstagramPicturesSegmentAbstract {

	@Override
	protected HttpClient getHttpClient() {
		return App.getHttpClient();
	}

	@Override
	protected View onCreateView(Context context, LayoutInflater inflater) {
		return inflater.inflate(R.layout.instagram_pictures_editor, null);
	}

}
