/*
 * An exception for Odnoklassniki API replies that carries an int error code alongside its message;
 * the one-argument constructor sets the code to 0.
 */
package mobi.fenririx.mobile.model.social.odnoklasniki;

/**
 * An error reply, or a reply that cannot be used, from Odnoklassniki's API.
 */
public class OdnoklasnikiResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 0 when the reply named its error only in text; -1 for a corrupted reply.
     */
    private final int errorCode;

    public OdnoklasnikiResponseException(String message) {
        this(message, 0);
    }

    public OdnoklasnikiResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
