/*
 * Posts one or more messages, each with text and an optional picture, to a conversation endpoint
 * in a background CallbackAsyncTask. Before upload, each picture is shrunk into a JPEG temporary
 * file bounded by 1024x1024. It is sent as a multipart part alongside the text, and the temporary
 * file is deleted afterwards. Upload progress flows from the counting entity's listener, divided
 * by fileSize, into MessagePostProgess messages posted on the UI thread. The returned Result is
 * true only if every response had a 2xx status.
 */
package mobi.fenririx.editor.ui.conversation;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.card.post.CountingMultipartEntity;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class MessageSend extends CallbackAsyncTask<MessageSend.Result> {

    private final ArrayList<BCMessage> messagesToSend = new ArrayList<BCMessage>();
    private final String conversationId;
    private MessagesActivity messagesActivity;

    /**
     * The multipart entity calls this as bytes go out. It converts the byte count to a percentage
     * of fileSize, clamps it at 100 and posts it from the activity's UI thread; for example, 512
     * of 2048 bytes gives 25.0.
     */
    private CountingMultipartEntity.ProgressListener sendProgressListener = new CountingMultipartEntity.ProgressListener() {

        @Override
        public void transferred(long num) {
            double value = (double) num * 100.0 / (double) fileSize;
            if (value > 100.0)
                value = 100.0;

            final MessagePostProgess messagePost = new MessagePostProgess(value);

            messagesActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    messagePost.post();
                }
            });
        }
    };

    /**
     * Length of the picture file being uploaded. It is set in createPostMessageRequest only when a
     * picture part is added.
     */
    private long fileSize = 0;

    /**
     * isSent starts true and is cleared by the first non-2xx response, after which it stays false
     * for the remaining messages.
     */
    class Result {
        public boolean isSent;

        public Result(boolean initialStatus) {
            this.isSent = initialStatus;
        }
    }

    /**
     * Builds a single message and stores the rotation on its card, where doTask reads it when
     * making the thumbnail.
     */
    public MessageSend(MessagesActivity messagesActivity, String conversationId, String messageText, String pictureFileName, int rotation) {
        BCMessage message = new BCMessage(messageText, pictureFileName);
        message.card.orientation = rotation;
        this.conversationId = conversationId;
        messagesToSend.add(message);
        this.messagesActivity = messagesActivity;
    }

    /**
     * Sends every message of the given list, in list order.
     */
    public MessageSend(MessagesActivity messagesActivity, String conversationId, List<BCMessage> conversation) {
        this.conversationId = conversationId;
        messagesToSend.addAll(conversation);
        this.messagesActivity = messagesActivity;
    }

    @Override
    protected Result doTask() throws Exception {
        Result result = new Result(true);

        for (BCMessage message : messagesToSend) {
            String pictureFileName = message.card.photo;
            int rotation =  message.card.orientation;
            String messageText =  message.messageText;

            // On any resize or write failure the original file is uploaded instead, because
            // pictureFileName is replaced only after the temporary file is fully written.
            if (pictureFileName != null) {
                try {
                    Bitmap thumbnail = BitmapLoader.createBitmapThumbnail(pictureFileName, 1024, 1024, rotation, false);

                    String tmpFileName = pictureFileName + ".tmp";
                    File file = new File(tmpFileName);
                    FileOutputStream fOut = new FileOutputStream(file);

                    // Quality 80 JPEG. Recycling the thumbnail after writing frees its pixel
                    // memory before the next message is processed.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    thumbnail.recycle();

                    pictureFileName = tmpFileName;
                } catch (Exception e) {
                    Log.d("Message picture resize exception: " + e.getMessage());
                }
            }

            HttpUriRequest request = createPostMessageRequest(pictureFileName, messageText);
            HttpResponse response = App.getHttpClient().client().execute(request);

            // Once a send has failed, later statuses are not checked, so a later success cannot
            // set isSent back to true.
            if (result.isSent) {
                int status = response.getStatusLine().getStatusCode();
                result.isSent = status / 100 == 2;
            }
            // Hands the pooled connection back for the next message.
            EntityUtils.consume(response.getEntity());

            // Only the thumbnail written above carries the ".tmp" suffix, so the user's original
            // picture is kept.
            if (pictureFileName != null && pictureFileName.endsWith(".tmp")) {
                File file = new File(pictureFileName);
                file.delete();
            }
        }

        return result;
    }

    /**
     * Builds a multipart POST with an optional card[file] part and a UTF-8 message part. fileSize
     * is updated here so the progress listener divides by the size of the file actually being
     * sent.
     */
    private HttpUriRequest createPostMessageRequest(String pictureFileName, String message) throws UnsupportedEncodingException {
        String url = "https://photoapp.example/api/v3/conversations/" + conversationId + "/messages";
        HttpPost request = new HttpPost(url);

        CountingMultipartEntity entity = new CountingMultipartEntity();
        entity.setListener(sendProgressListener);
        if (pictureFileName != null) {
            File file = new File(pictureFileName);
            fileSize = file.length();
            entity.addPart("card[file]", new FileBody(file));
        }
        entity.addPart("message", new StringBody(message, Charset.forName("UTF-8")));

        request.setEntity(entity);

        return request;
    }
}
