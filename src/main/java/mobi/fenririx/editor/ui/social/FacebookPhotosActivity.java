/*
 * Adapts the shared Facebook photo grid to this app. It supplies the app's HTTP client and opens
 * the chosen card in EditPictureActivity with a slide-in transition.
 */
package mobi.fenririx.editor.ui.social;

import android.content.Intent;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.mobile.model.card.CardData;

public class FacebookPhotosActivity extends mobi.fenririx.mobile.ui.social.facebook.gridview.FacebookPhotosActivity {
	
	@Override
	protected HttpClient getHttpClient() {
		return App.getHttpClient();
	}
	
	@Override
	protected void launchEditActivity(CardData result) {
		Intent intent = new Intent(this, EditPictureActivity.class);
		// Passes the chosen card, an internal-launch flag and a fixed origin code as intent
		// extras.
		intent.putExtra("card_data", result);
		intent.putExtra("internal_launch", true);
		intent.putExtra("origin", Integer.valueOf(3));
		startActivity(intent);
		// Must follow startActivity, so the new screen slides in from the right while this one
		// fades.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
	}

}
