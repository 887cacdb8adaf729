/*
 * Supplies the app's catalog of image decorations: built-in GLSL fragment shaders for effects,
 * beautifiers, sharpness and boundings held in static arrays, plus filters, frames, hearts and
 * groups read from an SQLite database. Maps built from the static arrays are created on first
 * request and cached per instance. The filter, frame and heart maps are re-queried on every call
 * and always get a built-in "none" entry with id 0 added last. Groups drive the lock checks, which
 * combine a pack's purchasable flag with the purchase inventory. Static helpers decode preview
 * bitmaps from a resource id, a resource name or a file path, and a background corruption check
 * can start a restore service.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.db.DbSpecAbstract;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.vending.util.Inventory;

/**
 * Mixes static shader catalogs with per-instance state: an open database and lazily filled maps.
 * An instance reads from its own caches without locking, so calls on one instance are expected
 * from a single thread or with outside synchronisation.
 */
public final class Decorations {
	/**
	 * Built-in effects, assigned once in the static block below. loadEffects keys them by id, so
	 * ids must stay unique or a later entry hides an earlier one. Each entry pairs an id and name
	 * with a preview drawable, a title string, fragment shader source, an optional drawable list
	 * and a group id. Wherever a shader declares supTexN samplers, its drawable list has exactly
	 * that many entries, so the two must change together.
	 */
	public static final Effect[] EFFECTS;
	/**
	 * Shared by the "none" effect and every beautifier. isLocked(Context, long) returns false for
	 * group id 0 before any group lookup, so anything in this group never counts as locked.
	 */
	private static final long EFFECTS_BEAUTIFIERS_GROUP_ID = 0L;
	/**
	 * Group id for the overlay-heavy effects. loadGroups adds a matching synthetic "bokeh" group,
	 * so the id resolves even when no database row has it.
	 */
	private static final long EFFECTS_BOKEH_GROUP_ID = -9001L;
	/**
	 * Group id for the colour-grading effects, backed by the synthetic "colors" group that
	 * loadGroups adds with sort order 1, ahead of bokeh.
	 */
	private static final long EFFECTS_COLORS_GROUP_ID = -9000L;

