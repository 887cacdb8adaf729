/*
 * Shows one gallery tab segment as the activity's whole content and forwards the activity's
 * lifecycle to it. The subclass creates the segment. It is switched to select mode for an
 * ACTION_PICK intent, then attached to the activity, and only then asked for its view. Activity
 * results go first to the segment's Instagram handling and then to the Facebook session.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * Hosts a gallery tab segment as the whole screen. Started with ACTION_PICK, the segment is in
 * select mode and returns the picked picture to the caller. Results of the screens the tabs start
 * go to the Instagram tab and to the Facebook session.
 */
public abstract class GalleryActivityAbstract extends BcamDefaultActivity {

	private GalleryTabsSegmentAbstract segment;

	protected abstract GalleryTabsSegmentAbstract createGallerySegment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		segment = createGallerySegment();
		// Select mode is set before onAddedToActivity and createView run.
		if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
			segment.setSelectMode();
		}
		segment.onAddedToActivity(this);
		setContentView(segment.createView(this, getLayoutInflater()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		segment.onResume();
	}

	@Override
	protected void onDestroy() {
		segment.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		segment.processInstagramCallback(requestCode, resultCode, data);

		// When there is no Facebook session, the result reaches only the segment.
		Session session = FacebookUtils.getSession(getApplicationContext());
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
