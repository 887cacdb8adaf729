package mobi.fenririx.mobile.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.fenririx.common.Log;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Effect;
import mobi.fenririx.mobile.model.card.CardsUtils;

/**
 * Draws the frame of a FrameProvider through the chosen effect, beautifier, sharpness and bounding.
 * Each decoration is one GL program built from its fragment shader text in Decorations, with the
 * textures its entry lists bound to supTex1, supTex2, and so on. The first pass copies the frame,
 * cropped, turned and mirrored, into an offscreen texture; every chosen decoration is then one more
 * pass, and the last pass draws into the surface.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {

	/**
	 * The picture to draw. Frames are pixel arrays in GL byte order (see PixelConvertor).
	 */
	public interface FrameProvider {
		/** False when the same frame is always returned, so it is uploaded once. */
		boolean frameCanChange();
		int getFrameWidth();
		int getFrameHeight();
		/** Degrees to turn the frame by. */
		float getRotation();
		boolean isMirrored();
		/** The crop in texture coordinates (0..1), applied after the centred square. */
		Matrix getMatrix();
		/** x, y, size and alpha of the bounding circle. */
		float[] getBoundingParameters();
		boolean isTouchInAction();
		/** The current frame, or null while there is none yet. */
		int[] fetchNextFrame();
	}

	public interface onFrameDrawnListener {
		void onFrameDrawn();
	}

	/**
	 * The last frame drawn while capturing was enabled, read back upright.
	 */
	public static volatile Bitmap SAVED_BITMAP;
	private static volatile boolean capturing;

	private static final String VERTEX_SHADER =
			"attribute vec4 position;attribute vec2 inputTextureCoordinate;uniform mat4 textureMatrix;"
			+ "varying vec2 textureCoordinate;"
			+ "void main(){gl_Position=position;textureCoordinate=(textureMatrix*vec4(inputTextureCoordinate,0.0,1.0)).xy;}";
	private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
	private static final float[] QUAD_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
	private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	private final Context context;
	private final FloatBuffer quad = floatBuffer(QUAD);
	private final FloatBuffer quadTexture = floatBuffer(QUAD_TEXTURE);

	private volatile Map<Integer, Effect> effects;
	private volatile Map<Integer, Effect> beautifiers;
	private volatile Map<Integer, Effect> sharpness;
	private volatile Map<Integer, Effect> boundings;
	private volatile int effectId;
	private volatile int beautifierId;
	private volatile int sharpnessId;
	private volatile int boundingId;

	private final Map<Effect, Program> programs = new HashMap<Effect, Program>();
	private final Set<Effect> invalidShaders = Collections.synchronizedSet(new HashSet<Effect>());

	private volatile FrameProvider frameProvider;
	private volatile onFrameDrawnListener frameDrawnListener;

	private int width;
	private int height;
	private int frameTexture;
	private int[] uploadedFrame;
	private final int[] framebuffers = new int[2];
	private final int[] framebufferTextures = new int[2];

	public static PreviewRenderer create(Decorations decorations, Context context) {
		return new PreviewRenderer(decorations, context);
	}

	protected PreviewRenderer(Decorations decorations, Context context) {
		this.context = context;
		updateEffects(decorations);
	}

	public static void enableCapturing() {
		capturing = true;
	}

	/**
	 * Stops capturing and keeps the captured bitmap for the render that follows.
	 */
	public static void stopCapturing() {
		capturing = false;
	}

	/**
	 * Stops capturing and drops the captured bitmap.
	 */
	public static void disableCapturing() {
		capturing = false;
		SAVED_BITMAP = null;
	}

	public void updateEffects(Decorations decorations) {
		effects = decorations.getEffects();
		beautifiers = decorations.getBeautifiers();
		sharpness = decorations.getSharpness();
		boundings = decorations.getBoundings();
	}

	public void useEffect(int id) {
		effectId = id;
	}

	public void useBeautifier(int id) {
		beautifierId = id;
	}

	public void useSharpness(int id) {
		sharpnessId = id;
	}

	public void useBounding(int id) {
		boundingId = id;
	}

	/**
	 * False once the effect's program has failed to compile or link.
	 */
	public boolean isShaderValid(int id) {
		final Effect effect = effects.get(id);
		return effect == null || !invalidShaders.contains(effect);
	}

	public void setFrameProvider(FrameProvider frameProvider) {
		this.frameProvider = frameProvider;
	}

	public void setOnFrameDrawnListener(onFrameDrawnListener listener) {
		this.frameDrawnListener = listener;
	}

	/**
	 * Forgets the programs and textures; they belong to a GL context that is going away, and are
	 * built again on the next frame.
	 */
	public void unloadPrograms() {
		synchronized (programs) {
			programs.clear();
		}
		frameTexture = 0;
		uploadedFrame = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		unloadPrograms();
		framebuffers[0] = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
		if (framebuffers[0] != 0) {
			GLES20.glDeleteFramebuffers(2, framebuffers, 0);
			GLES20.glDeleteTextures(2, framebufferTextures, 0);
		}
		GLES20.glGenFramebuffers(2, framebuffers, 0);
		GLES20.glGenTextures(2, framebufferTextures, 0);
		for (int i = 0; i < 2; i++) {
			bindTexture(framebufferTextures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, framebufferTextures[i], 0);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		final FrameProvider provider = frameProvider;
		final int[] frame = provider == null ? null : provider.fetchNextFrame();
		if (frame == null) {
			return;
		}
		final int frameWidth = provider.getFrameWidth();
		final int frameHeight = provider.getFrameHeight();
		if (frameTexture == 0 || provider.frameCanChange() || frame != uploadedFrame) {
			if (frameTexture == 0) {
				final int[] texture = new int[1];
				GLES20.glGenTextures(1, texture, 0);
				frameTexture = texture[0];
			}
			bindTexture(frameTexture);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(frame));
			uploadedFrame = frame;
		}

		final List<Effect> passes = new ArrayList<Effect>();
		passes.add(effects.get(0));
		addPass(passes, effects, effectId);
		addPass(passes, beautifiers, beautifierId);
		addPass(passes, sharpness, sharpnessId);
		addPass(passes, boundings, boundingId);

		int input = frameTexture;
		float[] textureMatrix = frameMatrix(provider, frameWidth, frameHeight);
		for (int i = 0; i < passes.size(); i++) {
			final boolean last = i == passes.size() - 1;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? 0 : framebuffers[i % 2]);
			draw(program(passes.get(i)), input, textureMatrix, provider.getBoundingParameters());
			input = framebufferTextures[i % 2];
			textureMatrix = IDENTITY;
		}

		if (capturing) {
			SAVED_BITMAP = CardsUtils.savePixels(width, height);
		}
		final onFrameDrawnListener listener = frameDrawnListener;
		if (listener != null) {
			listener.onFrameDrawn();
		}
	}

	private static void addPass(List<Effect> passes, Map<Integer, Effect> decorations, int id) {
		final Effect effect = id == 0 ? null : decorations.get(id);
		if (effect != null) {
			passes.add(effect);
		}
	}

	/**
	 * Maps the quad's texture coordinates (y up) into the frame: flipped to the picture's y down,
	 * mirrored and turned about the centre, scaled to the centred square and moved by the crop.
	 * Returned as a column-major mat4.
	 */
	private static float[] frameMatrix(FrameProvider provider, int frameWidth, int frameHeight) {
		final Matrix m = new Matrix();
		m.setScale(1f, -1f, 0f, 0.5f);
		if (provider.isMirrored()) {
			m.postScale(-1f, 1f, 0.5f, 0.5f);
		}
		m.postRotate(-provider.getRotation(), 0.5f, 0.5f);
		final float side = Math.min(frameWidth, frameHeight);
		m.postScale(side / frameWidth, side / frameHeight);
		final Matrix crop = provider.getMatrix();
		if (crop != null) {
			m.postConcat(crop);
		}
		final float[] v = new float[9];
		m.getValues(v);
		return new float[] {
			v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], 0, 0,
			v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y], 0, 0,
			0, 0, 1, 0,
			v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y], 0, 1};
	}

	private void draw(Program program, int inputTexture, float[] textureMatrix, float[] bounding) {
		GLES20.glUseProgram(program.id);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program.id, "videoFrame"), 0);
		for (int i = 0; i < program.textures.length; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, program.textures[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program.id, "supTex" + (i + 1)), i + 1);
		}
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.id, "textureMatrix"), 1, false, textureMatrix, 0);
		// boundingParams: size, then the centre, then the strength of the whitening
		GLES20.glUniform4f(GLES20.glGetUniformLocation(program.id, "boundingParams"), bounding[2], bounding[0], bounding[1], bounding[3]);
		final int position = GLES20.glGetAttribLocation(program.id, "position");
		final int textureCoordinate = GLES20.glGetAttribLocation(program.id, "inputTextureCoordinate");
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(textureCoordinate, 2, GLES20.GL_FLOAT, false, 0, quadTexture);
		GLES20.glEnableVertexAttribArray(textureCoordinate);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * The effect's program, built on first use. One whose shader fails falls back to the
	 * passthrough of effect 0 and is reported by isShaderValid.
	 */
	private Program program(Effect effect) {
		synchronized (programs) {
			Program program = programs.get(effect);
			if (program == null) {
				program = build(effect);
				if (program == null) {
					invalidShaders.add(effect);
					program = program(effects.get(0));
				}
				programs.put(effect, program);
			}
			return program;
		}
	}

	private Program build(Effect effect) {
		final int vertex = shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		final int fragment = shader(GLES20.GL_FRAGMENT_SHADER, effect.shaderSrc);
		if (vertex == 0 || fragment == 0) {
			return null;
		}
		final int id = GLES20.glCreateProgram();
		GLES20.glAttachShader(id, vertex);
		GLES20.glAttachShader(id, fragment);
		GLES20.glLinkProgram(id);
		final int[] status = new int[1];
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e("Program of " + effect.name + " not linked: " + GLES20.glGetProgramInfoLog(id));
			GLES20.glDeleteProgram(id);
			return null;
		}
		final int[] textures = new int[effect.textureIds.length];
		if (textures.length > 0) {
			GLES20.glGenTextures(textures.length, textures, 0);
		}
		for (int i = 0; i < textures.length; i++) {
			final Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), effect.textureIds[i]);
			bindTexture(textures[i]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		return new Program(id, textures);
	}

	private static int shader(int type, String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		final int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e("Shader not compiled: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static void bindTexture(int texture) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private static final class Program {
		final int id;
		final int[] textures;

		Program(int id, int[] textures) {
			this.id = id;
			this.textures = textures;
		}
	}
}
