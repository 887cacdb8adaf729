/*
 * ScrollingSelectorAdapter uses this value to pick which Decorations map it lists.
 */
package mobi.fenririx.mobile.ui.edit.adapter;

/**
 * Which decorations the editor's selector lists; OFF when it is closed.
 */
public enum Mode {
	OFF, BOUNDINGS, EFFECTS, FILTERS, FRAMES, BEAUTIFIERS
}
