/*
 * Fetches one user's profile over HTTP and turns the JSON body into a BCUser. doTask builds a GET
 * request for the stored id. It runs the request through App's HTTP client, with an
 * ApiResponseHandler that wraps the inner Parser, and returns the Result that handler yields.
 */
package mobi.fenririx.editor.model.auth;

import java.io.IOException;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.api.DataParser;
import mobi.fenririx.mobile.model.social.bcam.BCUser;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * This task returns the profile data of the user with the given id.
 */
public class ProfileTask extends CallbackAsyncTask<ProfileTask.Result> {

    public class Result {
        public BCUser user;
    }

    private String userId;

    ////////////////////////////////////////////////////////////////

    public ProfileTask(String userId) {
        super();
        this.userId = userId;
    }

    @Override
    protected Result doTask() throws Exception {
        Parser parser = new Parser();
        ResponseHandler<Result> responseHandler = new ApiResponseHandler<Result>(parser);
        HttpUriRequest request = createRequest();
        // A network or parse failure leaves doTask as the thrown exception instead of a Result.
        return App.getHttpClient().execute(request, responseHandler);
    }

    private HttpUriRequest createRequest() {
        String url = "http://photoapp.example/api/v3/users/" + userId;
        return new HttpGet(url);
    }

    ////////////////////////////////////////////////////////////////

    private final class Parser implements DataParser<Result> {
        @Override
        public Result parse(JsonParser jp) throws JsonParseException, IOException {
            Result result = new Result();
            // BCUser reads the user object from the parser's current position; Parser only wraps
            // it in a Result.
            result.user = new BCUser(jp);
            return result;
        }
    }

}
