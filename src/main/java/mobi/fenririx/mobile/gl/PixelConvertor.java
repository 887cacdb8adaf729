package mobi.fenririx.mobile.gl;

/**
 * Android keeps a pixel as the int 0xAARRGGBB, while GL reads an int buffer as the bytes R, G, B, A
 * of a little-endian int, that is 0xAABBGGRR. Swapping red and blue turns one into the other.
 */
public final class PixelConvertor {
	private PixelConvertor() {
	}

	public static void bgrToRgb(int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			final int p = pixels[i];
			pixels[i] = (p & 0xFF00FF00) | ((p >> 16) & 0xFF) | ((p & 0xFF) << 16);
		}
	}
}
