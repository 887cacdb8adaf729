package mobi.fenririx.mobile.model.api;

import mobi.fenririx.common.http.results.JsonResponseHandler;

/**
 * Parses the data of an API reply. Wrapped in a ResponseParserDefault it reads the "data" part of
 * the envelope; handed to an ApiResponseHandler directly it reads the whole body.
 */
public interface DataParser<T> extends JsonResponseHandler.Parser<T> {
}
