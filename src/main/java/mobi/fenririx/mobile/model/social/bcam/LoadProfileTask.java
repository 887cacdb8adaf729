/*
 * Fetches one user's profile from the API in the background. doTask sends the request, the
 * response handler feeds the body to dataParser, which stores the BCUser in userProfile, and
 * doTask then returns that field. If the parser never runs, the task returns null.
 */
package mobi.fenririx.mobile.model.social.bcam;

import java.io.IOException;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.api.DataParser;

import org.apache.http.client.ResponseHandler;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class LoadProfileTask extends CallbackAsyncTask<BCUser> {
	private final HttpClient httpClient;
	private final String bcUserId;
	private BCUser userProfile;
	
	public LoadProfileTask(String bcUserId, HttpClient httpClient) {
		this.bcUserId = bcUserId;
		this.httpClient = httpClient;
	}

	/**
	 * A numeric id is turned into its decimal text, so 42 is appended to the URL as "42".
	 */
	public LoadProfileTask(long bcUserId, HttpClient httpClient) {
		this.bcUserId = Long.toString(bcUserId);
		this.httpClient = httpClient;
	}
	
	@Override
	protected BCUser doTask() throws Exception {
		String requestUrl = "https://photoapp.example/api/v3/users/" + bcUserId;
        
		ResponseHandler<Void> responseHandler = new ApiResponseHandler<Void>(dataParser);
		httpClient.execute(requestUrl, responseHandler);
		
		return userProfile;
	}
	
	private final DataParser<Void> dataParser = new DataParser<Void>() {
		@Override
		public Void parse(JsonParser jsonParser) throws JsonParseException, IOException {						
			// Runs during httpClient.execute, so userProfile is set before doTask returns it.
			userProfile = new BCUser(jsonParser);
			
			return null;
		}
	};
}
