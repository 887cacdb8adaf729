package mobi.fenririx.mobile.ui.dialogs.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.fenririx.common.Log;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.model.card.post.PostCardParams;
import mobi.fenririx.mobile.model.card.post.PostCardService;
import mobi.fenririx.mobile.ui.dialogs.SendImageIntentChooserDialog;

public class OriginalImageShareAdapter implements ShareDialogController {
	
	/**
	 * Key of the nested Bundle that onSaveInstanceState writes and restore reads.
	 */
	protected static final String SAVE_TAG = "mobi.fenririx.mobile.ui.common.OriginalImageShareAdapter:data";
	protected static final String RESULT_TAG  = "result";
	
	/**
	 * Uri of the image every handler acts on; the two-argument constructor leaves it null until
	 * setUriToShare is called.
	 */
	protected Uri result;
	
	protected final Activity activity;
	protected String tags;
	protected Dialog shareDialog;
	/**
	 * Passed to ShareUtils when links are built and recorded in each Flurry event; it stays 0
	 * until setTimeout is called.
	 */
	private int timeout;
	private final Class<?> shareLinkServiceClass;
	private Popup popup;
	
	public OriginalImageShareAdapter(Uri result, Activity activity, Class<?> shareLinkServiceClass) {
		this.activity = activity;
		this.shareLinkServiceClass = shareLinkServiceClass;
		this.result = result;
		popup = new Popup(activity);
		
	}
	
	public OriginalImageShareAdapter(Activity activity, Class<?> shareLinkServiceClass) {
		this.activity = activity;
		this.shareLinkServiceClass = shareLinkServiceClass;
		this.result = null;
		popup = new Popup(activity);
		
	}
	

	public void setShareDialog(Dialog shareDialog) {
		this.shareDialog = shareDialog;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	/**
	 * Returns null when there is no saved state or it holds no entry under SAVE_TAG, so the caller
	 * must then build a fresh adapter. Only result is brought back: tags, timeout and shareDialog
	 * must be set again on the new instance.
	 */
	public static OriginalImageShareAdapter restore(Bundle savedInstanceState, Activity activity, Class<?> shareLinkServiceClass) {
        OriginalImageShareAdapter adapter = null;
        if (savedInstanceState != null) {
            Bundle savedData = savedInstanceState.getBundle(SAVE_TAG);
            if (savedData != null) {
            	Uri result = savedData.getParcelable(RESULT_TAG);
            	adapter = new OriginalImageShareAdapter(result, activity, shareLinkServiceClass);
            }
        }
        return adapter;
	}
	
	public void setUriToShare(Uri result) {
		this.result = result;
	}
	
	/**
	 * Wraps result in its own Bundle under SAVE_TAG so that restore can find it; a null result is
	 * saved as null.
	 */
	public void onSaveInstanceState(Bundle outState) {
        Bundle data = new Bundle();
        data.putParcelable(RESULT_TAG, result);
        outState.putBundle(SAVE_TAG, data);
	}
	
	@Override
	public void onGameShare() {
		onBcamShare();
	}

	/**
	 * Posts the image as a card through PostCardService, the same as onBcamShare except that the
	 * first PostCardParams argument is true. A user who is not logged in, or is logged in only as
	 * a phantom, gets no post, but the click is still logged and the dialog still closes.
	 */
	@Override
	public void onFacebookShare() {
		CommonApp app = CommonApp.Util.getCommonApp(activity);
    	Auth auth = app.getAuth();
    	
    	if (auth.isLoggedInNotPhantom()) {
    		PostCardParams params = new PostCardParams(true, false, false);
    		params.postOriginal = true;
            CardData card = createCard(activity, result, tags);
            card.origin = 12;
            Intent intent = new Intent(activity, PostCardService.class);
            intent.putExtra("action", PostCardService.ACTION_POST);
            intent.putExtra("card", card);
            intent.putExtra("params", params);
    		// Each request gets a fresh random id, sent to the service under request_id.
    		String requestKey = UUID.randomUUID().toString();
    		intent.putExtra("request_id", requestKey);
    		// The post runs in the service, so this call returns before posting is done and
    		// popup.show() follows at once.
    		activity.startService(intent);
    		popup.show();  	
    	}
    	
    	doFlurryLogging("bright camera");
    	shareDialog.dismiss();
	}
	
	/**
	 * Sends one Flurry event whose values are strings, so timeout 5 is stored as Timeout "5". The
	 * same event key and service name also go to the debug log.
	 */
	protected void doFlurryLogging(final String service) {
    	HashMap<String, String> logEvent = new HashMap<String, String>();
    	logEvent.put("Service", service);
    	logEvent.put("Timeout", ""+timeout);
		String eventKey = "Share original: dialog button click";
		FlurryAgent.logEvent(eventKey, logEvent);
		Log.d(eventKey + " " + service);
	}

	/**
	 * Same posting path as onFacebookShare, with false as the first PostCardParams argument;
	 * onGameShare also lands here.
	 */
	@Override
	public void onBcamShare() {
		CommonApp app = CommonApp.Util.getCommonApp(activity);
    	Auth auth = app.getAuth();
    	
    	if (auth.isLoggedInNotPhantom()) {
    		PostCardParams params = new PostCardParams(false, false, false);
    		params.postOriginal = true;
            CardData card = createCard(activity, result, tags);
            card.origin = 12;
            Intent intent = new Intent(activity, PostCardService.class);
            intent.putExtra("action", PostCardService.ACTION_POST);
            intent.putExtra("card", card);
            intent.putExtra("params", params);
    		String requestKey = UUID.randomUUID().toString();
    		intent.putExtra("request_id", requestKey);
    		activity.startService(intent);
    		popup.show();
    	}
    	
    	doFlurryLogging("bright camera");
    	shareDialog.dismiss();
	}
	
	protected static CardData createCard(Context context, Uri bcamUri, String tagsOriginal) {
       
    	CardData card;
    	
    	if (ContentResolver.SCHEME_FILE.equals(bcamUri.getScheme())) {
            card = new CardData();
            card.source = bcamUri.getPath();
            card.tags = tagsOriginal;
        } else {
            card = CardsUtils.createCardFromGalleryImage(context, bcamUri);
        }
    	return card;
    }

	@Override
	public void onFacebookChatShare() {
		
		// The link is built from result and timeout; the other link handlers make the same call.
		String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		
    	Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, photoLink);
	    
	    PackageManager pm = activity.getPackageManager();
	    List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
	    // Only an activity from the one hard-coded package is started, with the intent pinned to
	    // its class. If no match is installed nothing opens, but the click is still logged and the
	    // dialog still closes.
	    for (ResolveInfo info : matches) {
	        if (info.activityInfo.packageName.equals("com.facebook.orca")) {
	            share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	            activity.startActivity(share);
	            break;
	        }
	    }
	    
	    doFlurryLogging("FB chat");
	    shareDialog.dismiss();
		
	}

	
	@Override
	public void onWhatsappShare() {
		
		String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		
    	Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, photoLink);
	    
