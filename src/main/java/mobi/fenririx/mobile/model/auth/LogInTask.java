/*
 * Runs a login against the photo app's API as a background task and returns the user id, status,
 * session cookie and user profile. doTask builds a multipart POST whose URL depends on the login
 * type and sends it through the shared HttpClient. It reads the reply with LogInResponseParser,
 * scans the client's cookie store for the PHPSESSID cookie, then fetches the profile for the
 * returned id in a second request. The invite referrer goes out with the request and is removed
 * only after that request returns without throwing.
 */
package mobi.fenririx.mobile.model.auth;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.JsonResponseHandler;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.api.ResponseParserDefault;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.model.social.bcam.Profile;
import mobi.fenririx.mobile.ui.dialogs.invite.InviteUtils;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.james.mime4j.util.CharsetUtil;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public final class LogInTask extends CallbackAsyncTask<LogInTask.Result>
{
	// ===========================================================
	// Fields
	// ===========================================================

	private final HttpClient httpClient;
	/**
	 * The application context is kept, so the task does not hold on to an Activity that may
	 * outlive it.
	 */
	private final Context context;
	
	/**
	 * Appended to the URL path for the Facebook, Odnoklassniki and Instagram login types; null
	 * when the profile constructor is used.
	 */
	private final String token;
	/**
	 * Sent as a form part only for ODNOKLASNIKI logins; only the second constructor sets it.
	 */
	private final String refreshToken;
	private final Auth.LoginType loginType;

	/**
	 * Name and avatar to upload with the login; set only by the third constructor.
	 */
	private final Auth.ProfileValues profile;
	private final String eventOriginFlurryParameter;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LogInTask(HttpClient httpClient, Context context, String token, String eventOriginFlurryParameter, Auth.LoginType loginType)
	{
		this.httpClient = httpClient;
		this.context = context.getApplicationContext();
		
		this.token = token;
		refreshToken = null;
		
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		
		this.loginType = loginType;
		
		profile = null;
	}
	
	public LogInTask(HttpClient httpClient, Context context, String token, String refreshToken, String eventOriginFlurryParameter, Auth.LoginType loginType)
	{
		this.httpClient = httpClient;
		this.context = context.getApplicationContext();
		
		this.token = token;
		this.refreshToken = refreshToken;
		
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		
		this.loginType = loginType;
		
		profile = null;
	}

	/**
	 * No token is kept here; PHANTOM is the only case in createRequest whose URL does not use the
	 * token.
	 */
	public LogInTask(HttpClient httpClient, Context context, String eventOriginFlurryParameter, Auth.LoginType loginType, Auth.ProfileValues profile)
	{
		this.httpClient = httpClient;
		this.context = context.getApplicationContext();
		
		token = null;
		refreshToken = null;
		
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		
		this.loginType = loginType;
		
		this.profile = profile;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getEventOriginFlurryParameter() {
		return eventOriginFlurryParameter;
	}
	
	public Auth.LoginType getLoginType()
	{
		return loginType;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected Result doTask() throws Exception
	{
		// create handler and execute request which uses it
		LogInResponseParser dataParser = new LogInResponseParser();
		// The parsers are nested: ApiResponseHandler wraps ResponseParserDefault, which wraps
		// dataParser. dataParser fills its own fields while parsing, because the handlers return
		// Void.
		ResponseParserDefault<Void> responseParser = new ResponseParserDefault<Void>(dataParser);
		ResponseHandler<Void> responseHandler = new ApiResponseHandler<Void>(responseParser);
		HttpUriRequest request = createRequest();

		// If execute throws, none of the steps below run, so the referrer survives for the next
		// attempt.
		httpClient.execute(request, responseHandler);
		// The referrer went out with a login that succeeded: clear it (one-time usage).
		InviteUtils.removeReferrer(context);

		Result result = new Result();
		result.userId = dataParser.userId;
		result.status = dataParser.status;
		
		{
			// The cookie store of the underlying client holds the cookies set by the login reply.
			// Only the first PHPSESSID is kept, and result.cookie stays null if there is none.
			List<Cookie> cookies = httpClient.client().getCookieStore().getCookies();
			for(Cookie cookie : cookies)
				if(cookie.getName().contentEquals("PHPSESSID")) {
					result.cookie = cookie;
					break;
				}
		}
		
		{
			// This is a second request. If it throws, the whole task fails even though the login
			// went through and the referrer is already removed.
			result.userProfile = loadUserProfile(result.userId);
		}
				
		return result;
	}

	private BCUser loadUserProfile(long userId) throws ClientProtocolException, IOException {
		// The numeric id is appended to the path; for example, userId 42 gives .../users/42.
		String url = "https://photoapp.example/api/v3/users/" + userId;

		JsonResponseHandler.Parser<BCUser> dataParser = new JsonResponseHandler.Parser<BCUser>()
		{
			@Override
			public BCUser parse(JsonParser jp) throws JsonParseException, IOException
			{
				return new BCUser(jp);
			}
		};
		ResponseHandler<BCUser> responseHandler = new ApiResponseHandler<BCUser>(dataParser);
		
		return httpClient.execute(url, responseHandler);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private HttpUriRequest createRequest() throws UnsupportedEncodingException
	{
		String requestUrl;
		// A null loginType throws NullPointerException at this switch.
		switch (loginType)
		{
		case FACEBOOK:
			requestUrl = "https://photoapp.example/api/v3/service/facebook/login/" + token;
			break;

		case ODNOKLASNIKI:
			requestUrl = "https://photoapp.example/api/v3/service/ok/login/" + token;
			break;

		case INSTAGRAM:
			requestUrl = "https://photoapp.example/api/v3/service/instagram/login/" + token;
			break;

		case PHANTOM:
			// random device id
			String deviceId = UUID.randomUUID().toString();
			requestUrl = "https://photoapp.example/api/v3/service/device/login/" + deviceId;
			break;

		default:
			AssertDebug.fail();
			requestUrl = null;
		}

		HttpPost request = new HttpPost(requestUrl);

		MultipartEntity multipartEntity = new MultipartEntity();

		// Only the Odnoklassniki login carries the refresh token in the body.
		if (loginType == Auth.LoginType.ODNOKLASNIKI)
			multipartEntity.addPart("refresh_token", new StringBody(refreshToken));

		// send the GCM registration id, if there is one
		String registrationId = GCMRegistrar.getRegistrationId(context);  
		// GCMRegistrar returns an empty string when the device has no registration id, and in that
		// case no device_id part is added.
		if (!registrationId.equals(""))
		{
			StringBody gcmRegistrationKeyPart = new StringBody(registrationId);
			multipartEntity.addPart("device_id", gcmRegistrationKeyPart);
		}

		// The referrer is removed only once the login succeeds, so a failed login keeps it for
		// the next one.
		if (InviteUtils.hasReferrer(context)) {
			// The stored referrer is read again for each request.
			multipartEntity.addPart("referrer", new StringBody(InviteUtils.getReferrer(context)));
		}
		
		if (profile != null)
		{
			if (profile.userName != null)
				multipartEntity.addPart("name", new StringBody(profile.userName, CharsetUtil.UTF_8));
			// A null file means there is no avatar to send, and the part is left out.
			File file = Profile.createAvatarFileForUpload(context, profile.avatarUri);
			if (file != null)
				multipartEntity.addPart("avatar", new FileBody(file));
		}

		request.setEntity(multipartEntity);

		return request;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class Result
	{
		/**
		 * Filled by doTask from the login reply. cookie may be null, and userProfile comes from
		 * the second request.
		 */
		public long userId;
		public String status;
		public Cookie cookie;
		public BCUser userProfile;
	}
}
