/*
 * Sends a saved camera frame on to EditPictureActivity with the card data and an internal-launch
 * flag. The capture mode given at construction picks the intent action, the origin value and
 * whether the editor is started for a result.
 */
package mobi.fenririx.editor.ui.camera;

import android.content.Intent;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.ui.camera.CameraSegmentAbstract;

public class CameraSegment extends CameraSegmentAbstract {
	public CameraSegment(int captureMode) {
		super(captureMode);
	}

	@Override
	protected void proceedFrameSaved(CardData cardData) {
		Intent intent = new Intent(getActivity(), EditPictureActivity.class);
		intent.putExtra("card_data", cardData);
		intent.putExtra("internal_launch", true);
		// Modes 0 and 3 start the editor as a plain activity with origin 1, and mode 3 also sets
		// the game action.
		if (captureMode == 0 || captureMode == 3) {
			if (captureMode == 3) {
				intent.setAction("mobi.fenririx.mobile.ui.EditPictureActivity.action.game");
			}
			intent.putExtra("origin", Integer.valueOf(1));
			getActivity().startActivity(intent);
		} else if (captureMode == 1) {
			intent.setAction("mobi.fenririx.mobile.ui.EditPictureActivity.action.render");
			intent.putExtra("output_uri", requestOutUri);
			intent.putExtra("origin", Integer.valueOf(4));
			getActivity().startActivityForResult(intent, requestCode);
		} else {
			AssertDebug.fail();
		}
	}
}
