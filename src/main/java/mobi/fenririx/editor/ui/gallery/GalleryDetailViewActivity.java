/*
 * Adds this app's actions to the shared full-screen picture viewer. onCreate turns the bottom
 * centre button into a send-to-conversation button, which opens SendToConversationActivity with
 * the picture on screen. The parent calls showShareDialog, which records the picture and opens a
 * managed share dialog. That dialog's adapter is created once and then pointed at the new picture
 * on each later call.
 */
package mobi.fenririx.editor.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.editor.ui.gallery.discuss.SendToConversationActivity;
import mobi.fenririx.mobile.ui.dialogs.share.OriginalImageShareAdapter;
import mobi.fenririx.mobile.ui.dialogs.share.ShareDialog;
import mobi.fenririx.mobile.ui.gallery.detail.GalleryDetailViewActivityAbstract;

public class GalleryDetailViewActivity extends GalleryDetailViewActivityAbstract {
	
	/**
	 * The last picture passed to showShareDialog; onCreateDialog reads it when it builds the share
	 * adapter for the first time.
	 */
	private Uri pictureUri;
	private OriginalImageShareAdapter shareAdapter;
	
	private static final int SHARE_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ImageView sendToConversationButton = (ImageView) findViewById(R.id.bottomCenterButton);
        sendToConversationButton.setImageResource(R.drawable.conv_2);
        sendToConversationButton.setOnClickListener(onSendToConversationClickListener);
    }
    
    @Override
	protected Dialog onCreateDialog(int dialogId) {
    	Dialog dialog;
    	
		switch (dialogId) {
		case SHARE_DIALOG:
			// The adapter is built once and then reused; showShareDialog points it at each picture.
			if (shareAdapter == null) {
				shareAdapter = new OriginalImageShareAdapter(pictureUri, this, ShareLinkService.class);
			}
			// The dialog and the adapter are linked both ways: the dialog shows the adapter's
			// entries, and the adapter keeps the dialog so it can act on it.
			dialog = new ShareDialog(GalleryDetailViewActivity.this, null, shareAdapter);
			shareAdapter.setShareDialog(dialog);
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		
		return dialog;
	}
    
    @Override
    protected void showShareDialog (Uri pictureUri, String[] tags) {
		// The URI is stored before showDialog because the first showDialog runs onCreateDialog,
		// which builds the adapter from this field. Later calls reuse the dialog made then, so
		// only setUriToShare changes what gets shared.
		this.pictureUri = pictureUri;
		if (shareAdapter != null) shareAdapter.setUriToShare(pictureUri);
		showDialog(SHARE_DIALOG);
	}
    
    private final View.OnClickListener onSendToConversationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Uri currentImageUri = getCurrentImageUri();
			
			// When the parent reports no current picture, the tap is ignored.
			if (currentImageUri != null) {
				Intent intent = new Intent(GalleryDetailViewActivity.this, SendToConversationActivity.class);
				intent.putExtra(SendToConversationActivity.EXTRA_IMAGE_URI, currentImageUri);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
			}
		}
	};


}
