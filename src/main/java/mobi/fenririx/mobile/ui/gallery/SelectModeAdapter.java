package mobi.fenririx.mobile.ui.gallery;

import java.util.List;

/**
 * A gallery adapter whose pictures can be checked while it is in select mode.
 */
public interface SelectModeAdapter {

	/**
	 * Leaving select mode unchecks every picture.
	 */
	void setSelectMode(boolean selectMode);

	/**
	 * The MediaStore ids of the checked pictures, in list order.
	 */
	List<Long> getSelectedItemsIds();
}
