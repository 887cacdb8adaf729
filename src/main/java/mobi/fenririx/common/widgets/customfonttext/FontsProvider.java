/*
 * Lets views reach a Fonts object through whatever object implements getFonts.
 */
package mobi.fenririx.common.widgets.customfonttext;

/**
 * Implemented by a screen that keeps the Fonts its views share.
 */
public interface FontsProvider {
    Fonts getFonts();
}