	static {
		// Most shaders here reuse a few steps. gray is the dot product with the 0.299/0.587/0.114
		// luma weights. The brightness lift multiplies by 1 + max(0, 0.5 - gray), so a pixel with
		// gray 0.2 is scaled by 1.3 and a pixel at 0.5 or brighter is unchanged. colorsCorrection
		// reads each channel through a strip texture at y 0.5 with the channel value as x, which
		// acts as a per-channel tone curve. Lookups at y 0.16666, 0.5 and 0.83333 read red, green
		// and blue from three rows of one texture.
		EFFECTS = new Effect[] {
			new Effect(0, "none", R.drawable.original, R.string.effect_none, "varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }", EFFECTS_BEAUTIFIERS_GROUP_ID),
			new Effect(9, "Montreal", R.drawable.frankfurt_2, R.string.effect_39, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 color;vec4 overlay2;color=texture2D(videoFrame,textureCoordinate);float gray=dot(color.rgb,vec3(0.299,0.587,0.114));color.rgb=colorsCorrection(vec3(gray));overlay2=texture2D(supTex2,textureCoordinate);gl_FragColor=vec4(mix(color.rgb,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.monochrom_1,
				R.drawable.boke_4,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(10, "Paceville", R.drawable.kazantip_2, R.string.effect_40, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 base;vec3 tmp;vec4 overlay2;vec4 overlay3;base=texture2D(videoFrame,textureCoordinate);tmp=colorsCorrection(base.rgb);base=vec4(tmp,1.0);vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));base=vec4(tmp,1.0);overlay2=texture2D(supTex2,textureCoordinate);base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);overlay3=texture2D(supTex3,textureCoordinate);gl_FragColor=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);}", new int[] {
				R.drawable.cream_3,
				R.drawable.shading2_normal,
				R.drawable.boke_3,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(11, "A38 Budapest", R.drawable.st_monica_2, R.string.effect_43, "precision lowp float;varying mediump vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;mat3 saturateMatrix=mat3(1.1402,-0.0598,-0.061,-0.1174,1.0826,-0.1186,-0.0228,-0.0228,1.1772);vec3 lumaCoeffs=vec3(.3,.59,.11);void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;vec4 overlay;float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,texture2D(supTex1,vec2(texel.g,.5)).g,texture2D(supTex1,vec2(texel.b,.8333333)).b);texel=saturateMatrix*texel;float luma=dot(lumaCoeffs,texel);texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);overlay=texture2D(supTex3,textureCoordinate);gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);}", new int[] {
				R.drawable.summertime1,
				R.drawable.summertime2,
				R.drawable.boke_8,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(12, "Clarke quay", R.drawable.effect_18_clarke_quay, R.string.effect_51_clarke_quay, "precision lowp float;varying mediump vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;void main(){lowp vec4 base=texture2D(videoFrame,textureCoordinate);lowp vec4 overlay1=texture2D(supTex1,textureCoordinate);lowp vec4 overlay2=texture2D(supTex2,textureCoordinate);vec3 tmp=mix(base.rgb,overlay1.rgb,0.3);gl_FragColor=vec4(mix(tmp,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.s51_p1_hl47,
				R.drawable.s51_p2,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(13, "Saint tropez", R.drawable.filter_new_2_priview, R.string.effect_52_saint_tropez, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 base;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);overlay2=texture2D(supTex1,textureCoordinate);gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.filter_new_2,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(14, "Jumeirah", R.drawable.filter_new_7_preview, R.string.effect_54_jumeirah, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 base;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);overlay2=texture2D(supTex1,textureCoordinate);gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.filter_new_7,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(15, "Nha trang", R.drawable.filter_new_4_priview, R.string.effect_53_nha_trang, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 base;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);overlay2=texture2D(supTex1,textureCoordinate);gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.filter_new_4,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(16, "Louka louka", R.drawable.filter_new_8_preview, R.string.effect_55_louka_louka, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 base;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);overlay2=texture2D(supTex1,textureCoordinate);gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);}", new int[] {
				R.drawable.filter_new_8,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(17, "Ios", R.drawable.effect_57_preview_1a, R.string.ios, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;uniform sampler2D supTex4;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec3 color;color=texture2D(videoFrame,textureCoordinate).rgb;vec4 overlay4;overlay4=texture2D(supTex4,textureCoordinate);color=mix(color,overlay4.rgb,overlay4.a);color=colorsCorrection(color);color=vec3(texture2D(supTex2,vec2(color.r,.16666)).r,texture2D(supTex2,vec2(color.g,.5)).g,texture2D(supTex2,vec2(color.b,.83333)).b);vec4 overlay=texture2D(supTex3,textureCoordinate);gl_FragColor=vec4(mix(color,overlay.rgb,overlay.a),1.0);}", new int[] {
				R.drawable.scene1,
				R.drawable.nostalgia1,
				R.drawable.effect_bnm2,
				R.drawable.filter_new_9_2,
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(18, "Soi Nana", R.drawable.effect_58_preview_2a, R.string.soi_nana, "varying lowp vec2 textureCoordinate;precision lowp float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;uniform sampler2D supTex4;void main(){vec2 red,green,blue,tc,lookup;vec3 texel;float d;texel=texture2D(videoFrame,textureCoordinate).rgb;vec4 overlay4;vec2 overCoordinate=textureCoordinate;overCoordinate.y=1.0-overCoordinate.y;overlay4=texture2D(supTex4,overCoordinate);texel=mix(texel,overlay4.rgb,overlay4.a*0.9);float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;lookup.y=.5;lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;tc=(2.0*textureCoordinate)-1.0;d=dot(tc,tc);lookup=vec2(d,texel.r);texel.r=texture2D(supTex3,lookup).r;lookup.y=texel.g;texel.g=texture2D(supTex3,lookup).g;lookup.y=texel.b;texel.b=texture2D(supTex3,lookup).b;lookup.y=.5;lookup.x=texel.r;texel.r=texture2D(supTex2,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex2,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex2,lookup).b;gl_FragColor=vec4(texel,1.0);}", new int[] {
				R.drawable.sunlight1,
				R.drawable.sunlight2,
				R.drawable.v2,
				R.drawable.filter_new_8
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(19, "Saloniki", R.drawable.effect_120_preview, R.string.effect_saloniki, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 base;vec3 tmp;base=texture2D(videoFrame,textureCoordinate);tmp=colorsCorrection(base.rgb);base=vec4(tmp,1.0);vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);base=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);vec4 overlay2=texture2D(supTex2,textureCoordinate);base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);vec2 overlayCoordinate=textureCoordinate;overlayCoordinate.x=1.0-overlayCoordinate.x;vec4 overlay3=texture2D(supTex3,overlayCoordinate);base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);gl_FragColor=base;}", new int[] {
				R.drawable.cream2,
				R.drawable.ring_white,
				R.drawable.effect_120
			}, EFFECTS_BOKEH_GROUP_ID),
			new Effect(20, "Sukhumvit", R.drawable.effect_1_sukhumvit, R.string.effect_45, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;mat3 saturateMatrix=mat3(1.1402,-0.0598,-0.061,-0.1174,1.0826,-0.1186,-0.0228,-0.0228,1.1772);vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec3 color;float gray1,gray2;float delta=1.0/480.0;color=texture2D(videoFrame,textureCoordinate).rgb;gray1=dot(color,vec3(0.299,0.587,0.114));float bright=0.5-gray1;if(bright<0.0){bright=0.0;}bright=bright+1.0;color=color*bright;color=saturateMatrix*color;color=saturateMatrix*color;gl_FragColor=vec4(color,1.0);}", new int[] { R.drawable.scene1 }, EFFECTS_COLORS_GROUP_ID),
			new Effect(21, "Bondi Bay", R.drawable.effect_2_bondi_bay, R.string.effect_37, "varying highp vec2 textureCoordinate;precision lowp float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;void main(){vec4 base=texture2D(videoFrame,textureCoordinate);vec4 overlay1=texture2D(supTex1,textureCoordinate);vec4 overlay2=texture2D(supTex2,textureCoordinate);float gray=dot(base.rgb,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;base=vec4(base.rgb*bright,1.0);float mixturePercent=1.0;base=base*(overlay1.a*(base/ base.a) + (2.0 * overlay1 * (1.0 - (base /base.a))))+overlay1*(1.0-base.a)+base*(1.0-overlay1.a);gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a*mixturePercent),1.0);}", new int[] {
				R.drawable.vanil_soft_light,
				R.drawable.ring_white,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(22, "Miami", R.drawable.effect_4_miami, R.string.effect_12, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec3 color;color=texture2D(videoFrame,textureCoordinate).rgb;color=colorsCorrection(color);color=vec3(texture2D(supTex2,vec2(color.r,.16666)).r,texture2D(supTex2,vec2(color.g,.5)).g,texture2D(supTex2,vec2(color.b,.83333)).b);vec4 overlay=texture2D(supTex3,textureCoordinate);gl_FragColor=vec4(mix(color,overlay.rgb,overlay.a),1.0);}", new int[] {
				R.drawable.scene1,
				R.drawable.nostalgia1,
				R.drawable.ring_white,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(23, "Varadero", R.drawable.effect_5_varadero, R.string.effect_13, "precision lowp float;varying mediump vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;uniform sampler2D supTex4;mat3 saturateMatrix=mat3(1.1402,-0.0598,-0.061,-0.1174,1.0826,-0.1186,-0.0228,-0.0228,1.1772);vec3 lumaCoeffs=vec3(.3,.59,.11);vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex3,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex3,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex3,lookup).b;return texel.rgb;}void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;texel=colorsCorrection(texel);texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,texture2D(supTex1,vec2(texel.g,.5)).g,texture2D(supTex1,vec2(texel.b,.8333333)).b);texel=saturateMatrix*texel;float luma=dot(lumaCoeffs,texel);texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);vec4 overlay=texture2D(supTex4,textureCoordinate);gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);}", new int[] {
				R.drawable.summertime1,
				R.drawable.summertime2,
				R.drawable.scene1,
				R.drawable.ring_white,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(24, "Venice", R.drawable.effect_7_venice, R.string.effect_14, "precision lowp float;varying lowp vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;texel=vec3(texture2D(supTex1,vec2(texel.r,.16666)).r,texture2D(supTex1,vec2(texel.g,.5)).g,texture2D(supTex1,vec2(texel.b,.83333)).b);gl_FragColor=vec4(texel,1.0);}", new int[] { R.drawable.nostalgia1 }, EFFECTS_COLORS_GROUP_ID),
			new Effect(25, "St Monica", R.drawable.effect_8_st_monica, R.string.effect_15, "precision lowp float;varying mediump vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;mat3 saturateMatrix=mat3(1.1402,-0.0598,-0.061,-0.1174,1.0826,-0.1186,-0.0228,-0.0228,1.1772);vec3 lumaCoeffs=vec3(.3,.59,.11);void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,texture2D(supTex1,vec2(texel.g,.5)).g,texture2D(supTex1,vec2(texel.b,.8333333)).b);texel=saturateMatrix*texel;float luma=dot(lumaCoeffs,texel);texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);gl_FragColor=vec4(texel,1.0);}", new int[] {
				R.drawable.summertime1,
				R.drawable.summertime2,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(26, "Coffee", R.drawable.effect_25_coffee, R.string.ximen, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 base;vec3 tmp;base=texture2D(videoFrame,textureCoordinate);vec4 overlay2=texture2D(supTex2,textureCoordinate);tmp.r=((overlay2.r<0.5)?(2.0*base.r*overlay2.r+base.r*base.r*(1.0-2.0*overlay2.r)):(sqrt(base.r)*(2.0*overlay2.r-1.0)+2.0*base.r*(1.0-overlay2.r)));tmp.g=((overlay2.g<0.5)?(2.0*base.g*overlay2.g+base.g*base.g*(1.0-2.0*overlay2.g)):(sqrt(base.g)*(2.0*overlay2.g-1.0)+2.0*base.g*(1.0-overlay2.g)));tmp.b=((overlay2.b<0.5)?(2.0*base.b*overlay2.b+base.b*base.b*(1.0-2.0*overlay2.b)):(sqrt(base.b)*(2.0*overlay2.b-1.0)+2.0*base.b*(1.0-overlay2.b)));base=vec4(mix(base.rgb,tmp,overlay2.a+0.5),1.0);tmp=colorsCorrection(base.rgb);base=vec4(tmp,1.0);vec4 overlay1=vec4(0.2745,0.2078,0.1725,0.51);lowp float ra;if(2.0*overlay1.r<overlay1.a){ra=2.0*overlay1.r*base.r+overlay1.r*(1.0-base.a)+base.r*(1.0-overlay1.a);}else{ra=overlay1.a*base.a-2.0*(base.a-base.r)*(overlay1.a-overlay1.r)+overlay1.r*(1.0-base.a)+base.r*(1.0-overlay1.a);}lowp float ga;if(2.0*overlay1.g<overlay1.a){ga=2.0*overlay1.g*base.g+overlay1.g*(1.0-base.a)+base.g*(1.0-overlay1.a);}else{ga=overlay1.a*base.a-2.0*(base.a-base.g)*(overlay1.a-overlay1.g)+overlay1.g*(1.0-base.a)+base.g*(1.0-overlay1.a);}lowp float ba;if(2.0*overlay1.b<overlay1.a){ba=2.0*overlay1.b*base.b+overlay1.b*(1.0-base.a)+base.b*(1.0-overlay1.a);}else{ba=overlay1.a*base.a-2.0*(base.a-base.b)*(overlay1.a-overlay1.b)+overlay1.b*(1.0-base.a)+base.b*(1.0-overlay1.a);}tmp=vec3(ra,ga,ba);base=vec4(mix(base.rgb,tmp,overlay1.a),1.0);vec4 overlay=vec4(0.6549,0.37254,0.1921,0.54);tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));base=vec4(mix(base.rgb,tmp,overlay.a),1.0);gl_FragColor=base;}", new int[] {
				R.drawable.cream_4,
				R.drawable.noise,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(27, "Patpong", R.drawable.effect_13_patpong, R.string.effect_1, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 color;mat4 transform;float brightness;color=texture2D(videoFrame,textureCoordinate);float gray=dot(color.rgb,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;color=vec4(color.rgb*bright,1.0);brightness=1.0;transform=mat4(vec4(brightness*1.05,0.25,-0.2,0.0),vec4(0.0,brightness*0.75,0.95,0.0),vec4(-0.05,0.05,brightness*0.55,0.0),vec4(0.0,0.0,0.0,1.0));vec4 overlay=texture2D(supTex1,textureCoordinate);color=transform*color;gl_FragColor=vec4(mix(color.rgb,overlay.rgb,overlay.a),1.0);}", new int[] { R.drawable.shading2_normal, }, EFFECTS_COLORS_GROUP_ID),
			new Effect(28, "Ibiza", R.drawable.effect_12_ibiza, R.string.effect_25, "varying highp vec2 textureCoordinate;precision lowp float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;vec4 overlay=texture2D(supTex2,textureCoordinate);float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;vec2 lookup;lookup.y=0.5;lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);}", new int[] {
				R.drawable.effect_5_n,
				R.drawable.shading2_normal,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(29, "Gangnam", R.drawable.effect_3_gangnam, R.string.effect_7_g, "varying highp vec2 textureCoordinate;precision lowp float;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;vec2 lookup;lookup.y=0.5;lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;gl_FragColor=vec4(texel,1.0);}", new int[] { R.drawable.pastel_5a5bb }, EFFECTS_COLORS_GROUP_ID),
			new Effect(30, "Sentosa", R.drawable.effect_10_sentosa, R.string.effect_41, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex3,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex3,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex3,lookup).b;return texel.rgb;}void main(){vec4 base;vec4 overlay;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);overlay=texture2D(supTex1,textureCoordinate);overlay2=texture2D(supTex2,textureCoordinate);float gray=dot(base.rgb,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;base=vec4(base.rgb*bright,1.0);base=vec4(colorsCorrection(base.rgb),1.0);base=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);gl_FragColor=base;}", new int[] {
				R.drawable.shading_soft_light_noise,
				R.drawable.shading2_normal,
				R.drawable.scene1,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(31, "Kazantip", R.drawable.effect_11_kazantip, R.string.effect_33, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 base;vec3 tmp;vec4 overlay2;base=texture2D(videoFrame,textureCoordinate);tmp=colorsCorrection(base.rgb);base=vec4(tmp,1.0);vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));base=vec4(tmp,1.0);overlay2=texture2D(supTex2,textureCoordinate);base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);gl_FragColor=base;}", new int[] {
				R.drawable.cream_3,
				R.drawable.shading2_normal,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(32, "Malibu", R.drawable.effect_6_malibu, R.string.effect_2, "varying lowp vec2 textureCoordinate;precision lowp float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;uniform sampler2D supTex3;void main(){vec2 red,green,blue,tc,lookup;vec3 texel;float d;texel=texture2D(videoFrame,textureCoordinate).rgb;float gray=dot(texel,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;texel=texel*bright;lookup.y=.5;lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;tc=(2.0*textureCoordinate)-1.0;d=dot(tc,tc);lookup=vec2(d,texel.r);texel.r=texture2D(supTex3,lookup).r;lookup.y=texel.g;texel.g=texture2D(supTex3,lookup).g;lookup.y=texel.b;texel.b=texture2D(supTex3,lookup).b;lookup.y=.5;lookup.x=texel.r;texel.r=texture2D(supTex2,lookup).r;lookup.x=texel.g;texel.g=texture2D(supTex2,lookup).g;lookup.x=texel.b;texel.b=texture2D(supTex2,lookup).b;gl_FragColor=vec4(texel,1.0);}", new int[] {
				R.drawable.sunlight1,
				R.drawable.sunlight2,
				R.drawable.v2,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(33, "Riccione", R.drawable.effect_9_riccione, R.string.effect_5, "precision mediump float;varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;uniform sampler2D supTex1;void main(){vec4 base,overlay;base=texture2D(videoFrame,textureCoordinate);float gray=dot(base.rgb,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;base=vec4(base.rgb*bright,1.0);overlay=texture2D(supTex1,textureCoordinate);gl_FragColor=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);}", new int[] { R.drawable.ringeffect_3, }, EFFECTS_COLORS_GROUP_ID),
			new Effect(34, "Chowpatty", R.drawable.effect_15_chowpatty, R.string.effect_38, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;uniform sampler2D supTex2;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 base;vec4 overlay;float gray;base=texture2D(videoFrame,textureCoordinate);overlay=texture2D(supTex2,textureCoordinate);gray=dot(base.rgb,vec3(0.299,0.587,0.114));float bright=0.5-gray;if(bright<0.0){bright=0.0;}bright=bright+1.0;base=vec4(base.rgb*bright,1.0);base=vec4(colorsCorrection(base.rgb),1.0);base=vec4(mix(vec3(gray),base.rgb,0.5),1.0);float ra;if(base.r<0.5){ra=2.0*overlay.r*base.r;}else{ra=1.0-2.0*(1.0-base.r)*(1.0-overlay.r);}float ga;if(base.g<0.5){ga=2.0*overlay.g*base.g;}else{ga=1.0-2.0*(1.0-base.g)*(1.0-overlay.g);}float ba;if(base.b<0.5){ba=2.0*overlay.b*base.b;}else{ba=1.0-2.0*(1.0-base.b)*(1.0-overlay.b);}base=vec4(ra,ga,ba,1.0);gl_FragColor=base;}", new int[] {
				R.drawable.scene1,
				R.drawable.overlay_cuprum_6,
			}, EFFECTS_COLORS_GROUP_ID),
			new Effect(35, "Frankfurt", R.drawable.effect_17_grankfurt, R.string.effect_17, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float gray=dot(color.rgb,vec3(0.299,0.587,0.114));color.rgb=colorsCorrection(vec3(gray));gl_FragColor=vec4(color.rgb,1.0);}", new int[] { R.drawable.monochrom_1, }, EFFECTS_COLORS_GROUP_ID),
			new Effect(36, "Brighton", R.drawable.effect_14_brighton, R.string.effect_16, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 color;mat4 transform;float H=0.0;float S=0.2;float V=1.0;float gray;float r,g,b,a;const float PI=3.14159265;float VSU=V*S*cos(H*PI/180.0);float VSW=V*S*sin(H*PI/180.0);color=texture2D(videoFrame,textureCoordinate);color.rgb=colorsCorrection(color.rgb);r=0.6745;g=0.4784;b=0.2;transform=mat4(vec4(0.299*V+0.701*VSU+0.168*VSW,0.299*V-0.299*VSU-0.328*VSW,0.299*V-0.3*VSU+1.25*VSW,0.0),vec4(0.587*V-0.587*VSU+0.330*VSW,0.587*V+0.413*VSU+0.035*VSW,0.587*V-0.588*VSU-1.05*VSW,0.0),vec4(0.114*V-0.114*VSU-0.497*VSW,0.114*V-0.114*VSU+0.292*VSW,0.114*V+0.886*VSU-0.203*VSW,0.0),vec4(0,0,0,1.0));color=transform*color;vec4 base=color;vec4 overlay=vec4(r,g,b,0.3);gl_FragColor=base*(overlay.a*(base/base.a)+(2.0*overlay*(1.0-(base/base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);}", new int[] { R.drawable.skin1, }, EFFECTS_COLORS_GROUP_ID),
			new Effect(37, "Kowloon", R.drawable.effect_16_kowloon, R.string.effect_18, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float gray=dot(color.rgb,vec3(0.299,0.587,0.114));color.rgb=colorsCorrection(vec3(gray));gl_FragColor=vec4(color.rgb,1.0);}", new int[] { R.drawable.monochrom_3, }, EFFECTS_COLORS_GROUP_ID), };
	}

	/**
	 * Holds only the built-in "none" filter. Real filters come from the database, and loadFilters
	 * adds this entry after the rows, so id 0 always maps to it.
	 */
	private static final Filter[] FILTERS = {
		new Filter(0, "none", R.drawable.original, R.string.effect_none, R.drawable.filter_none),
	};

	/**
	 * Built-in "none" frame. loadFrames stores it after the database rows, so it replaces any
	 * frame row with id 0.
	 */
	private static final Frame[] FRAMES = {
		new Frame(0, "none", R.drawable.original, R.string.effect_none, 0, Color.WHITE, Color.BLACK,
				0.0f, 0.0f, 1.34f, Frame.Shadow.STROKE, "MONO", 0),
	};
	/**
	 * Built-in "none" heart with a pass-through shader that outputs the sampled video frame
	 * unchanged. loadHearts adds it last under id 0.
	 */
	private static final Heart[] HEARTS = {
		new Heart(0, "none", R.drawable.original, R.string.effect_none, "varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }"),
	};
	/**
	 * Built-in beautifiers, keyed by id like the effects. Ids 5 and 6 only scale red up and blue
	 * down through a diagonal matrix. The smoothing ones average a 3x3 (weight 0.1111) or 5x5
	 * (weight 0.04) neighbourhood, and each neighbour counts only when its gray is close to the
	 * centre's, so edges survive. Several then soft-light the result against the noise texture:
	 * for an overlay channel below 0.5 the value is 2ab + a²(1 - 2b), so base 0.5 and overlay 0.25
	 * give 0.375.
	 */
	private static final Effect[] BEAUTIFIERS = {
		new Effect(0, "none", R.drawable.original, R.string.effect_none, "varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }", EFFECTS_BEAUTIFIERS_GROUP_ID),
		new Effect(5, "skin_beautifier35", R.drawable.warm, R.string.beautifier_skin_warm, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;void main(){vec4 color;mat4 transform;color=texture2D(videoFrame,textureCoordinate);transform=mat4(vec4(1.05,0.0,0.0,0.0),vec4(0.0,1.0,0.0,0.0),vec4(0.0,0.0,0.95,0.0),vec4(0.0,0.0,0.0,1.0));color=transform*color;gl_FragColor=vec4(color.rgb,1.0);}", EFFECTS_BEAUTIFIERS_GROUP_ID),
		new Effect(6, "skin_beautifier36", R.drawable.hot, R.string.beautifier_skin_hot, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;void main(){vec4 color;mat4 transform;color=texture2D(videoFrame,textureCoordinate);transform=mat4(vec4(1.10,0.0,0.0,0.0),vec4(0.0,1.0,0.0,0.0),vec4(0.0,0.0,0.90,0.0),vec4(0.0,0.0,0.0,1.0));color=transform*color;gl_FragColor=vec4(color.rgb,1.0);}", EFFECTS_BEAUTIFIERS_GROUP_ID),
		new Effect(10, "skin_beautifier2", R.drawable.light, R.string.beautifier_light, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}void main(){vec3 color;float gray1,gray2;float delta=1.0/640.0;color=texture2D(videoFrame,textureCoordinate).rgb;gray1=dot(color,vec3(0.299,0.587,0.114));vec3 tmpSum=vec3(0.0);for(mediump int i=0;i<3;i++){for(mediump int j=0;j<3;j++){float x,y;x=float(i-1);y=float(j-1);vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;gray2=dot(tmp,vec3(0.299,0.587,0.114));float grayDelta=abs(gray1-gray2);if(grayDelta<0.025){tmpSum+=vecMult(tmp,0.1111);}else if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.0555);tmpSum+=vecMult(color,0.0555);}else{tmpSum+=vecMult(color,0.1111);};};}vec4 base=vec4(tmpSum,1.0);vec4 overlay;overlay=texture2D(supTex1,textureCoordinate);overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));color=mix(base.rgb,overlay.rgb,overlay.a+0.2);gl_FragColor=vec4(color,1.0);}", new int[] {
			R.drawable.noise,
		}, EFFECTS_BEAUTIFIERS_GROUP_ID),

		new Effect(11, "skin_beautifier1", R.drawable.smooth, R.string.beautifier_smooth, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}vec3 lighting(vec3 color){float gray=dot(color,vec3(0.299,0.587,0.114));float treshold=0.5;float brightness=1.1;if(gray<treshold){brightness=brightness+treshold-gray;}return color*brightness;}void main(){vec3 color;float gray1,gray2;float delta=1.0/600.0;color=texture2D(videoFrame,textureCoordinate).rgb;color=lighting(color);gray1=dot(color,vec3(0.299,0.587,0.114));vec3 tmpSum=vec3(0.0);for(mediump int i=0;i<5;i++){for(mediump int j=0;j<5;j++){float x,y;x=float(i-2);y=float(j-2);vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;gray2=dot(tmp,vec3(0.299,0.587,0.114));float grayDelta=abs(gray1-gray2);if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}else{tmpSum+=vecMult(color,0.04);};};}vec4 base=vec4(tmpSum,1.0);vec4 overlay;overlay=texture2D(supTex1,textureCoordinate);gl_FragColor=base;}", new int[] {
			R.drawable.noise,
		}, EFFECTS_BEAUTIFIERS_GROUP_ID),
		new Effect(12, "skin_beautifier2", R.drawable.mild_2, R.string.beautifier_mild, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}void main(){vec3 color;float gray1,gray2;float delta=1.0/600.0;color=texture2D(videoFrame,textureCoordinate).rgb;gray1=dot(color,vec3(0.299,0.587,0.114));vec3 tmpSum=vec3(0.0);for(mediump int i=0;i<5;i++){for(mediump int j=0;j<5;j++){float x,y;x=float(i-2);y=float(j-2);vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;gray2=dot(tmp,vec3(0.299,0.587,0.114));float grayDelta=abs(gray1-gray2);if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}else{tmpSum+=vecMult(color,0.04);};};}vec4 base=vec4(tmpSum,1.0);vec4 overlay;overlay=texture2D(supTex1,textureCoordinate);overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));color=mix(base.rgb,overlay.rgb,overlay.a+0.2);gl_FragColor=vec4(color,1.0);}", new int[] {
			R.drawable.noise,
		}, EFFECTS_BEAUTIFIERS_GROUP_ID),
		new Effect(13, "skin_beautifier3", R.drawable.tender, R.string.beautifier_tender, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}void main(){vec3 color;float gray1,gray2;float delta=1.0/600.0;color=texture2D(videoFrame,textureCoordinate).rgb;gray1=dot(color,vec3(0.299,0.587,0.114));vec3 tmpSum=vec3(0.0);for(mediump int i=0;i<5;i++){for(mediump int j=0;j<5;j++){float x,y;x=float(i-2);y=float(j-2);vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;gray2=dot(tmp,vec3(0.299,0.587,0.114));float grayDelta=abs(gray1-gray2);if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}else{tmpSum+=vecMult(color,0.04);};};}vec4 base=vec4(tmpSum,1.0);vec4 overlay;overlay=texture2D(supTex1,textureCoordinate);overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));color=mix(base.rgb,overlay.rgb,overlay.a+0.5);gl_FragColor=vec4(color,1.0);}", new int[] {
			R.drawable.noise,
		}, EFFECTS_BEAUTIFIERS_GROUP_ID),

		new Effect(17, "skin_beautifier7", R.drawable.vivid_7, R.string.beautifier_vivid, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;uniform sampler2D supTex1;mat3 saturateMatrix=mat3(1.1402,-0.0598,-0.061,-0.1174,1.0826,-0.1186,-0.0228,-0.0228,1.1772);vec3 colorsCorrection(vec3 base){vec2 lookup;vec4 texel;texel=vec4(1.0);lookup.y=.5;lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;return texel.rgb;}void main(){vec3 color;float gray1,gray2;float delta=1.0/480.0;color=texture2D(videoFrame,textureCoordinate).rgb;gray1=dot(color,vec3(0.299,0.587,0.114));float bright=0.5-gray1;if(bright<0.0){bright=0.0;}bright=bright+1.0;color=color*bright;color=saturateMatrix*color;color=saturateMatrix*color;gl_FragColor=vec4(color,1.0);}", new int[] {
			R.drawable.noise,
		}, EFFECTS_BEAUTIFIERS_GROUP_ID),
	};
	/**
	 * Sharpness variants keyed by id. Entry 1 is an unsharp mask: it averages a 5x5 block with
	 * weight 0.04 per tap, spaced 1/640 of the texture apart, and outputs twice the centre minus
	 * that average. A centre of 0.6 over a 0.5 average therefore becomes 0.7, while flat areas
	 * come out unchanged. Entry 0 passes the frame through.
	 */
	public static final Effect[] SHARPNESS = {
		new Effect(0, "none", 0, R.string.effect_none, "varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }", 0L),
		new Effect(1, "sharp", R.drawable.original, R.string.effect_none, "varying highp vec2 textureCoordinate;precision mediump float;uniform sampler2D videoFrame;void main(){vec4 base;vec3 tmp1,tmp2;tmp2=vec3(0.0);mat3 transform1,transform2;base=texture2D(videoFrame,textureCoordinate);float delta=1.0/640.0;for(mediump int i=0;i<5;i++){for(mediump int j=0;j<5;j++){float x,y;x=float(i-2);y=float(j-2);vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;tmp2=tmp2+(tmp*0.04);}}tmp1=base.rgb*2.0;gl_FragColor=vec4(tmp1-tmp2,1.0);}", 0L),
	};
	/**
	 * Bounding shaders read boundingParams as follows: x halved gives a radius r, (y, z) is the
	 * centre in texture coordinates, and w scales a whitening term. Pixels beyond r are altered
	 * and the rest pass through; lamp instead brightens pixels inside r + 0.15. For vignette with
	 * x 0.6 (r 0.3) and a pixel at distance 0.5, brightness is 1 - 0.2² × 3 = 0.88 and whitening
	 * is min(0.4, 0.4) scaled by w. Blur widens its step as 0.0001 + (d - r)/20, capped at 0.007.
	 */
	public static final Effect[] BOUNDINGS = {
		new Effect(0, "none", R.drawable.original, R.string.effect_none, "varying highp vec2 textureCoordinate;uniform sampler2D videoFrame;void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }", 0L),
		new Effect(1, "bleach", R.drawable.bleach, R.string.bound_bleach, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=(boundingParams.x/2.0)-0.1;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*(d-r)*3.0;if(brightness>0.6){brightness=0.6;}if(brightness<0.0){brightness=0.0;}float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;color=color+brightness;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(2, "blur", R.drawable.blur, R.string.bound_blur, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;float whitening(float d,float r){float w;w=(d-r)*2.0;if(w>0.4){w=0.4;}w*=boundingParams.w;return w;}void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float delta=0.0001+(d-r)/20.0;if(delta>0.007)delta=0.007;vec4 sample=vec4(0.0);vec4 base=texture2D(videoFrame,textureCoordinate);sample=base*0.32258;sample+=texture2D(videoFrame,textureCoordinate+vec2(-delta*2.0,0.0))*0.048387;sample+=texture2D(videoFrame,textureCoordinate+vec2(-delta,0.0))*0.120965;sample+=texture2D(videoFrame,textureCoordinate+vec2(delta,0.0))*0.120965;sample+=texture2D(videoFrame,textureCoordinate+vec2(delta*2.0,0.0))*0.048387;sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,-delta*2.0))*0.048387;sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,-delta))*0.120965;sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,delta))*0.120965;sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,delta*2.0))*0.048387;sample=sample+whitening(d,r);gl_FragColor=vec4(sample.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(3, "vignette", R.drawable.vignette, R.string.bound_vignette, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>(r+0.001)){float brightness;brightness=1.0-(d-r)*(d-r)*3.0;if(brightness<0.3){brightness=0.3;}if(brightness>1.0){brightness=1.0;}color=color*brightness;float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(4, "pixelate", R.drawable.pixelate, R.string.bound_pixelate, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){float fractionalWidthOfPixel;vec4 color;float gray;color=texture2D(videoFrame,textureCoordinate);float r;r=(boundingParams.x/2.0)+0.1;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){fractionalWidthOfPixel=0.01+(d-r)/18.0;highp vec2 sampleDivisor=vec2(fractionalWidthOfPixel);highp vec2 samplePos=textureCoordinate-mod(textureCoordinate,sampleDivisor);color=texture2D(videoFrame,samplePos);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=color;}else{gl_FragColor=color;}}", 0L),
		new Effect(5, "discolor", R.drawable.discolor, R.string.bound_discolor, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;const mediump vec3 luminanceWeighting=vec3(0.2125,0.7154,0.0721);void main(){vec4 color;float gray;color=texture2D(videoFrame,textureCoordinate);float saturation;float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){saturation=1.0-(d-r)*4.5;if(saturation<0.0){saturation=0.0;};lowp float luminance=dot(color.rgb,luminanceWeighting);lowp vec3 greyScaleColor=vec3(luminance);color=vec4(mix(greyScaleColor,color.rgb,saturation),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=color;}else{gl_FragColor=color;}}", 0L),
		new Effect(6, "lamp", R.drawable.lamp, R.string.bound_lamp, "varying mediump vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;vec4 tmp;color=texture2D(videoFrame,textureCoordinate);float r;r=(boundingParams.x/2.0)+0.15;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d<r){float brightness;brightness=(r-d);if(brightness>0.3){brightness=0.3;}if(brightness<0.0){brightness=0.0;}tmp=color+brightness;tmp.a=brightness;gl_FragColor=mix(vec4(tmp.rgb,1.0),color,brightness+0.1);}else{gl_FragColor=color;}}", 0L),

		new Effect(10, "violet", R.drawable.violet, R.string.bound_violet, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*1.5;if(brightness>1.0){brightness=1.0;}vec3 overlay=vec3(102.0/255.0, 46.0/255.0,143.0/255.0);color=vec4(mix(color.rgb,overlay,brightness),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(11, "bordo", R.drawable.vinous, R.string.bound_vinous, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*1.5;if(brightness>1.0){brightness=1.0;}vec3 overlay=vec3(155.0/255.0, 7.0/255.0,54.0/255.0);color=vec4(mix(color.rgb,overlay,brightness),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(12, "lazur", R.drawable.azure, R.string.bound_azure, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*1.5;if(brightness>1.0){brightness=1.0;}vec3 overlay=vec3(56.0/255.0, 190.0/255.0,183.0/255.0);color=vec4(mix(color.rgb,overlay,brightness),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(13, "pink", R.drawable.pink, R.string.bound_pink, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*1.5;if(brightness>1.0){brightness=1.0;}vec3 overlay=vec3(246.0/255.0, 200.0/255.0,202.0/255.0);color=vec4(mix(color.rgb,overlay,brightness),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
		new Effect(14, "coral", R.drawable.coral, R.string.bound_coral, "varying highp vec2 textureCoordinate;precision mediump float;uniform mediump vec4 boundingParams;uniform sampler2D videoFrame;void main(){vec4 color;color=texture2D(videoFrame,textureCoordinate);float r;r=boundingParams.x/2.0;vec2 center=vec2(boundingParams.y,boundingParams.z);float d=distance(textureCoordinate,center);if(d>r){float brightness;brightness=(d-r)*1.5;if(brightness>1.0){brightness=1.0;}vec3 overlay=vec3(235.0/255.0, 130.0/255.0,124.0/255.0);color=vec4(mix(color.rgb,overlay,brightness),1.0);float whitening;whitening=(d-r)*2.0;if(whitening>0.4){whitening=0.4;}if(whitening<0.0){whitening=0.0;}whitening*=boundingParams.w;color=color+whitening;gl_FragColor=vec4(color.rgb,1.0);}else{gl_FragColor=color;}}", 0L),
	};
	/**
	 * Beautifiers keyed by id, built from BEAUTIFIERS on the first getBeautifiers call and reused
	 * afterwards.
	 */
	private Map<Integer, Effect> beautifiers;
	/**
	 * Read by the filter, frame, heart and group loaders on every call. This class only queries it
	 * and never closes it.
	 */
	private final SQLiteDatabase db;
	/**
	 * Cache for getEffects; null until the first call.
	 */
	private Map<Integer, Effect> effects;
	/**
	 * Replaced by every getGroups call. isLocked and getPackDecorations read this field directly,
	 * so it is only as fresh as the last getGroups call.
	 */
	private Map<Long, Group> groups;
	/**
	 * Cache for getSharpness; null until the first call.
	 */
	private Map<Integer, Effect> sharpness;
	/**
	 * Cache for getBoundings; null until the first call.
	 */
	private Map<Integer, Effect> boundings;

	/**
	 * Only stores the database. Nothing is loaded until a getter runs, so constructing an instance
	 * is cheap.
	 */
	public Decorations(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Scans the list linearly and returns the first decoration whose id equals decorationId, or
	 * null when none matches or the list is empty. A null list throws on iteration.
	 */
	public static <T extends CardDecoration> T findDecorationById(List<T> decorations, int decorationId) {
		T ret = null;
		for (T dec : decorations) {
			if (dec.id == decorationId) {
				ret = dec;
				// Stopping at the first hit means that, if ids repeat, the earliest entry in list
				// order wins.
				break;
			}
		}
		return ret;
	}

	/**
	 * Decodes a full-size bitmap. It tries the numeric resource id first, then a drawable looked
	 * up by name, then a file path.
	 */
	public static Bitmap getImage(Context context, int resIdInt, String resIdString, String resPath) {
		Bitmap bm = null;
		int resId = resIdInt;
		// getIdentifier yields 0 when no drawable has that name, so an unknown name falls through
		// to the file path.
		if (resId == 0 && resIdString != null) {
			resId = context.getResources().getIdentifier(resIdString, "drawable", context.getPackageName());
		}
		// When a resource resolves, resPath is ignored even if it is also set.
		if (resId != 0) {
			bm = BitmapFactory.decodeResource(context.getResources(), resId);
		} else if (resPath != null) {
			bm = BitmapFactory.decodeFile(resPath);
		}
		// Null when no source was given or when BitmapFactory could not decode the chosen source.
		return bm;
	}

	/**
	 * Same source rules as the overload above, but it downsamples while decoding. It reads the
	 * image bounds first, picks an integer sample size, then decodes once more. requiredWidth and
	 * requiredHeight are expected to be positive.
	 */
	public static Bitmap getImage(Context context, int resIdInt, String resIdString, String resPath, final int requiredWidth, final int requiredHeight) {
		Bitmap bm = null;
		int resId = resIdInt;
		if (resId == 0 && resIdString != null) {
			resId = context.getResources().getIdentifier(resIdString, "drawable", context.getPackageName());
		}
		// With no resource and no path, both decode passes are skipped and null is returned.
		if (resId != 0 || resPath != null) {
			BitmapFactory.Options checkSizeOptions = new BitmapFactory.Options();
			// In bounds-only mode, BitmapFactory fills outWidth and outHeight and allocates no
			// pixels, so this pass is cheap even for large images.
			checkSizeOptions.inJustDecodeBounds = true;
			// A resource id takes precedence over the path, matching the first overload, so both
			// passes read the same source.
			if (resId != 0) {
				BitmapFactory.decodeResource(context.getResources(), resId, checkSizeOptions);
			} else {
				BitmapFactory.decodeFile(resPath, checkSizeOptions);
			}
			// Example: a 2000x1500 source with a 500x600 request gives widthRatio 4.0 and
			// heightRatio 2.5.
			float widthRatio = (float)checkSizeOptions.outWidth / (float)requiredWidth;
			float heightRatio = (float)checkSizeOptions.outHeight / (float)requiredHeight;
			// Taking the smaller ratio keeps both decoded dimensions at least as large as
			// requested. In the example it picks 2.5.
			float maxRatio = Math.min(widthRatio, heightRatio);
			int sampleSize = 1;
			// A ratio below 1 means the source is already smaller than requested in at least one
			// dimension, so it is decoded at full size.
			if (maxRatio >= 1.0F) {
				// Flooring rounds the divisor down, so 2.5 becomes 2 and the example decodes to
				// about 1000x750, still above 500x600.
				sampleSize = (int)Math.floor(maxRatio);
			}
			// A fresh Options object leaves inJustDecodeBounds false, so this pass returns real
			// pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			// Decodes from the same source measured above, so the sample size matches the image
			// actually loaded.
			if (resId != 0) {
				bm = BitmapFactory.decodeResource(context.getResources(), resId, options);
			} else {
				bm = BitmapFactory.decodeFile(resPath, options);
			}
		}
		// Null when no source was supplied or the decode failed.
		return bm;
	}

	/**
	 * Builds the id-ordered effect map on the first call and returns the same map object
	 * afterwards.
	 */
	public Map<Integer, Effect> getEffects() {
		if (effects == null) {
			effects = loadEffects();
		}
		return effects;
	}

	/**
	 * No cache here: every call runs a database query and builds a new map. hasCorruption and
	 * getPackDecorations each trigger fresh queries through this method.
	 */
	public Map<Integer, Filter> getFilters() {
		return loadFilters();
	}

	/**
	 * Re-queries the joined frame tables on every call and returns a new map each time.
	 */
	public Map<Integer, Frame> getFrames() {
		return loadFrames();
	}

	/**
	 * Re-queries the joined heart tables on every call and returns a new map each time.
	 */
	public Map<Integer, Heart> getHearts() {
		return loadHearts();
	}

	/**
	 * Always reloads from the database and replaces the groups field, which isLocked and
	 * getPackDecorations then reuse.
	 */
	public Map<Long, Group> getGroups() {
		groups = loadGroups();
		return groups;
	}
	/**
	 * Collects groups whose parent equals 3 and whose isPurchasable flag is set, reloading groups
	 * first. Results follow the TreeMap's ascending id order. The two synthetic groups have parent
	 * -900, so they never appear.
	 */
	public List<Group> getPayedPacks() {
		Map<Long, Group> groups = getGroups();
		ArrayList<Group> result = new ArrayList<Group>();
		for (Group gr : groups.values()) {
			if (gr.parent == 3 && !isFree(gr)) {
				result.add(gr);
			}
		}
		return result;
	}
	/**
	 * A group is locked only when its pack id resolves to a known group that is purchasable and
	 * absent from the inventory. A null group, an unknown pack or a free pack all give false.
	 */
	public boolean isLocked(Context context, Group group) {
		boolean ret = false;
		if (group != null) {
			// Loads groups lazily only when nothing is cached yet, so data loaded earlier may be
			// reused here.
			if (groups == null) {
				getGroups();
			}
			// group.pack is looked up as a group id. A pack id with no matching group gives null
			// and leaves the group unlocked.
			Group pack = groups.get(group.pack);
			if (pack != null && ( !isFree(pack) && !isPurchased(context, pack))) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Group id 0 returns false without touching the database. Any other id reloads all groups
	 * first, and an unknown id resolves to null, which also gives false.
	 */
	public boolean isLocked(Context context, long groupId) {
		return groupId != 0 && isLocked(context, getGroups().get(groupId));
	}

	/**
	 * The inventory key is the pack id in decimal. String concatenation with a long produces the
	 * same text as Long.toString, so both overloads check the same key.
	 */
	public boolean isPurchased(Context context, Group pack) {
		return Inventory.has(context, "" + pack.id);
	}

	public boolean isPurchased(Context context, long packId) {
		return Inventory.has(context, Long.toString(packId));
	}

	/**
	 * Based only on the group's isPurchasable flag. The per-decoration isFree column read by the
	 * loaders plays no part here.
	 */
	public boolean isFree(Group pack) {
		return !pack.isPurchasable;
	}

	/**
	 * Built from BOUNDINGS on the first call and reused afterwards.
	 */
	public Map<Integer, Effect> getBoundings() {
		if (boundings == null) {
			boundings = loadBoundings();
		}
		return boundings;
	}

	/**
	 * Built from SHARPNESS on the first call and reused afterwards.
	 */
	public Map<Integer, Effect> getSharpness() {
		if (sharpness == null) {
			sharpness = loadSharpness();
		}
		return sharpness;
	}

	/**
	 * Built from BEAUTIFIERS on the first call and reused afterwards.
	 */
	public Map<Integer, Effect> getBeautifiers() {
		if (beautifiers == null) {
			beautifiers = loadBeautifiers();
		}
		return beautifiers;
	}

	/**
	 * Copies EFFECTS into a TreeMap, so iteration follows ascending id. With a repeated id, the
	 * later array entry replaces the earlier one.
	 */
	private Map<Integer, Effect> loadEffects() {
		Map<Integer, Effect> effects = new TreeMap<Integer, Effect>();
		for (Effect effect : EFFECTS) {
			effects.put(effect.id, effect);
		}
		return effects;
	}

	/**
	 * Reads every decoration row of the filter type into a Filter, keyed by id, then adds the
	 * built-in "none" entry.
	 */
	private Map<Integer, Filter> loadFilters() {
		Map<Integer, Filter> filters = new TreeMap<Integer, Filter>();
		Cursor c = null;
		try {
			// The type value is passed as a bound argument, so only rows of type 0 come back.
			c = db.query(Db.TABLE, null, Db.TYPE + "=?", new String[] {
					Integer.toString(Db.TYPE_FILTER)
			}, null, null, null);
			// Column positions are looked up once before the loop. A column name the result lacks
			// gives -1.
			int idCol = c.getColumnIndex(Db.ID);
			int groupCol = c.getColumnIndex(Db.GROUP);
			int nameCol = c.getColumnIndex(Db.NAME);
			int titleCol = c.getColumnIndex(Db.TITLE);
			int iconCol = c.getColumnIndex(Db.ICON);
			int iconResCol = c.getColumnIndex(Db.ICON_RES_ID);
			int mediaCol = c.getColumnIndex(Db.IMAGE);
			int mediaResCol = c.getColumnIndex(Db.IMAGE_RES_ID);
			int orderCol = c.getColumnIndex(Db.SORT_ORDER);
			int availCol = c.getColumnIndex(Db.AVAILABLE);
			int loginCol = c.getColumnIndex(Db.LOG_IN_TO_UNLOCK);
			int versionCol = c.getColumnIndex(Db.VERSION);
			int freeCol = c.getColumnIndex(Db.IS_FREE);
			int createdCol = c.getColumnIndex(Db.CREATED_ON);
			int updatedCol = c.getColumnIndex(Db.UPDATED_ON);
			int iconVerCol = c.getColumnIndex(Db.ICON_VERSION);
			int mediaVerCol = c.getColumnIndex(Db.IMAGE_VERSION);
			int iconSizeCol = c.getColumnIndex(Db.ICON_SIZE);
			int mediaSizeCol = c.getColumnIndex(Db.IMAGE_SIZE);
			// Builds one Filter per row. A table with no filter rows still yields a map holding
			// the "none" entry.
			while (c.moveToNext()) {
				Filter filter = new Filter();
				filter.id = c.getInt(idCol);
				filter.group = c.getLong(groupCol);
				filter.name = c.getString(nameCol);
				filter.title = c.getString(titleCol);
				filter.previewIconUrl = c.getString(iconCol);
				filter.previewIconIdString = c.getString(iconResCol);
				filter.imageUrl =  c.getString(mediaCol);
				filter.imageIdString = c.getString(mediaResCol);
				filter.sortOrder = c.getInt(orderCol);
				// Integer columns are treated as flags: any non-zero value is true and zero is
				// false.
				filter.available = c.getInt(availCol) != 0;
				filter.logInToUnlock = c.getInt(loginCol) != 0;
				filter.version = c.getInt(versionCol);
				filter.isFree = c.getInt(freeCol) != 0;
				filter.createdOn = c.getLong(createdCol);
				filter.updatedOn = c.getLong(updatedCol);
				filter.previewIconVersion = c.getInt(iconVerCol);
				filter.imageVersion = c.getInt(mediaVerCol);
				filter.previewIconSize = c.getInt(iconSizeCol);
				filter.imageSize = c.getInt(mediaSizeCol);
				// Rows sharing an id overwrite one another, and the last row read wins.
				filters.put(filter.id, filter);
			}
		} finally {
			// Runs even when a read throws, so the cursor is released on failure.
			if (c != null) c.close();
		}
		// Put after the rows, so the built-in filter replaces any database filter with id 0.
		Filter filter = FILTERS[0];
		filters.put(filter.id, filter);
		return filters;
	}

	/**
	 * Gathers filters, then hearts, then frames whose group belongs to the given pack; each kind
	 * is in ascending id order. It reads the groups field without loading it, so getGroups or
	 * isLocked must have filled it first. Each call also re-queries all three decoration kinds.
	 */
	public List<CardDecoration> getPackDecorations(Group pack) {
		List<CardDecoration> ret = new ArrayList<CardDecoration>();
		Map<Integer, Filter> filters = getFilters();
		for (Filter filter : filters.values()) {
			// A decoration whose group id is not among the loaded groups is skipped. The same test
			// is repeated for hearts and frames below.
			if (groups.get(filter.group) != null && groups.get(filter.group).pack == pack.id) {
				ret.add(filter);
			}
		}
		Map<Integer, Heart> hearts = getHearts();
		for (Heart heart : hearts.values()) {
			if (groups.get(heart.group) != null && groups.get(heart.group).pack == pack.id) {
				ret.add(heart);
			}
		}
		Map<Integer, Frame> frames = getFrames();
		for (Frame frame : frames.values()) {
			if (groups.get(frame.group) != null && groups.get(frame.group).pack == pack.id) {
				ret.add(frame);
			}
		}
		return ret;
	}

	/**
	 * Joins each frame-type decoration row with its frames row on _id. It maps the shared columns
	 * plus the frame-specific image and text-style columns, then adds the "none" frame.
	 */
	private Map<Integer, Frame> loadFrames() {
		Map<Integer, Frame> frames = new TreeMap<Integer, Frame>();
		Cursor c = null;
		try {
			// An implicit join: the type value is concatenated into the selection as an integer
			// literal rather than bound as an argument, since it is a compile-time int constant.
			c = db.query(Db.TABLE + ",frames", null, Db.TABLE + "." + Db.TYPE +"=" + Db.TYPE_FRAME + " AND " + Db.TABLE + "."+Db.ID + "=frames._id", null, null, null, null);
			int idCol = c.getColumnIndex(Db.ID);
			int groupCol = c.getColumnIndex(Db.GROUP);
			int nameCol = c.getColumnIndex(Db.NAME);
			int titleCol = c.getColumnIndex(Db.TITLE);
			int iconCol = c.getColumnIndex(Db.ICON);
			int iconResCol = c.getColumnIndex(Db.ICON_RES_ID);
			int mediaCol = c.getColumnIndex(Db.IMAGE);
			int mediaResCol = c.getColumnIndex(Db.IMAGE_RES_ID);
			int orderCol = c.getColumnIndex(Db.SORT_ORDER);
			int availCol = c.getColumnIndex(Db.AVAILABLE);
			int loginCol = c.getColumnIndex(Db.LOG_IN_TO_UNLOCK);
			int versionCol = c.getColumnIndex(Db.VERSION);
			int freeCol = c.getColumnIndex(Db.IS_FREE);
			int createdCol = c.getColumnIndex(Db.CREATED_ON);
			int updatedCol = c.getColumnIndex(Db.UPDATED_ON);
			int iconVerCol = c.getColumnIndex(Db.ICON_VERSION);
			int mediaVerCol = c.getColumnIndex(Db.IMAGE_VERSION);
			int iconSizeCol = c.getColumnIndex(Db.ICON_SIZE);
			int mediaSizeCol = c.getColumnIndex(Db.IMAGE_SIZE);
			// These columns come from the frames table, which is not part of tableSpec.
			int bottomCol = c.getColumnIndex("bottom_image");
			int bottomResCol = c.getColumnIndex("bottom_image_res_id");
			int textColor = c.getColumnIndex("text_color");
			int textShadowColor = c.getColumnIndex("text_shadow_color");
			int textShadowOffsetX = c.getColumnIndex("text_shadow_offset_x");
			int textShadowOffsetY = c.getColumnIndex("text_shadow_offset_y");
			int textShadowRadius = c.getColumnIndex("text_shadow_radius");
			int textShadowType = c.getColumnIndex("text_shadow_type");
			int typefaceCol = c.getColumnIndex("typeface");
			int textStyleCol = c.getColumnIndex("text_style");
			int bottomVerCol = c.getColumnIndex("bottom_image_version");
			int bottomSizeCol = c.getColumnIndex("bottom_image_size");
			while (c.moveToNext()) {
				Frame frame = new Frame();
				frame.id = c.getInt(idCol);
				frame.group = c.getLong(groupCol);
				frame.name = c.getString(nameCol);
				frame.title = c.getString(titleCol);
				frame.previewIconUrl = c.getString(iconCol);
				frame.previewIconIdString = c.getString(iconResCol);
				// For frames, the generic image columns hold the top image, and the bottom image
				// has its own columns below.
				frame.topImageUrl =  c.getString(mediaCol);
				frame.topResourceIdString = c.getString(mediaResCol);
				frame.sortOrder = c.getInt(orderCol);
				frame.available = c.getInt(availCol) != 0;
				frame.logInToUnlock = c.getInt(loginCol) != 0;
				frame.version = c.getInt(versionCol);
				frame.isFree = c.getInt(freeCol) != 0;
				frame.createdOn = c.getLong(createdCol);
				frame.updatedOn = c.getLong(updatedCol);

				frame.previewIconVersion = c.getInt(iconVerCol);
				frame.topImageVersion = c.getInt(mediaVerCol);
				frame.previewIconSize = c.getInt(iconSizeCol);
				frame.topImageSize = c.getInt(mediaSizeCol);

				frame.bottomImageUrl = c.getString(bottomCol);
				frame.botResourceIdString = c.getString(bottomResCol);
				frame.textColor = c.getInt(textColor);
				frame.textShadowColor = c.getInt(textShadowColor);
				frame.textShadowOffsetX = c.getFloat(textShadowOffsetX);
				frame.textShadowOffsetY = c.getFloat(textShadowOffsetY);
				frame.textShadowRadius = c.getFloat(textShadowRadius);
				// The stored integer is used as an ordinal into Frame.Shadow. A value outside the
				// enum's range throws ArrayIndexOutOfBoundsException. Reordering the enum changes
				// what existing rows mean.
				frame.shadowType = Frame.Shadow.values()[c.getInt(textShadowType)];
				frame.typeface = c.getString(typefaceCol);
				frame.textStyle = c.getInt(textStyleCol);
				frame.bottomImageVersion = c.getInt(bottomVerCol);
				frame.bottomImageSize = c.getInt(bottomSizeCol);
				frames.put(frame.id, frame);
			}
		} finally {
			if (c != null) c.close();
		}
		// Added last, replacing any frame row with id 0.
		Frame frame = FRAMES[0];
		frames.put(frame.id, frame);
		return frames;
	}
	/**
	 * Like loadFrames, but joined with the hearts table. It additionally reads shader source and
	 * passes the type column to setType.
	 */
	private Map<Integer, Heart> loadHearts() {
		Map<Integer, Heart> hearts = new TreeMap<Integer, Heart>();
		Cursor c = null;
		try {
			// Again, the heart type is concatenated into the selection as an integer literal.
			c = db.query(Db.TABLE + ",hearts", null, Db.TABLE + "." + Db.TYPE +"=" + Db.TYPE_HEART + " AND " + Db.TABLE + "."+Db.ID + "=hearts._id", null, null, null, null);
			int idCol = c.getColumnIndex(Db.ID);
			int groupCol = c.getColumnIndex(Db.GROUP);
			int nameCol = c.getColumnIndex(Db.NAME);
			int titleCol = c.getColumnIndex(Db.TITLE);
			int iconCol = c.getColumnIndex(Db.ICON);
			int iconResCol = c.getColumnIndex(Db.ICON_RES_ID);
			int mediaCol = c.getColumnIndex(Db.IMAGE);
			int mediaResCol = c.getColumnIndex(Db.IMAGE_RES_ID);
			int orderCol = c.getColumnIndex(Db.SORT_ORDER);
			int availCol = c.getColumnIndex(Db.AVAILABLE);
			int loginCol = c.getColumnIndex(Db.LOG_IN_TO_UNLOCK);
			int versionCol = c.getColumnIndex(Db.VERSION);
			int freeCol = c.getColumnIndex(Db.IS_FREE);
			int createdCol = c.getColumnIndex(Db.CREATED_ON);
			int updatedCol = c.getColumnIndex(Db.UPDATED_ON);
			int iconVerCol = c.getColumnIndex(Db.ICON_VERSION);
			int mediaVerCol = c.getColumnIndex(Db.IMAGE_VERSION);
			int iconSizeCol = c.getColumnIndex(Db.ICON_SIZE);
			int mediaSizeCol = c.getColumnIndex(Db.IMAGE_SIZE);
			// The "shader" column comes from the hearts table and is copied unchanged into
			// shaderSrc.
			int shaderCol = c.getColumnIndex("shader");
			int typeCol = c.getColumnIndex(Db.TYPE);
			while (c.moveToNext()) {
				Heart heart = new Heart();
				heart.id = c.getInt(idCol);
				heart.group = c.getLong(groupCol);
				heart.name = c.getString(nameCol);
				heart.title = c.getString(titleCol);
				heart.previewIconUrl = c.getString(iconCol);
				heart.previewIconIdString = c.getString(iconResCol);
				// For hearts, the generic image columns describe the texture, so they fill
				// textureUrl and resIdString.
				heart.textureUrl =  c.getString(mediaCol);
				heart.resIdString = c.getString(mediaResCol);
				heart.sortOrder = c.getInt(orderCol);
				heart.available = c.getInt(availCol) != 0;
				heart.logInToUnlock = c.getInt(loginCol) != 0;
				heart.version = c.getInt(versionCol);
				heart.isFree = c.getInt(freeCol) != 0;
				heart.createdOn = c.getLong(createdCol);
				heart.updatedOn = c.getLong(updatedCol);
				heart.shaderSrc = c.getString(shaderCol);
				heart.setType(c.getInt(typeCol));

				heart.previewIconVersion = c.getInt(iconVerCol);
				heart.textureVersion = c.getInt(mediaVerCol);
				heart.previewIconSize = c.getInt(iconSizeCol);
				heart.textureSize = c.getInt(mediaSizeCol);
				hearts.put(heart.id, heart);
			}
		} finally {
			if (c != null) c.close();
		}
		// Added last, replacing any heart row with id 0.
		Heart heart = HEARTS[0];
		hearts.put(heart.id, heart);
		return hearts;
	}

	/**
	 * Reads every row of groups_table, then appends the synthetic colors and bokeh groups that the
	 * built-in effects point to.
	 */
	private Map<Long, Group> loadGroups() {
		Map<Long, Group> groups = new TreeMap<Long, Group>();
		Cursor c = null;
		try {
			// No selection or ordering; the TreeMap orders the groups by id.
			c = db.query("groups_table", null, null, null, null, null, null);

			int idCol = c.getColumnIndex("_id");
			int parentCol = c.getColumnIndex("parent");
			int sortCol = c.getColumnIndex(Db.SORT_ORDER);
			int nameCol = c.getColumnIndex(Db.NAME);
			int titleCol = c.getColumnIndex(Db.TITLE);
			int versionCol = c.getColumnIndex(Db.VERSION);
			int expandedCol = c.getColumnIndex("expanded");
			int previewIconCol = c.getColumnIndex("preview_icon");
			int packCol = c.getColumnIndex("pack");
			int iconVersionCol = c.getColumnIndex("icon_version");
			int iconResIdCol = c.getColumnIndex("icon_res_id");
			int isPurchasableCol = c.getColumnIndex("is_purchasable");
			int previewCardsCol = c.getColumnIndex("preview_cards");
			int storeIconCol = c.getColumnIndex("store_icon");
			while (c.moveToNext()) {
				Group group = new Group();
				group.id = c.getInt(idCol);
				group.parent = c.getInt(parentCol);
				group.sortOrder = c.getInt(sortCol);
				group.name = c.getString(nameCol);
				group.title = c.getString(titleCol);
				group.version = c.getInt(versionCol);
				group.expanded = c.getInt(expandedCol) != 0;
				group.previewIcon = c.getString(previewIconCol);
				group.pack = c.getInt(packCol);
				group.previewIconVersion = c.getInt(iconVersionCol);
				group.previewIconIdString = c.getString(iconResIdCol);
				// Non-zero marks the group as purchasable, and isFree is defined as the negation
				// of this flag.
				group.isPurchasable = c.getInt(isPurchasableCol) != 0;
				group.previewCards = c.getString(previewCardsCol);
				group.storeIcon = c.getString(storeIconCol);
				// A repeated id overwrites the earlier row.
				groups.put(group.id, group);
			}
		} finally {
			if (c != null) c.close();
		}

		// Built in code rather than read from the table. Being put after the rows, it replaces any
		// database group with the same id.
		Group group = new Group();
		group.id = EFFECTS_COLORS_GROUP_ID;
		group.expanded = true;
		group.name = "colors";
		group.pack = 0;
		// Both synthetic groups use parent -900 and pack 0, so getPayedPacks never lists them and
		// their pack lookup in isLocked uses id 0.
		group.parent = -900;
		// Uses a drawable id directly instead of the name string that database groups carry in
		// previewIconIdString.
		group.previewIconId = R.drawable.group_preview;
		group.sortOrder = 1;
		group.title = "Colors";
		group.version = 1;
		groups.put(group.id, group);
		// The bokeh group is set up the same way but starts collapsed, with sort order 2.
		group = new Group();
		group.id = EFFECTS_BOKEH_GROUP_ID;
		group.expanded = false;
		group.name = "bokeh";
		group.pack = 0;
		group.parent = -900;
		group.previewIconId = R.drawable.group_preview;
		group.sortOrder = 2;
		group.title = "Bokeh";
		group.version = 1;
		groups.put(group.id, group);
		return groups;
	}

	/**
	 * Copies BOUNDINGS into an id-ordered map, and a repeated id keeps the later entry. It is
	 * static because it touches no instance state.
	 */
	private static Map<Integer, Effect> loadBoundings() {
		Map<Integer, Effect> boundings = new TreeMap<Integer, Effect>();
		for (Effect bound : BOUNDINGS) {
			boundings.put(bound.id, bound);
		}
		return boundings;
	}
	/**
	 * Copies BEAUTIFIERS into an id-ordered map, and a repeated id keeps the later entry.
	 */
	private static Map<Integer, Effect> loadBeautifiers() {
		Map<Integer, Effect> beautifiers = new TreeMap<Integer, Effect>();
		for (Effect effect : BEAUTIFIERS) {
			beautifiers.put(effect.id, effect);
		}
		return beautifiers;
	}

	/**
	 * Copies SHARPNESS into an id-ordered map, and a repeated id keeps the later entry.
	 */
	private static Map<Integer, Effect> loadSharpness() {
		Map<Integer, Effect> sharpness = new TreeMap<Integer, Effect>();
		for (Effect effect : SHARPNESS) {
			sharpness.put(effect.id, effect);
		}
		return sharpness;
	}

	/**
	 * Starts a CorruptionCheckTask for this catalog and returns at once. Its callback runs when
	 * the task finishes and may start downloaderServiceClass, so the captured context must still
	 * be usable then.
	 */
	public void runCorruptionCheck(final Context context, final Class<?> downloaderServiceClass) {
		final CorruptionCheckTask check = new CorruptionCheckTask(context, this);
		check.execute(new CallbackAsyncTask.Callback<Integer>(){

			@Override
			public void onFinish(CallbackAsyncTask<Integer> task, Integer result, Throwable error) {
				// Only a positive result starts the service, with the extra MODE set to "restore".
				// Zero or a negative result starts nothing.
				if (result.intValue() > 0) {
					Intent service = new Intent(context, downloaderServiceClass);
					service.putExtra("MODE", "restore");
					context.startService(service);
				}
			}
		});
	}

	/**
	 * Checks filters, then hearts, then frames, and stops at the first item that reports
	 * corruption. Each getter here re-queries the database, so a full pass runs three queries.
	 */
	public boolean hasCorruption(Context context) {
		for (Filter filter : getFilters().values()) {
			if (filter.hasCorruption(context)) {
				return true;
			}
		}
		for (Heart heart : getHearts().values()) {
			if (heart.hasCorruption(context)) {
				return true;
			}
		}
		for (Frame frame : getFrames().values()) {
			if (frame.hasCorruption(context)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Column names, type codes and schema descriptors for the decorations table. Frame- and
	 * heart-specific columns live in the separately joined frames and hearts tables.
	 */
	public static final class Db {
		public static final String AVAILABLE = "available";
		public static final String CREATED_ON = "created";
		/**
		 * Holds the group id that the loaders copy into each decoration's group field, which
		 * getPackDecorations then resolves against the loaded groups.
		 */
		public static final String GROUP = "group_id";
		public static final String ICON = "icon";
		public static final String ICON_RES_ID = "icon_res_id";
		public static final String ICON_SIZE = "icon_size";
		public static final String ICON_VERSION = "icon_version";
		public static final String ID = "_id";
		public static final String IMAGE = "image";
		public static final String IMAGE_RES_ID = "image_res_id";
		public static final String IMAGE_SIZE = "image_size";
		public static final String IMAGE_VERSION = "image_version";
		public static final String IS_FREE = "is_free";
		public static final String LOG_IN_TO_UNLOCK = "log_in_to_unlock";
		public static final String NAME = "name";
		public static final String PACKS = "packs";
		/**
		 * The column name "sort" is also used when reading groups_table.
		 */
		public static final String SORT_ORDER = "sort";
		public static final String TABLE = "decorations";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		/**
		 * Type codes stored in the type column. Filters select on them with a bound argument,
		 * while frames and hearts concatenate them into the join condition.
		 */
		public static final int TYPE_FILTER = 0;
		public static final int TYPE_FRAME = 1;
		public static final int TYPE_HEART = 2;
		public static final String UPDATED_ON = "updated";
		public static final String VERSION = "version";
		/**
		 * The index name equals the column name, "type".
		 */
		private static final String TYPE_INDEX = "type";
		/**
		 * Describes the decorations table as name and SQL type pairs. _id is declared INTEGER
		 * PRIMARY KEY, which SQLite makes an alias for the rowid.
		 */
		public static DbSpecAbstract.Table tableSpec() {
			return new DbSpecAbstract.Table(TABLE, new DbSpecAbstract.Col[] {
					new DbSpecAbstract.Col(ID, "INTEGER PRIMARY KEY"),
					new DbSpecAbstract.Col(GROUP, "INTEGER"),
					new DbSpecAbstract.Col(PACKS, "BLOB"),
					new DbSpecAbstract.Col(TYPE, "INTEGER"),
					new DbSpecAbstract.Col(NAME, "TEXT"),
					new DbSpecAbstract.Col(TITLE, "TEXT"),
					new DbSpecAbstract.Col(ICON, "TEXT"),
					new DbSpecAbstract.Col(ICON_RES_ID, "TEXT"),
					new DbSpecAbstract.Col(ICON_VERSION, "INTEGER"),
					new DbSpecAbstract.Col(IMAGE, "TEXT"),
					new DbSpecAbstract.Col(IMAGE_RES_ID, "TEXT"),
					new DbSpecAbstract.Col(IMAGE_VERSION, "INTEGER"),
					new DbSpecAbstract.Col(SORT_ORDER, "INTEGER"),
					new DbSpecAbstract.Col(AVAILABLE, "INTEGER"),
					new DbSpecAbstract.Col(LOG_IN_TO_UNLOCK, "INTEGER"),
					new DbSpecAbstract.Col(VERSION, "INTEGER"),
					new DbSpecAbstract.Col(IS_FREE, "INTEGER"),
					new DbSpecAbstract.Col(CREATED_ON, "INTEGER"),
					new DbSpecAbstract.Col(UPDATED_ON, "INTEGER"),
					new DbSpecAbstract.Col(ICON_SIZE, "INTEGER"),
					new DbSpecAbstract.Col(IMAGE_SIZE, "INTEGER"),
			});
		}
		/**
		 * Declares an index on the type column, the column all three decoration loaders select on.
		 */
		public static DbSpecAbstract.Index indexSpec() {
			return new DbSpecAbstract.Index(TYPE_INDEX, TABLE, new String[] {
				TYPE,
			});
		}
	}
}
