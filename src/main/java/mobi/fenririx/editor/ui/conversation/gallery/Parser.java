/*
 * Reads a JSON array of card objects into a list in order. A non-array top value throws, and an
 * empty array gives an empty list.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.model.api.DataParser;
import mobi.fenririx.mobile.model.social.bcam.BCCard;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class Parser implements DataParser<List<BCCard>> {

	@Override
	public List<BCCard> parse(JsonParser parser) throws JsonParseException, IOException {
		List<BCCard> cards = new ArrayList<BCCard>();
		if (parser.nextToken() != JsonToken.START_ARRAY) {
			throw new JsonParseException("Array expected", parser.getCurrentLocation());
		}
		// Each element is handed to the BCCard constructor, which must leave the parser at that
		// element's end for the loop to reach END_ARRAY.
		while (parser.nextValue() != JsonToken.END_ARRAY) {
			BCCard card = new BCCard(parser);
			cards.add(card);
		}
		return cards;
	}
}
