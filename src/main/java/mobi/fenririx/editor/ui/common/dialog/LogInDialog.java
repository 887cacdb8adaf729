/*
 * Presents a login dialog that offers Facebook sign-in, plus Odnoklasniki sign-in when
 * Auth.shouldDisplayOdnoklasniki() held at construction. Facebook login goes to FacebookUtils with
 * a status callback bound to the app's Auth. Odnoklasniki login starts OdnoklasnikiAuthActivity
 * for a result, which the host activity must pass back through processOdnoklasnikiCallback. The
 * picture must be set before onCreate runs, and the origin before a login button is tapped. While
 * Auth reports a login in progress, the buttons are hidden behind a progress indicator. Auth
 * StateChanged messages close the dialog once a non-phantom login exists.
 */
package mobi.fenririx.editor.ui.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Session;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.StateChanged;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.social.OdnoklasnikiAuthActivity;

public class LogInDialog extends Dialog {
	private final Activity activity;
	private final boolean shouldDisplayOdnoklasniki;
	/**
	 * Defaults to 101; setRequestCodes can replace it, and both the launch and
	 * processOdnoklasnikiCallback use it.
	 */
	private int requestCodeOdnoklasnikiAuth=101;
	private View loginFacebookButton;
	private View loginOdnoklasnikiButton;
	private String loginOriginFlurryParameter;
	private View progress;
	private OnLoginDialogResultListener onLoginDialogResultListener;
	private int pictureResId;

	public LogInDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
		this.activity = activity;
		setCanceledOnTouchOutside(true);
		
