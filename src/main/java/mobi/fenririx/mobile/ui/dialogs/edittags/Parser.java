/*
 * Scans [start, end) of the text once and cuts it into maximal runs that are either all separator
 * characters or all others, so adjacent items always alternate in kind. Each run becomes one
 * ParsedTextItem, and only non-separator runs are checked for a CustomImageSpan. Text outside the
 * range is ignored.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into tag words and the separators between them. Whitespace and commas separate
 * tags, so "cat, dog" gives "cat", ", " and "dog". A word that a CustomImageSpan covers exactly
 * is already shown as an icon and comes out as IMAGE_TAG; every other word is TEXT_TAG.
 */
public class Parser {

	private final CharSequence text;
	private final int start;
	private final int end;

	public Parser(CharSequence text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public List<ParsedTextItem> parse() {
		List<ParsedTextItem> items = new ArrayList<ParsedTextItem>();

		int itemStart = start;
		while (itemStart < end) {
			boolean separator = isSeparator(text.charAt(itemStart));
			int itemEnd = itemStart + 1;
			// The run grows while each character has the same kind as the first. For "ab  c" from
			// 0 this stops at 2, giving "ab", then "  " (2 to 4), then "c".
			while (itemEnd < end && isSeparator(text.charAt(itemEnd)) == separator) {
				itemEnd++;
			}

			String itemText = text.subSequence(itemStart, itemEnd).toString();
			ParsedTextItem.Type type;
			if (separator) {
				type = ParsedTextItem.Type.SEPARATOR;
			} else if (hasImageSpan(itemStart, itemEnd)) {
				type = ParsedTextItem.Type.IMAGE_TAG;
			} else {
				type = ParsedTextItem.Type.TEXT_TAG;
			}
			items.add(new ParsedTextItem(type, itemText));

			itemStart = itemEnd;
		}

		return items;
	}

	private boolean hasImageSpan(int wordStart, int wordEnd) {
		// A plain String carries no spans, so each of its words comes out as a text tag.
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			for (CustomImageSpan span : spanned.getSpans(wordStart, wordEnd, CustomImageSpan.class)) {
				// getSpans also returns spans that only overlap the word. Requiring equal bounds
				// means a span left over part of an edited word, such as a span over "cat" inside
				// "cats", yields TEXT_TAG.
				if (spanned.getSpanStart(span) == wordStart && spanned.getSpanEnd(span) == wordEnd) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSeparator(char c) {
		// Character.isWhitespace also counts tabs and line breaks, but not the non-breaking space.
		return c == ',' || Character.isWhitespace(c);
	}
}
