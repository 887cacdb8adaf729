/*
 * Shows the Facebook account part of a settings layout. Tapping the Facebook row opens a login
 * dialog unless Auth already reports a non-phantom login. The logout button asks for confirmation
 * before calling Auth.logout. updateLogInState shows or hides the logout button and user name
 * according to Auth's Facebook data, when the view is built and on each resume. The static session
 * callback stores the token and expiry in Auth once a session opens without error.
 */
package mobi.fenririx.editor.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;

public class ProfileSegment extends UiSegment {
	
    private TextView facebookName;
	
    @Override
   	protected View onCreateView(Context context, LayoutInflater layoutInflater) {
    	
    	final View v = layoutInflater.inflate(R.layout.settings_layout, null);
    	
    	View facebookSetting = v.findViewById(R.id.facebook);
    	facebookSetting.setOnClickListener(onFacebookLoginListener);
        
        facebookLogoutButton = v.findViewById(R.id.facebook_logout);
        facebookLogoutButton.setOnClickListener(onFacebookLogoutListener);

        facebookName = (TextView)v.findViewById(R.id.facebook_line2);
        // The pager may build the view after the host's resume, as when the tab appears on sign-in.
        updateLogInState(App.getAuthStatic());
    	
    	return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        
        Auth auth = App.getAuthStatic();
        updateLogInState(auth);
    }
    
    private View.OnClickListener onFacebookLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	Auth auth = App.getAuthStatic();
        	// When auth already reports a non-phantom login, a tap does nothing. Otherwise the
        	// dialog reports back through sessionStatusCallback.
        	if (!auth.isLoggedInNotPhantom()) {
        		FacebookUtils.showLoginDialog(getActivity(), sessionStatusCallback);
        	}
		}
	};
	
    /**
     * Static, so it keeps no reference to the segment. Once the session is open without an error,
     * its token and expiry in milliseconds go to Auth.
     */
    private static final Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception == null && session.isOpened())
				App.getAuthStatic().facebookLogIn(session.getAccessToken(), session.getExpirationDate().getTime(), "SettingsActivity");
		}
	};
	
	private final View.OnClickListener onFacebookLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AlertDialog dialog = createLogoutDialog();
            // The shared builder sets only the message and the cancel button. The confirming
            // button is added here.
            dialog.setPositiveButton(R.string.dialog_logOutButton, onLogoutConfirmedListener);
            dialog.show();
        }

        private DialogInterface.OnClickListener onLogoutConfirmedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	// The views are hidden before logout, so the screen changes at once instead of
            	// waiting for the next updateLogInState.
            	facebookLogoutButton.setVisibility(View.GONE);
        		facebookName.setVisibility(View.GONE);
        		
        		Auth auth = App.getAuthStatic();
        		auth.logout();
            }
        };
    };

    private AlertDialog createLogoutDialog() {
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.setMessage(R.string.confirmLogout_dialogMessage);
        dialog.setNegativeButton(R.string.dialog_cancelButton, null);
        return dialog;
    }
    
    private void updateLogInState(Auth auth) {
    	// Returns early while the views are not yet found, so calls made before onCreateView do
    	// nothing.
    	if (facebookLogoutButton == null || facebookName == null) {
    		return;
    	}
    	
        // With Facebook auth data, both views are shown and the name is filled from FacebookUtils
        // using the application context.
        if (auth.hasAuthData(Auth.LoginType.FACEBOOK)) {
            facebookLogoutButton.setVisibility(View.VISIBLE);
            facebookName.setVisibility(View.VISIBLE);
            facebookName.setText(FacebookUtils.getCurrentUserName(App.context()));
        } else {
            facebookLogoutButton.setVisibility(View.GONE);
            // Only the name text is cleared here. Its visibility is left as it was.
            facebookName.setText("");
        }
    }
    
    /**
     * Assigned in onCreateView and null until then, which updateLogInState checks.
     */
    private View facebookLogoutButton;
}