		// Read once here, so the set of buttons stays fixed for the dialog's lifetime even if
		// Auth's answer changes later.
		shouldDisplayOdnoklasniki = Auth.shouldDisplayOdnoklasniki();
	}
	public void setRequestCodes(int requestCodeFacebookAuth,  int requestCodeOdnoklasnikiAuth) {
		this.requestCodeOdnoklasnikiAuth = requestCodeOdnoklasnikiAuth;
	}

	public void setLoginOriginFlurryParameter(String loginOriginFlurryParameter) {
		this.loginOriginFlurryParameter = loginOriginFlurryParameter ;
	}
	
	/**
	 * The same listener also receives onLoginDone from the auth state handler.
	 */
	public void setOnBackPressedListener(OnLoginDialogResultListener onBackPressedListener) {
		this.onLoginDialogResultListener = onBackPressedListener;
	}
	
	public void setPictureResource(int pictureResId) {
		this.pictureResId = pictureResId;
	}

	public void processOdnoklasnikiCallback(int requestCode, int resultCode, Intent data) {
		// Results with other request codes or non-OK results are ignored, so the host can forward
		// every activity result here.
		if (resultCode == Activity.RESULT_OK && requestCode == requestCodeOdnoklasnikiAuth) {
			String error = data.getStringExtra("error");
			// With no error extra, the token fields are handed to Auth together with the login
			// origin.
			if (error == null) {
				String accessToken = data.getStringExtra("access_token");
				String tokenType = data.getStringExtra("token_type");
				String refreshToken = data.getStringExtra("refresh_token");
				App.getAuthStatic().odnoklasnikiLogIn(accessToken, tokenType, refreshToken, getLoginOriginFlurryParameter());
			} else {
				Log.e("OdnoklasnikiAuthData auth error: " + error);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Wrap-content params size the dialog's content to its own layout.
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View content = getLayoutInflater().inflate(R.layout.log_in_and_get_dialog, null);
		setContentView(content, layoutParams);
		
		// Login with Facebook button initialization.
		loginFacebookButton = findViewById(R.id.facebook_login_button);
		loginFacebookButton.setOnClickListener(onFacebookClickListener);

		// Login with Odnoklasniki button initialization.
		loginOdnoklasnikiButton = findViewById(R.id.odnoklasniki_login_button);
		loginOdnoklasnikiButton.setOnClickListener(onOdnoklasnikiClickListener);
		
		// Progress initialization.
		progress = findViewById(R.id.progress);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progress.getLayoutParams();
		// Margins below are given in dp and converted with the display density, e.g. 50 at density
		// 2.0 becomes 100px.
		float density = getContext().getResources().getDisplayMetrics().density;
		
		View root = findViewById(R.id.root);
		
		if (shouldDisplayOdnoklasniki) {
			root.setBackgroundResource(R.drawable.log_in_and_get_odnoklasniki_background);
			loginOdnoklasnikiButton.setVisibility(View.VISIBLE);
			p.bottomMargin = Math.round(50 * density);
		} else {
			root.setBackgroundResource(R.drawable.log_in_and_get_background);
			// Without the Odnoklasniki button, a tap anywhere on the content also starts Facebook
			// login.
			content.setOnClickListener(onFacebookClickListener);
			loginOdnoklasnikiButton.setVisibility(View.GONE);
			p.bottomMargin = Math.round(20 * density);
		}
		
		// Zero means no picture was set, so the layout's own image stays.
		if (pictureResId != 0) {
			ImageView picture = (ImageView) findViewById(R.id.picture);
			picture.setImageResource(pictureResId);
		}
		
		// Reassigning the edited params makes the progress view apply its new margin.
		progress.setLayoutParams(p);
		// Syncs the buttons and progress with any login already running when the dialog is
		// created.
		updateViews();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (onLoginDialogResultListener != null) {
			onLoginDialogResultListener.onBackPressed();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A transparent window background lets only the layout's own background image show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	private void updateViews() {
		if (App.getAuthStatic().isLoggingIn()) {
			// INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift
			// while progress shows.
			loginFacebookButton.setVisibility(View.INVISIBLE);
			// When Odnoklasniki is not offered, its button stays GONE and is never made visible
			// here.
			if (shouldDisplayOdnoklasniki) {
				loginOdnoklasnikiButton.setVisibility(View.INVISIBLE);
			}
			progress.setVisibility(View.VISIBLE);
		} else {
			loginFacebookButton.setVisibility(View.VISIBLE);
			if (shouldDisplayOdnoklasniki) {
				loginOdnoklasnikiButton.setVisibility(View.VISIBLE);
			}
			progress.setVisibility(View.INVISIBLE);
		}
	}

	private final View.OnClickListener onFacebookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Taps during a login in progress are ignored, so a second login is not started on top
			// of the first.
			if (!App.getAuthStatic().isLoggingIn()) {
				if (Utils.isNetworkAvailable(getContext())) {
					// The callback reports Facebook session changes to Auth, tagged with the login
					// origin.
					Session.StatusCallback callback = new FacebookSessionStatusCallback(App.getAuthStatic(), getLoginOriginFlurryParameter());
					FacebookUtils.showLoginDialog(activity, callback);
				} else {
					CustomToast.create(getContext(), R.string.network_not_available).show();
				}
			}
		}
	};

	private View.OnClickListener onOdnoklasnikiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!App.getAuthStatic().isLoggingIn()) {
				if (Utils.isNetworkAvailable(getContext())) {
					Intent intent = new Intent(activity, OdnoklasnikiAuthActivity.class);
					// Started from the host activity, so its result arrives in that activity's
					// onActivityResult rather than in this dialog.
					activity.startActivityForResult(intent, requestCodeOdnoklasnikiAuth);
				} else {
					CustomToast.create(getContext(), R.string.network_not_available).show();
				}
			}
		}
	};

	private String getLoginOriginFlurryParameter() {
		String result;
		// A missing origin trips the debug assertion but still returns a fallback label, so login
		// can proceed.
		if (loginOriginFlurryParameter == null) {
			AssertDebug.fail("set log in origin");
			result = "log in and get dialog: origin unknown";
		} else {
			result = loginOriginFlurryParameter;
		}
		return result;
	}

	public interface OnLoginDialogResultListener {

		void onLoginDone();

		void onBackPressed();
		
	}
	
	/**
	 * Reacts to each auth StateChanged message by either closing the dialog or refreshing its
	 * views.
	 */
	private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
		@Override
		protected void handle(StateChanged message) {
			// Closes only when the dialog is showing and the login is non-phantom; otherwise the
			// buttons are redrawn for the new state.
			if (isShowing() && App.getAuthStatic().isLoggedInNotPhantom()) {
				dismiss();
			} else {
				updateViews();
			}
			// onLoginDone is called after every state message, including those that leave the
			// dialog open.
			if (onLoginDialogResultListener != null) {
				onLoginDialogResultListener.onLoginDone();
			}
		}
	};

}