	    PackageManager pm = activity.getPackageManager();
	    List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
	    // Same pinned-package lookup as the chat handler, but the package name is compared without
	    // regard to case.
	    for (ResolveInfo info : matches) {
	        if (info.activityInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
	            share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	            activity.startActivity(share);
	            break;
	        }
	    }
	    
	    doFlurryLogging("WhatsApp");
	    shareDialog.dismiss();
		
	}

	
	@Override
	public void onSendlinkShare() {
		
		String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		
    	Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, photoLink);

	    // Here the user picks the target app in a chooser dialog rather than being sent to a
	    // pinned package.
	    SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(activity, share);
	    dialog.setFlurryEventName("Send link external default");
	    dialog.show();
	    
	    doFlurryLogging("Sendlink");
	    shareDialog.dismiss();
		
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void onExternalShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		// The Uri itself is sent as the stream, so no link is built.
		sharingIntent.putExtra(Intent.EXTRA_STREAM, result);
		
		SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(activity, sharingIntent);
	    dialog.setFlurryEventName("Share external default");
	    dialog.show();
	    
	    doFlurryLogging("Share to external app");
	    shareDialog.dismiss();
	}

	@Override
	public void onInstagramShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, result);
		// setPackage restricts the send to one package, so no chooser is shown.
		sharingIntent.setPackage("com.instagram.android");
		activity.startActivity(sharingIntent);
		
		doFlurryLogging("Instagram");
	    shareDialog.dismiss();
	}

	@Override
	public void onSaveToGallery() {
		try {
			// The Uri path is used as is when it names a readable file, as it does for a file Uri.
			String path = result.getPath();
			File file = new File(path);
			// Not a readable file: look up the real path through the content provider
			if (!file.canRead()) {
				ContentResolver cr = activity.getContentResolver();
				Cursor cursor = cr.query(result, null, null, null, null);
				if (cursor != null) {
					int idx = cursor.getColumnIndex(
							MediaStore.Images.ImageColumns.DATA);
					// If the DATA column is missing (idx is -1) or the cursor is empty, path keeps
					// the Uri path.
					if (cursor.moveToFirst() && idx >= 0) {
						path = cursor.getString(idx);
					}
					cursor.close();
				}
			}
			String tagsSerialized = null;
			if (tags != null) {
				// The tags go into the gallery description, serialized by Tags; with no tags the
				// description is null.
				tagsSerialized = Tags.serializeDescription(tags, null);
			}
			// Copies the file at path into the MediaStore under a fixed title. A
			// FileNotFoundException is only printed, so the click is still logged and the dialog
			// still closes.
			MediaStore.Images.Media.insertImage(
					activity.getContentResolver(), path, "Bright Camera", tagsSerialized);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		doFlurryLogging("Save to gallery");
	    shareDialog.dismiss();
	}

	@Override
	public void onSmsShare() {
		
		// Delegates the whole send to ShareUtils; unlike the other handlers, this one neither logs
		// nor dismisses shareDialog.
		ShareUtils.onSmsShare(activity, shareLinkServiceClass, result, timeout);
	    
	}
	
}
