/*
 * Parser produces these and Model stores them; text is final while type stays mutable, and Model
 * replaces unknown icon items with new objects.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

/**
 * One piece of the tags text: a tag word, shown as an icon (IMAGE_TAG) or as text (TEXT_TAG), or
 * the separator text between tags.
 */
public class ParsedTextItem {

	public enum Type {
		SEPARATOR, IMAGE_TAG, TEXT_TAG
	}

	public Type type;

	public final String text;

	public ParsedTextItem(Type type, String text) {
		this.type = type;
		this.text = text;
	}

	public boolean isSeparator() {
		return type == Type.SEPARATOR;
	}
}
