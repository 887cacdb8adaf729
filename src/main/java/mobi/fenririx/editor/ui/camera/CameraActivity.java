/*
 * Plugs a CameraSegment built with capture mode 1 into the shared camera activity base.
 */
package mobi.fenririx.editor.ui.camera;

import mobi.fenririx.mobile.ui.camera.CameraActivityAbstract;
import mobi.fenririx.mobile.ui.camera.CameraSegmentAbstract;

public class CameraActivity extends CameraActivityAbstract {
	@Override
	protected CameraSegmentAbstract createSegment() {
		return new CameraSegment(1);
	}
}
