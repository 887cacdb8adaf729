/*
 * Handles the share-dialog buttons for an image that the host activity must first render, reaching
 * that activity through RenderActivityActions. Buttons that need the finished image record an
 * after-render code and call renderAndSave, and postRenderAction later carries out that step on
 * the given Uri and resets the code. A Facebook post goes through login and a publish-permission
 * check, and afterFacebookLoginAction keeps it pending while two message handlers wait for login
 * or session changes. Every button is logged to Flurry with the current timeout, but only the
 * render-first buttons dismiss shareDialog here.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.Auth.LoginType;
import mobi.fenririx.mobile.model.auth.LoggedInChanged;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusBroadcast;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.dialogs.SendImageIntentChooserDialog;

public class RenderAndShareAdapter implements ShareDialogController {
		
		/**
		 * The first proceedShare flag says whether the image was just saved to the gallery, and
		 * the second whether to post it to a social network. postRenderAction needs the Uri of an
		 * image that renderAndSave has already produced.
		 */
		public interface RenderActivityActions {
			void renderAndSave();
			void proceedShare(boolean justSavedToGallery, boolean sendToSocialNetwork);
		}
		
		private final Activity activity;
		private final Auth auth;
		private final RenderActivityActions renderActivityActions;
		private Dialog shareDialog;
		private final Class<?> shareLinkServiceClass;

		/**
		 * When login state changes, a pending Facebook post is continued only for a non-phantom
		 * Facebook login. A pending AFTER_FACEBOOK_SEND_TO_BRIGH_CAMERA resumes the activity's
		 * share with both flags false for any non-phantom login and then clears the pending
		 * action. A Facebook post stays pending until proceedFacebookShare finds the publish
		 * permissions.
		 */
		private final Handler<LoggedInChanged> loggedInChangedHandler = new Handler<LoggedInChanged>(LoggedInChanged.class) {
			@Override
			protected void handle(LoggedInChanged message) {
				if (afterFacebookLoginAction == POST_TO_FACEBOOK && 
						auth.isLoggedInNotPhantom() && 
						(auth.getLoginType() == LoginType.FACEBOOK) ) {
					
					Log.d("loggedInChangedHandler");
					proceedFacebookShare();
					
				} else {
					
					if (afterFacebookLoginAction == AFTER_FACEBOOK_SEND_TO_BRIGH_CAMERA &&
							auth.isLoggedInNotPhantom()) {
						
						renderActivityActions.proceedShare(false, false);
						afterFacebookLoginAction = -1;
						
					}
					
				}
			}
		};
		
		/**
		 * Retries a pending Facebook post whenever the Facebook session status changes, under the
		 * same login checks as loggedInChangedHandler; it never acts on the other pending action.
		 */
		private final Handler<FacebookSessionStatusBroadcast> facebookSessionHandler = 
			new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class) {
				
			@Override
			protected void handle(FacebookSessionStatusBroadcast message) {
				if (afterFacebookLoginAction == POST_TO_FACEBOOK && 
						auth.isLoggedInNotPhantom() && 
						(auth.getLoginType() == LoginType.FACEBOOK) ) {
					
					Log.d("facebookSessionHandler");
					proceedFacebookShare();
					
				}
			}
		};
		
		public RenderAndShareAdapter(Activity activity, 
				Auth auth,
				RenderActivityActions renderActivityActions,
				Class<?> shareLinkServiceClass) {
				
			this.activity = activity;
			this.auth = auth;
			this.renderActivityActions = renderActivityActions;
			this.shareLinkServiceClass = shareLinkServiceClass;
			
		}
		
		public void setShareDialog(Dialog shareDialog) {
			this.shareDialog = shareDialog;
		}

		private int timeout;
		
		/**
		 * Codes for afterRenderAction, where 0 means nothing is pending.
		 */
		private static final int AFTER_RENDER_SEND_TO_ANOTHER_APP = 1;
		private static final int AFTER_RENDER_SEND_TO_INSTAGRAM = 2;
		private static final int AFTER_RENDER_SAVE_TO_GALLERY = 3;
		private static final int AFTER_RENDER_SEND_TO_FB_CHAT = 4;
		private static final int AFTER_RENDER_SEND_TO_WHATSAPP = 5;
		private static final int AFTER_RENDER_SEND_TO_LINK = 6;
		private static final int AFTER_RENDER_SEND_SMS = 7;
		
		
		/**
		 * Codes for afterFacebookLoginAction, where -1 means nothing is pending. They reuse the
		 * numbers of the after-render codes but live in a separate field.
		 */
		private static final int POST_TO_FACEBOOK = 1;
		private static final int AFTER_FACEBOOK_SEND_TO_BRIGH_CAMERA = 2;
		
		
		private int afterRenderAction = 0;
		
		/**
		 * Runs the step recorded by the last render-first button on the rendered Uri, then resets
		 * the code to 0, so a second call with no new button press does nothing. For example,
		 * onWhatsappShare stores 5, and here a link is built from result and sent as text to the
		 * one matching package.
		 */
		public void postRenderAction(Uri result) {
			if (afterRenderAction == AFTER_RENDER_SEND_TO_ANOTHER_APP) {
		    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        sharingIntent.setType("image/*");
		        sharingIntent.putExtra(Intent.EXTRA_STREAM, result);
		        SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(activity, sharingIntent);
		        dialog.setFlurryEventName("Share external editor");
		        dialog.show();
		    } else if (afterRenderAction == AFTER_RENDER_SEND_TO_INSTAGRAM) {
		    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        sharingIntent.setType("image/*");
		        sharingIntent.putExtra(Intent.EXTRA_STREAM, result);
		        sharingIntent.setPackage("com.instagram.android");
		        activity.startActivity(sharingIntent);
		    	
		    } else if (afterRenderAction == AFTER_RENDER_SAVE_TO_GALLERY) {
		    	// The rendering has saved the picture: the activity finishes the share without
		    	// posting it anywhere.
		    	renderActivityActions.proceedShare(true, false);
		    } else if (afterRenderAction == AFTER_RENDER_SEND_TO_FB_CHAT) {
		    	
		    	// The link is built from the rendered Uri and timeout, as in
		    	// OriginalImageShareAdapter.
		    	String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		    	
		    	Intent share = new Intent(Intent.ACTION_SEND);
		        share.setType("text/plain");
		        share.putExtra(Intent.EXTRA_TEXT, photoLink);
		        
		        PackageManager pm = activity.getPackageManager();
		        List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
		        // Only an activity of the hard-coded package is started; if none matches nothing
		        // opens, and the code is still reset below.
		        for (ResolveInfo info : matches) {
		            if (info.activityInfo.packageName.equals("com.facebook.orca")) {
		                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		                activity.startActivity(share);
		                break;
		            }
		        }
		    	
		    } else if (afterRenderAction == AFTER_RENDER_SEND_TO_WHATSAPP) {
		    	
		    	String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		    	
		    	Intent share = new Intent(Intent.ACTION_SEND);
		        share.setType("text/plain");
		        share.putExtra(Intent.EXTRA_TEXT, photoLink);
		        
		        PackageManager pm = activity.getPackageManager();
		        List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
		        for (ResolveInfo info : matches) {
		            if (info.activityInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
		                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		                activity.startActivity(share);
		                break;
		            }
		        }
		    	
		    } else if (afterRenderAction == AFTER_RENDER_SEND_TO_LINK) {
		    	
		    	String photoLink = ShareUtils.createLinkForSharing(activity, shareLinkServiceClass, result, timeout);
		    	
		    	Intent share = new Intent(Intent.ACTION_SEND);
			    share.setType("text/plain");
			    share.putExtra(Intent.EXTRA_TEXT, photoLink);

			    SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(activity, share);
			    dialog.setFlurryEventName("Send link external editor");
			    dialog.show();
		    	
		    } else if (afterRenderAction == AFTER_RENDER_SEND_SMS) {
		    	ShareUtils.onSmsShare(activity, shareLinkServiceClass, result, timeout);
		    }
			
			afterRenderAction = 0;
		}

		/**
		 * Read by both message handlers to decide whether a step is waiting on Facebook login; -1
		 * means none.
		 */
		private int afterFacebookLoginAction = -1;
		
		
		@Override
		public void onGameShare() {
			onBcamShare();
		}
		
		/**
		 * A non-phantom user with Facebook auth data posts at once or is asked for publish
		 * permissions. A non-phantom ODNOKLASNIKI login goes straight to proceedShare with
		 * sendToSocialNetwork true. Everyone else gets the Facebook login dialog with
		 * POST_TO_FACEBOOK left pending, so a handler can finish the post after login. The share
		 * dialog is not dismissed on any of these paths.
		 */
		@Override
		public void onFacebookShare() {
			if (auth.isLoggedInNotPhantom() && auth.hasAuthData(LoginType.FACEBOOK)) {
				// Set before proceedFacebookShare so that, if that method has to ask for
				// permissions, the session handler can retry the post.
				afterFacebookLoginAction = POST_TO_FACEBOOK;
				proceedFacebookShare();
		    	
		    	doFlurryLogging("facebook");
		    } else if (auth.isLoggedInNotPhantom() && auth.getLoginType() == LoginType.ODNOKLASNIKI) {
		    	renderActivityActions.proceedShare(false, true);
		    	doFlurryLogging("odnoklasniki");
		    } else {
		    	afterFacebookLoginAction = POST_TO_FACEBOOK;
		    	Session.StatusCallback statusCallback = new FacebookSessionStatusCallback(auth, "share dialog");
				FacebookUtils.showLoginDialog(activity, statusCallback);
				doFlurryLogging("facebook");
		    }
		}

		@Override
		public void onBcamShare() {
			// Needs no render step, so the activity's own share flow takes over with both flags
			// false and the dialog stays open here.
			renderActivityActions.proceedShare(false, false);
	    	doFlurryLogging("bright camera");
		}

		@Override
		public void onFacebookChatShare() {
			// Recorded before renderAndSave because postRenderAction reads it; a render that
			// called back at once would otherwise find 0 and do nothing.
			afterRenderAction = AFTER_RENDER_SEND_TO_FB_CHAT;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("FB chat");
	    	shareDialog.dismiss();			
		}
		
		@Override
		public void onWhatsappShare() {
			afterRenderAction = AFTER_RENDER_SEND_TO_WHATSAPP;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("WhatsApp");
	    	shareDialog.dismiss();			
		}
		
		@Override
		public void onSendlinkShare() {
			afterRenderAction = AFTER_RENDER_SEND_TO_LINK;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("Send link");
	    	shareDialog.dismiss();			
		}

		@Override
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		
		@Override
		public void onExternalShare() {
			afterRenderAction = AFTER_RENDER_SEND_TO_ANOTHER_APP;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("With other app");
	    	shareDialog.dismiss();
		}

		@Override
		public void onInstagramShare() {
			afterRenderAction = AFTER_RENDER_SEND_TO_INSTAGRAM;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("Instagram");
	    	shareDialog.dismiss();
		}

		@Override
		public void onSaveToGallery() {
			afterRenderAction = AFTER_RENDER_SAVE_TO_GALLERY;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("Save to gallery");
	    	shareDialog.dismiss();
		}

		@Override
		public void onSmsShare() {
			afterRenderAction = AFTER_RENDER_SEND_SMS;
			renderActivityActions.renderAndSave();
	    	doFlurryLogging("Send sms");
	    	shareDialog.dismiss();			
		}

	    /**
	     * Builds the same event shape as the original-image adapter, but under its own event key
	     * so the two dialogs are counted apart.
	     */
	    private void doFlurryLogging(final String service) {
	    	HashMap<String, String> logEvent = new HashMap<String, String>();
	    	logEvent.put("Service", service);
	    	logEvent.put("Timeout", ""+timeout);
			String eventKey = "Share from editor: dialog button click";
			FlurryAgent.logEvent(eventKey, logEvent);
			Log.d(eventKey + " " + service);
		}
	    
	    /**
	     * Posts only when the session grants both publish_stream and publish_actions, then clears
	     * the pending action. Otherwise it opens the publish-permissions dialog and leaves
	     * POST_TO_FACEBOOK set, so a later session or login message calls back here.
	     */
	    private void proceedFacebookShare() {
	    	Session facebookSession = FacebookUtils.getSession(activity.getApplicationContext());
			List<String> permissions = facebookSession.getPermissions();
			List<String> facebookPermissions = new ArrayList<String>(permissions);
			if (facebookPermissions.contains("publish_stream") &&
					facebookPermissions.contains("publish_actions")) {
				renderActivityActions.proceedShare(false, true);
				afterFacebookLoginAction = -1;
			} else {
				FacebookUtils.showPublishPermissionsDialog(activity);
			}
	    }
}
