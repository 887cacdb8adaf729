/*
 * Holds a built-in shader decoration's source and texture drawables. Both constructors mark it
 * available and free through CardDecoration and set its group; the shorter one gives an empty
 * texture array for a shader that declares no supTexN samplers.
 */
package mobi.fenririx.mobile.decorations;

/**
 * A built-in shader decoration: effects, beautifiers, sharpness and boundings. The shader is a
 * fragment shader source; textureIds lists one drawable for each supTexN sampler it declares, in
 * order (supTex1 first).
 */
public class Effect extends CardDecoration {
	public final String shaderSrc;
	public final int[] textureIds;

	Effect(int id, String name, int previewIconId, int titleId, String shaderSrc, long group) {
		this(id, name, previewIconId, titleId, shaderSrc, new int[0], group);
	}

	Effect(int id, String name, int previewIconId, int titleId, String shaderSrc, int[] textureIds, long group) {
		super(id, name, previewIconId, titleId);
		this.shaderSrc = shaderSrc;
		this.textureIds = textureIds;
		this.group = group;
	}
}
