/*
 * Renders one frame off screen and returns it as a bitmap. It initialises the default EGL display
 * and picks an RGBA8888 config that allows pbuffers and OpenGL ES 2. It then creates a context and
 * a width by height pbuffer and makes them current. The PreviewRenderer is driven through the same
 * callback order a GLSurfaceView uses, created, changed, then draw, before the pixels are read
 * back. The finally block releases and destroys the context and surface even when a step throws.
 */
package mobi.fenririx.mobile.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import mobi.fenririx.mobile.model.card.CardsUtils;

/**
 * Runs a renderer once on an offscreen EGL pbuffer of the given size, on the calling thread, and
 * reads the result back as an upright bitmap.
 */
public class OffscreenGlRenderer {
	private final PreviewRenderer renderer;
	private final int width;
	private final int height;

	public OffscreenGlRenderer(PreviewRenderer renderer, int width, int height) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
	}

	public Bitmap doRender() {
		final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		final int[] version = new int[2];
		// EGL writes the major version into version[0] and the minor into version[1].
		if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
			throw new IllegalStateException("EGL not initialized: " + EGL14.eglGetError());
		}
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] count = new int[1];
		EGL14.eglChooseConfig(display, new int[] {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
		// A count of 0 means no config matched, and configs[0] would be null.
		if (count[0] == 0) {
			throw new IllegalStateException("No EGL config for a pbuffer");
		}
		final EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		final EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
				new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
		try {
			if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
				throw new IllegalStateException("EGL context not made current: " + EGL14.eglGetError());
			}
			// PreviewRenderer ignores the GL10 and EGLConfig arguments, so nulls are enough.
			// onSurfaceChanged must run before onDrawFrame, because it sets the viewport and
			// allocates the framebuffers the passes draw into.
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
			renderer.onDrawFrame(null);
			// The pixels are read while the pbuffer is still current, before the finally block
			// unbinds it.
			return CardsUtils.savePixels(width, height);
		} finally {
			// The context is released from this thread first, so destroying it and the surface is
			// not held back by them being current.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			EGL14.eglDestroyContext(display, context);
		}
	}
}
