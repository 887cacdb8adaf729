/*
 * Final holder of a picture's size and pixel array; the array is kept by reference, so whoever
 * changes it changes this bitmap too.
 */
package mobi.fenririx.mobile.model.card;

/**
 * A picture as an array of pixels, row by row, ready to be handed to the GL renderer.
 */
public class BgrBitmap {
    public final int width;
    public final int height;
    public final int[] pixels;

    public BgrBitmap(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
