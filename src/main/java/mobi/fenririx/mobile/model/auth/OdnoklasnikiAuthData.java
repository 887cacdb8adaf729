/*
 * Keeps the Odnoklassniki OAuth tokens both in memory and in a private preferences file, and
 * renews the short-lived access token with the refresh token. The constructor loads the stored
 * values, and setAuthData stores a new set and stamps local expiry times. obtainAccessToken
 * returns the cached access token, or, when asked to force a refresh or when the token is missing
 * or expired, posts the refresh token to the OAuth endpoint, parses the JSON reply and saves the
 * new token. Whether the user counts as logged in depends only on the refresh token and its
 * expiry.
 */
package mobi.fenririx.mobile.model.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.model.social.odnoklasniki.OdnoklasnikiResponseException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class OdnoklasnikiAuthData
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFERENCES_FILE_NAME = "model.odnoklasniki_prefs";
	/**
	 * These keys name the entries in the preferences file; the constructor, clear, setAuthData and
	 * obtainAccessToken all use them.
	 */
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private static final String TOKEN_TYPE_KEY = "token_type";
	private static final String REFRESH_TOKEN_KEY = "refresh_token";
	private static final String ACCESS_TOKEN_EXPIRATION_KEY = "access_token_expiration";
	private static final String REFRESH_TOKEN_EXPIRATION_KEY = "refresh_token_expiration";

	// 29 min
	private static final long ACCESS_TOKEN_LIFETIME = (long) 29 * 60 * 1000;
	// 29 days
	private static final long REFRESH_TOKEN_LIFETIME = (long) 29 * 24 * 60 * 60 * 1000;

	// ===========================================================
	// Fields
	// ===========================================================

	private String accessToken;
	/**
	 * Wall-clock milliseconds after which the access token counts as expired. It is computed
	 * locally as now plus 29 minutes (1,740,000 ms), not taken from the server reply.
	 */
	private long accessTokenExpiration;
	private String refreshToken;
	/**
	 * Set to now plus 29 days, which is 2,505,600,000 ms. That is above the int range, and the
	 * long cast on the first factor of the constant keeps the product from overflowing.
	 */
	private long refreshTokenExpiration;
	private String tokenType;

	/**
	 * Serialises refresh requests so that only one HTTP refresh runs at a time.
	 */
	private final Object obtainAccessTokenLock = new Object();
	
	private final Context context;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public OdnoklasnikiAuthData(Context context)
	{
		this.context = context.getApplicationContext();
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

		// Missing entries read as null or 0, so on first use the user is logged out and any access
		// token counts as expired.
		accessToken = prefs.getString(ACCESS_TOKEN_KEY, null);
		tokenType = prefs.getString(TOKEN_TYPE_KEY, null);
		refreshToken = prefs.getString(REFRESH_TOKEN_KEY, null);
		accessTokenExpiration = prefs.getLong(ACCESS_TOKEN_EXPIRATION_KEY, 0);
		refreshTokenExpiration = prefs.getLong(REFRESH_TOKEN_EXPIRATION_KEY, 0);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public boolean isLoggedIn()
	{
		// For example, a stored refresh token with an expiry of 0 still counts as logged out.
		return refreshToken != null && refreshTokenExpiration > System.currentTimeMillis();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void clear(Context context)
	{
		// Uses the context passed in rather than the stored one, but opens the same private file.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(ACCESS_TOKEN_KEY);
		editor.remove(TOKEN_TYPE_KEY);
		editor.remove(REFRESH_TOKEN_KEY);
		editor.remove(ACCESS_TOKEN_EXPIRATION_KEY);
		editor.remove(REFRESH_TOKEN_EXPIRATION_KEY);
		editor.commit();

		accessToken = null;
		tokenType = null;
		refreshToken = null;
		accessTokenExpiration = 0;
		refreshTokenExpiration = 0;
	}

	public void setAuthData(String accessToken, String tokenType, String refreshToken)
	{
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		// Each expiry comes from its own currentTimeMillis call, counted from the moment the
		// tokens are stored.
		accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
		refreshTokenExpiration = System.currentTimeMillis() + REFRESH_TOKEN_LIFETIME;

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ACCESS_TOKEN_KEY, accessToken);
		editor.putString(TOKEN_TYPE_KEY, tokenType);
		editor.putString(REFRESH_TOKEN_KEY, refreshToken);
		editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
		editor.putLong(REFRESH_TOKEN_EXPIRATION_KEY, refreshTokenExpiration);
		editor.commit();
	}

	public String obtainAccessToken(boolean forceRefresh) throws JsonParseException, IOException, OdnoklasnikiResponseException
	{
		// Throws even when an access token is cached, because no refresh could ever renew it.
		if (refreshToken == null)
			throw new IllegalStateException();

		// The expiry is tested before the lock is taken and not tested again inside it, so callers
		// that pass the test together each run a refresh, one after another.
		if (forceRefresh || accessToken == null || accessTokenExpiration <= System.currentTimeMillis())
		{
			synchronized (obtainAccessTokenLock)
			{
				String url = "https://api.odnoklassniki.ru/oauth/token.do?refresh_token="+refreshToken
						+"&grant_type=refresh_token&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
				HttpUriRequest request = new HttpPost(url);

				ResponseHandler<String> responseHandler = new StringResult();
				CommonApp commonApp = CommonApp.Util.getCommonApp(context);
				HttpClient httpClient = commonApp.getDefaultHttpClient();
				// StringResult returns the whole reply body as a String, which is then parsed by
				// hand below.
				String jsonString = httpClient.execute(request, responseHandler);

				// These locals hold the reply's values; nothing is written to the fields until the
				// reply has been checked.
				String accesssToken = null;
				String tokenType = null;
				String error = null;
				String errorDescription = null;

				JsonFactory jsonFactory = new JsonFactory();
				JsonParser jp = jsonFactory.createJsonParser(jsonString);
				// Steps onto the opening START_OBJECT so that nextValue walks the top-level
				// fields.
				jp.nextToken(); 
				while (jp.nextValue() != JsonToken.END_OBJECT)
				{
					String fieldname = jp.getCurrentName();
					if (fieldname.equals("access_token"))
					{
						accesssToken = jp.getText();
					}
					else if (fieldname.equals("token_type"))
					{
						tokenType = jp.getText();
					}
					else if (fieldname.equals("error"))
					{
						error = jp.getText();
					}
					else if (fieldname.equals("error_description"))
					{
						errorDescription = jp.getText();
					}
					else
					{
						// ignore any other key
						jp.skipChildren();
					}
				}
				jp.close();
				
				// An error field wins even if the reply also carries a token, and nothing is
				// stored in that case.
				if (error != null)
					throw new OdnoklasnikiResponseException(error + ", " + errorDescription);

				// A reply missing either the token or its type is rejected with code -1, leaving
				// the cached values unchanged.
				if (accesssToken == null || tokenType == null)
					throw new OdnoklasnikiResponseException("OdnoklasnikiAuthData refresh token corrupted response", -1);

				this.accessToken = accesssToken;
				this.tokenType = tokenType;
				// Only the access token's expiry moves forward; the refresh token and its 29-day
				// expiry stay as they were.
				accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;

				SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The refresh token entries are not rewritten, so they keep the values saved by
				// setAuthData.
				editor.putString(ACCESS_TOKEN_KEY, accesssToken);
				editor.putString(TOKEN_TYPE_KEY, tokenType);
				editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
				editor.commit();
			}
		}

		// Returns the field rather than a local. When no refresh was needed, it is the cached
		// token read without the lock.
		return accessToken;
	}
}
