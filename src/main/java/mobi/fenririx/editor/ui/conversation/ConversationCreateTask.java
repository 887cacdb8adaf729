/*
 * Background task that creates a conversation with one multipart POST and reports the new id. The
 * activity builds it with a title, identifier strings, an optional picture path and an optional
 * Facebook request id, then runs it with a callback. doTask reads the whole reply as text and
 * finds the id by string search, so Result holds null when the reply has none.
 */
package mobi.fenririx.editor.ui.conversation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.card.post.CountingMultipartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class ConversationCreateTask extends CallbackAsyncTask<ConversationCreateTask.Result>{
	private final String title;
	private final List<String> usersList;
	private String imageFileName;
	private final String fbRequestId;
	
	
	ConversationCreateTask( String title, final List<String> usersList ,String imageFileName,String fbRequestId ){
		this.title = title;
		this.usersList = usersList;
		this.imageFileName = imageFileName;
		this.fbRequestId = fbRequestId;
	}
	
	@Override
	protected Result doTask() throws Exception {
		String conversationId = null;

		HttpPost httpPost = new HttpPost("https://photoapp.example/api/v3/conversations");
        CountingMultipartEntity reqEntity = new CountingMultipartEntity();
        reqEntity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
		// The picture is sent as card[file] only when a path was given.
		if (imageFileName != null) {
			reqEntity.addPart("card[file]",
	        										new FileBody(new File(imageFileName)));
		}
		for(String user : usersList) {
			// Facebook identifiers carry the request id when there is one: fb:42 with request 77
			// is sent as fb:42:77. Each user is its own users[] part.
			if(user.startsWith("fb:") && fbRequestId != null){
				user += ":" + fbRequestId;
			}
			reqEntity.addPart("users[]", new StringBody(user, Charset.forName("UTF-8")));
		}

		httpPost.setEntity(reqEntity);

		HttpResponse httpResponse = (App.getHttpClient()).client().execute(httpPost);
		InputStream is = httpResponse.getEntity().getContent();
		String resultString = convertStreamToString(is, "utf8");
		is.close();

		// In {"conversation_id":"abc"} the key starts at 2, so start is 2+15+3=20, past the quote,
		// colon and quote; the next quote, at 23, gives "abc".
		int startIdx = resultString.indexOf("conversation_id");
		if (startIdx != -1) {
			int start = startIdx + "conversation_id".length() + 3;
			int end = resultString.indexOf("\"", start);
			conversationId = resultString.substring(start, end);
		}
		return new Result(conversationId);
	}
	
	/**
	 * Reads 4096-char chunks until read returns -1, sizes the builder from available() with a
	 * floor of 16, and closes the stream even on failure.
	 */
	private static String convertStreamToString(InputStream is, String ecoding) throws IOException {
		StringBuilder sb = new StringBuilder(Math.max(16, is.available()));
	    char[] buffer = new char[4096];

	    try {
	        InputStreamReader reader = new InputStreamReader(is, ecoding);
	        for (int cnt;(cnt = reader.read(buffer)) > 0;) {
	            sb.append(buffer, 0, cnt);
	        }
	    } finally {
	        is.close();
	    }
	    return sb.toString();
	}
	
	
	public class Result {
		public final String conversationId;
		
		public Result(String conversationId){
			this.conversationId = conversationId;
		}
	}
}
