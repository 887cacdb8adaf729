/*
 * Four public integer fields holding a rectangle's corner and size, with no behaviour of their
 * own.
 */
package mobi.fenririx.common;

/**
 * A rectangle kept as its left/top corner and size, so the size stays exact while the corner is
 * computed from it.
 */
public class SmoothRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
