/*
 * Carries the error code and message from a VKontakte error response. It is built either directly
 * or by streaming the error object through parse.
 */
package mobi.fenririx.editor.model.social.vkontakte;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VkontakteResponseException extends Exception {

    private static final long serialVersionUID = -1L;
    
    private int errorCode=0;
    private String errorMessage;
    
    ///////////////////////////////////////////////////////////////

    public static VkontakteResponseException parse(JsonParser jp) throws IOException {
        // These defaults survive when error_code or error_msg is absent, so a code of -1 shows
        // that the response held no code.
        int errorCode = -1;
        String errorMessage = "Corrupted Vkontakte response";

        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            if (key.equals("error_code")) {
                errorCode = jp.getIntValue();
            } else if (key.equals("error_msg")) {
                errorMessage = jp.getText();
            } else {
                jp.skipChildren();
            }
        }

        return new VkontakteResponseException(errorMessage, errorCode);
    }

    public VkontakteResponseException(String message, int errorCode) {
        super(message);
        this.errorMessage = message;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
