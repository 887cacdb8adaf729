package mobi.fenririx.mobile.model.api;

import java.io.IOException;

import mobi.fenririx.common.http.results.JsonResponseHandler;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads the API's envelope {"data": ..., "error_code": ...}. The data parser is called on the
 * "data" field name, so its first nextToken() moves onto the value. A non-zero error_code throws
 * ApiErrorException after the whole envelope is read.
 */
public class ResponseParserDefault<T> implements JsonResponseHandler.Parser<T> {
	private final DataParser<T> dataParser;

	public ResponseParserDefault(DataParser<T> dataParser) {
		this.dataParser = dataParser;
	}

	@Override
	public T parse(JsonParser jp) throws JsonParseException, IOException {
		T result = null;
		int errorCode = 0;
		if (jp.nextToken() != JsonToken.START_OBJECT) {
			throw new JsonParseException("Envelope expected", jp.getCurrentLocation());
		}
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String fieldname = jp.getCurrentName();
			if (fieldname.equals("data")) {
				result = dataParser.parse(jp);
			} else if (fieldname.equals("error_code")) {
				jp.nextToken();
				errorCode = jp.getIntValue();
			} else {
				jp.nextToken();
				jp.skipChildren();
			}
		}
		if (errorCode != 0) {
			throw new ApiErrorException(errorCode);
		}
		return result;
	}

	public static class ApiErrorException extends IOException {
		private static final long serialVersionUID = 1L;
		public final int errorCode;

		public ApiErrorException(int errorCode) {
			super("API error " + errorCode);
			this.errorCode = errorCode;
		}
	}
}
