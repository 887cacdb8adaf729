/*
 * Sends a profile edit to the API as a multipart POST in the background. It adds a UTF-8 "name"
 * part when a name is given and an "avatar" part holding a JPEG made by
 * Profile.createAvatarFileForUpload when the image can be prepared. The task always returns null,
 * and Profile reloads the profile after it succeeds.
 */
package mobi.fenririx.mobile.model.social.bcam;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.james.mime4j.util.CharsetUtil;

public class UpdateProfileTask extends CallbackAsyncTask<BCUser> {
	private final HttpClient httpClient;
	private final String bcUserId;
	private final String userName;
	private final Uri avatarUri;
	private final Context context;
	
	public UpdateProfileTask(String bcUserId, HttpClient httpClient, String userName, Uri avatarUri, Context context) {
		this.bcUserId = bcUserId;
		this.httpClient = httpClient;
		this.userName = userName;
		this.avatarUri = avatarUri;
		// Only the application context is kept, so the task holds no activity while it runs.
		this.context = context.getApplicationContext();
	}

	public UpdateProfileTask(long bcUserId, HttpClient httpClient, String userName, Uri avatarUri, Context context) {
		this.bcUserId = Long.toString(bcUserId);
		this.httpClient = httpClient;
		this.userName = userName;
		this.avatarUri = avatarUri;
		this.context = context.getApplicationContext();
	}
	
	@Override
	protected BCUser doTask() throws Exception {
		String requestUrl = "https://photoapp.example/api/v3/users/" + bcUserId;
        HttpPost request = new HttpPost(requestUrl);
        
        // If both the name and the avatar are absent, the POST still goes out with an empty
        // multipart body.
        MultipartEntity entity = new MultipartEntity();
        if (userName != null) {
        	entity.addPart("name", new StringBody(userName, CharsetUtil.UTF_8));
        }
        
        // Null when avatarUri is null or the image could not be prepared, and the edit then goes
        // out without an avatar part.
        File tempFile = Profile.createAvatarFileForUpload(context, avatarUri);
        if (tempFile != null) {
        	entity.addPart("avatar", new FileBody(tempFile));
        }

        request.setEntity(entity);
        
        ResponseHandler<Void> responseHandler = new ApiResponseHandler<Void>();
		try {
			httpClient.execute(request, responseHandler);
		} finally {
			// The temp JPEG is the task's own; it is not needed once the request is done.
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		return null;
	}
	
}
