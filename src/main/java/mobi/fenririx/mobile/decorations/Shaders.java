/*
 * Holds OpenGL ES shading-language fragment shader sources as Java string constants, one per image
 * effect, each reading the current frame through the videoFrame sampler at the interpolated
 * textureCoordinate. Many effects also read helper textures supTex1 to supTex4, and each shader
 * gives those samplers its own role: a one-row curve, a three-band curve, a luma-indexed table, a
 * radial table or a full-frame overlay. Whatever binds textures must therefore follow the layout
 * that the chosen source expects. The heart effects also need textureCoordinate2 and pipCoordinate
 * varyings from their vertex stage, and the Bound effects need a boundingParams uniform. Shared
 * steps such as a shadow lift, curve lookups, a saturation matrix and soft-light or overlay blends
 * are copied into each source rather than shared, so editing one copy changes only that effect.
 */
package mobi.fenririx.mobile.decorations;

/**
 * The fields are package-private compile-time constants, so only code in the same package can read
 * them. Each source is built by concatenating string literals with no newline characters, and that
 * works because none of them contains a preprocessor directive. Adding a #define, #extension or
 * #version line would require an explicit "\n" after it, because GLSL directives end at a newline.
 */
public final class Shaders {
	/**
	 * Passes the frame through unchanged, including its sampled alpha, whereas most other effects
	 * force alpha to 1.0. It has no default float precision statement and needs none because it
	 * declares no float variable of its own. Any float local added here would need a precision
	 * qualifier in a fragment shader.
	 */
	static final String direct =
	  "varying highp vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+

	  "void main() { gl_FragColor=texture2D(videoFrame,textureCoordinate); }";

	/**
	 * Scales red up by 5% and blue down by 5% using a diagonal mat4 that leaves green and alpha
	 * alone. For example, mid-grey (0.5, 0.5, 0.5) becomes (0.525, 0.5, 0.475). Alpha is then
	 * forced to 1.0, so the diagonal's fourth entry has no visible effect.
	 */
	static final String warm1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "transform=mat4("+
	  "vec4(1.05,0.0,0.0,0.0),"+
	  "vec4(0.0,1.0,0.0,0.0),"+
	  "vec4(0.0,0.0,0.95,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "color=transform*color;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}";

	/**
	 * Same diagonal scaling as warm1 with twice the shift: red times 1.10 and blue times 0.90. For
	 * example, (0.5, 0.5, 0.5) becomes (0.55, 0.5, 0.45), and any red above about 0.909 goes past
	 * 1.0 before the framebuffer clamps it.
	 */
	static final String warm2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "transform=mat4("+
	  "vec4(1.10,0.0,0.0,0.0),"+
	  "vec4(0.0,1.0,0.0,0.0),"+
	  "vec4(0.0,0.0,0.90,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "color=transform*color;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}";

	/**
	 * First applies the shadow lift used throughout these sources: the factor is 1 + max(0, 0.5 −
	 * luma), with luma from the 0.299/0.587/0.114 weights, so a pixel of luma 0.2 is scaled by 1.3
	 * and anything at or above 0.5 is left as is. It then remixes the channels, where GLSL fills
	 * each vec4 as a column so column j is input channel j's share of every output, and finally
	 * multiplies by 1.1. For example, grey 0.5 becomes (0.55, 0.561, 0.55).
	 */
	static final String ximen =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "color=vec4(color.rgb*bright,1.0);"+
	  "transform=mat4("+
	  "vec4(0.85,0.17,0.15,0.0),"+
	  "vec4(0.10,0.85,0.35,0.0),"+
	  "vec4(0.05,0.0,0.5,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "color=transform*color;"+
	  "color=color*1.1;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}";

	/**
	 * Builds a per-pixel mat4 from a saturation matrix with equal 0.333 weights and s = 1.3,
	 * scales its diagonal by br = 0.8, and applies a three-step gain and offset to each channel
	 * according to that channel's own 0–255 value. Below 86 the gain is k = 0.581. From 86 up to
	 * 178 the gain is 1.413 with offset −0.28. From 178 up the gain is 1. The offsets sit in the
	 * fourth column, so they are multiplied by the sampled alpha. For example, grey 100/255 gives
	 * diagonal 1.2001 × 1.413 × 0.8 ≈ 1.357, off-diagonals −0.0999, and output ≈ 0.174 per
	 * channel.
	 */
	static final String lomo =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "float red,green,blue;"+
	  "mat4 transform;"+
	  "float k_r,k_g,k_b;"+
	  "float s_r,s_g,s_b;"+
	  "float a,b,c,d,e,f,g,h,i;"+
	  "float s;"+
	  "float rwgt,gwgt,bwgt;"+
	  "float br;"+

	  "br=0.8;"+

	  "rwgt=0.333;gwgt=0.333;bwgt=0.333;"+

	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "red=color.r*255.0;green=color.g*255.0;blue=color.b*255.0;"+

	  "s=1.3;"+

	  "k_r=1.0;"+
	  "k_g=1.0;"+
	  "k_b=1.0;"+
	  "s_r=0.0;s_g=0.0;s_b=0.0;"+

	  "if(red<86.0){k_r=0.581;}"+
	  "else if(red<178.0){k_r=1.413;s_r=-0.280;}"+

	  "if(green<86.0){k_g=0.581;}"+
	  "else if(green<178.0){k_g=1.413;s_g=-0.280;}"+

	  "if(blue<86.0){k_b=0.581;}"+
	  "else if(blue<178.0){k_b=1.413;s_b=-0.280;}"+

	  "a=((1.0-s)*rwgt+s)*k_r;b=(1.0-s)*rwgt;c=(1.0-s)*rwgt;"+
	  "d=(1.0-s)*gwgt;e=((1.0-s)*gwgt+s)*k_g;f=(1.0-s)*gwgt;"+
	  "g=(1.0-s)*bwgt;h=(1.0-s)*bwgt;i=((1.0-s)*bwgt+s)*k_b;"+

	  "transform=mat4("+
	  "vec4(a*br,d,g,0.0),vec4(b,e*br,h,0.0),vec4(c,f,i*br,0.0),vec4(s_r,s_g,s_b,1.0));"+

	  "gl_FragColor=transform*color;"+
	  "}";

	/**
	 * Uses the same matrix layout as lomo, but s = 1.0 makes every off-diagonal term zero, so red
	 * and blue are only scaled by br = 1.05. Green alone goes through a five-segment curve chosen
	 * by its 0–255 value, with boundaries at 42, 79, 116 and 190. For example, green 100/255 falls
	 * in the 79 to 116 segment: 1.054 × 1.05 × 0.392 − 0.2599 ≈ 0.174. The green offset is
	 * multiplied by the sampled alpha because it sits in the matrix's fourth column.
	 */
	static final String seventy_s =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "float red,green,blue;"+
	  "mat4 transform;"+
	  "float k_r,k_g,k_b;"+
	  "float s_r,s_g,s_b;"+
	  "float a,b,c,d,e,f,g,h,i;"+
	  "float s;"+
	  "float rwgt,gwgt,bwgt;"+
	  "float br;"+

	  "br=1.05;"+
	  "rwgt=0.333;gwgt=0.333;bwgt=0.333;"+

	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "red=color.r*255.0;green=color.g*255.0;blue=color.b*255.0;"+

	  "s=1.0;"+

	  "k_r=1.0;"+
	  "k_g=1.0;"+
	  "k_b=1.0;"+
	  "s_r=0.0;s_g=0.0;s_b=0.0;"+

	  "if(green<42.0){k_g=0.04761;s_g=0.0;"+
	  "}else if(green<79.0){k_g=0.4054;s_g=-0.05892;"+
	  "}else if(green<116.0){k_g=1.054;s_g=-0.259883;"+
	  "}else if(green<190.0){k_g=1.6486;s_g=-0.53;"+
	  "}else{k_g=1.1846;s_g=-0.1846;}"+

	  "a=((1.0-s)*rwgt+s)*k_r;b=(1.0-s)*rwgt;c=(1.0-s)*rwgt;"+
	  "d=(1.0-s)*gwgt;e=((1.0-s)*gwgt+s)*k_g;f=(1.0-s)*gwgt;"+
	  "g=(1.0-s)*bwgt;h=(1.0-s)*bwgt;i=((1.0-s)*bwgt+s)*k_b;"+

	  "transform=mat4("+
	  "vec4(a*br,d,g,0.0),vec4(b,e*br,h,0.0),vec4(c,f,i*br,0.0),vec4(s_r,s_g,s_b,1.0));"+

	  "gl_FragColor=transform*color;"+
	  "}";

	/**
	 * Runs shadow lift, three-band curve, saturation, then a 2D table. The supTex1 reads use y =
	 * 1/6, 1/2 and 5/6, the centres of three equal horizontal bands, so red, green and blue each
	 * map through their own band. The saturation matrix's rows sum to 1.0, 1.0 and 0.9976, so
	 * greys stay almost grey while pure red becomes (1.1402, −0.0598, −0.061). Finally supTex2 is
	 * indexed with x set to the luma from weights .3/.59/.11 and y set to each channel's value.
	 */
	static final String summertime2 =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 lumaCoeffs=vec3(.3,.59,.11);"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,"+
	  "texture2D(supTex1,vec2(texel.g,.5)).g,"+
	  "texture2D(supTex1,vec2(texel.b,.8333333)).b);"+
	  "texel=saturateMatrix*texel;"+
	  "float luma=dot(lumaCoeffs,texel);"+
	  "texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Has the same curve, saturation and table chain as summertime2, but with no shadow lift.
	 * Instead the frame first passes through colorsCorrection, which reads supTex3's row at y =
	 * 0.5 once per channel, with each channel picking its own component. Last, supTex4 is sampled
	 * at textureCoordinate and mixed over the result by its alpha, so the overlay texture must
	 * carry alpha for any part to show.
	 */
	static final String summertime3 =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+
	  "uniform sampler2D supTex4;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 lumaCoeffs=vec3(.3,.59,.11);"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex3,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "texel=colorsCorrection(texel);"+
	  "texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,"+
	  "texture2D(supTex1,vec2(texel.g,.5)).g,"+
	  "texture2D(supTex1,vec2(texel.b,.8333333)).b);"+
	  "texel=saturateMatrix*texel;"+
	  "float luma=dot(lumaCoeffs,texel);"+
	  "texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);"+
	  "vec4 overlay=texture2D(supTex4,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * Orders the steps differently from summertime2: the three-band supTex1 curve runs first, and
	 * the lift is computed from the curved colour using the .3/.59/.11 weights rather than
	 * 0.299/0.587/0.114. The saturation matrix is applied three times in a row, which compounds
	 * its effect; pure red, for instance, grows to about 1.48 in red after three passes. The
	 * supTex2 table lookup then uses the luma of that triple-saturated colour.
	 */
	static final String summertime4 =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 lumaCoeffs=vec3(.3,.59,.11);"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,"+
	  "texture2D(supTex1,vec2(texel.g,.5)).g,"+
	  "texture2D(supTex1,vec2(texel.b,.8333333)).b);"+
	  "float gray1=dot(texel,lumaCoeffs);"+
	  "float bright=0.5-gray1;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "texel=saturateMatrix*texel;"+
	  "texel=saturateMatrix*texel;"+
	  "texel=saturateMatrix*texel;"+
	  "float luma=dot(lumaCoeffs,texel);"+
	  "texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Same chain as summertime2, with shadow lift, three-band supTex1 curve, single saturation and
	 * the luma-indexed supTex2 table. It then adds a final full-frame supTex3 overlay mixed by its
	 * alpha. The overlay is sampled only after the tone work, so its colours are never curved or
	 * saturated.
	 */
	static final String summertime5 =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 lumaCoeffs=vec3(.3,.59,.11);"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec4 overlay;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "texel=vec3(texture2D(supTex1,vec2(texel.r,.1666666)).r,"+
	  "texture2D(supTex1,vec2(texel.g,.5)).g,"+
	  "texture2D(supTex1,vec2(texel.b,.8333333)).b);"+
	  "texel=saturateMatrix*texel;"+
	  "float luma=dot(lumaCoeffs,texel);"+
	  "texel=vec3(texture2D(supTex2,vec2(luma,texel.r)).r,texture2D(supTex2,vec2(luma,texel.g)).g,texture2D(supTex2,vec2(luma,texel.b)).b);"+
	  "overlay=texture2D(supTex3,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * Applies only the shadow lift and forces alpha to 1.0. For example, a pixel with luma 0.1 is
	 * multiplied by 1.4, so (0.1, 0.1, 0.1) becomes (0.14, 0.14, 0.14), and black stays black
	 * because the lift is a multiplication.
	 */
	static final String scenery1a =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Saturates the frame, then shifts and scales it by bright = (0.75 − luma) / 5, where luma
	 * comes from the unsaturated colour. It adds 0.75 × bright to each channel and then multiplies
	 * by 1 + bright. For example, luma 0.25 gives bright 0.1, adds 0.075 and scales by 1.1. Luma
	 * 1.0 gives bright −0.05, subtracting 0.0375 and scaling by 0.95, so brightness is pulled
	 * toward a middle tone.
	 */
	static final String scenery1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1;"+
	  "float delta=1.0/480.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "color=saturateMatrix*color;"+
	  "float bright=(0.75-gray1)/5.0;"+
	  "color=color+vec3(bright*0.75);"+
	  "color=color*(1.0+bright);"+
	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Smooths the frame with an edge-aware 5×5 average over offsets −2δ to +2δ, with δ = 1/480 of
	 * texture space. Each of the 25 samples adds 0.04 of itself when its luma is within 0.05 of
	 * the centre's, and 0.04 of the centre colour otherwise. The weights therefore always total
	 * 1.0 and strong edges are not blurred across. The same tone shift as scenery1 is then applied
	 * to that average.
	 */
	static final String scenery2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/480.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "if(abs(gray1-gray2)<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+
	  "float bright=(0.75-gray1)/5.0;"+
	  "tmpSum=tmpSum+vec3(bright*0.75);"+
	  "tmpSum=tmpSum*(1.0+bright);"+
	  "gl_FragColor=vec4(tmpSum,1.0);"+
	  "}";

	/**
	 * Lifts shadows, remixes the channels through a fixed mat4, then mixes a supTex1 overlay over
	 * the result by its alpha. Reading the columns as input shares: out.r = 1.05R − 0.05B, out.g =
	 * 0.25R + 0.75G + 0.05B, out.b = −0.2R + 0.95G + 0.55B. For example, grey 0.5 becomes (0.5,
	 * 0.525, 0.65). Green input feeds blue strongly, and red feeds green.
	 */
	static final String blue_orange4 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float brightness;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "color=vec4(color.rgb*bright,1.0);"+
	  "brightness=1.0;"+
	  "transform=mat4("+
	  "vec4(brightness*1.05,0.25,-0.2,0.0),"+
	  "vec4(0.0,brightness*0.75,0.95,0.0),"+
	  "vec4(-0.05,0.05,brightness*0.55,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "vec4 overlay=texture2D(supTex1,textureCoordinate);"+
	  "color=transform*color;"+
	  "gl_FragColor=vec4(mix(color.rgb,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * Sharpens with an unsharp mask and then lifts shadows from the sharpened luma. The 25 box
	 * samples at 0.04 each sum to weight 1.0, so the blur is a plain mean, and the output is 2 ×
	 * centre − mean. In a flat area this returns the centre unchanged, since 2c − c = c. Near an
	 * edge the difference pushes values apart and can fall below 0 or rise above 1 before the
	 * framebuffer clamps them.
	 */
	static final String sharp_lb =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp1,tmp2;"+
	  "tmp2=vec3(0.0);"+
	  "mat3 transform1,transform2;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "float delta=1.0/640.0;"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "tmp2=tmp2+(tmp*0.04);"+
	  "}"+
	  "}"+
	  "tmp1=base.rgb*2.0;"+
	  "base=vec4(tmp1-tmp2,1.0);"+
	  "float gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Uses the same 2 × centre − 5×5 mean unsharp mask as sharp_lb, with δ = 1/640 of texture
	 * space, and no shadow lift afterwards. For example, a centre of 0.6 surrounded by a mean of
	 * 0.5 becomes 0.7, while a uniform region stays as it is.
	 */
	static final String sharpen =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp1,tmp2;"+
	  "tmp2=vec3(0.0);"+
	  "mat3 transform1,transform2;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "float delta=1.0/640.0;"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "tmp2=tmp2+(tmp*0.04);"+
	  "}"+
	  "}"+
	  "tmp1=base.rgb*2.0;"+
	  "gl_FragColor=vec4(tmp1-tmp2,1.0);"+
	  "}";

	/**
	 * With H = 0, S = 0 and V = 1, both VSU and VSW are 0, so every column of the matrix reduces
	 * to the 0.299/0.587/0.114 luma weights and all three outputs equal the pixel's luma. The grey
	 * is then blended with a constant colour at alpha 0.3 using the long formula, which for base
	 * alpha 1 simplifies to base × (0.3 × base + 2o(1 − base)) + 0.7 × base. For example, grey 0.5
	 * becomes about (0.762, 0.664, 0.525). Output alpha works out to 1 whenever base alpha is 1.
	 */
	static final String bright =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float H=0.0;"+
	  "float S=0.0;"+
	  "float V=1.0;"+
	  "float gray;"+
	  "float r,g,b,a;"+
	  "const float PI=3.14159265;"+
	  "float VSU=V*S*cos(H*PI/180.0);"+
	  "float VSW=V*S*sin(H*PI/180.0);"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "r=0.6745;"+
	  "g=0.4784;"+
	  "b=0.2;"+
	  "transform=mat4("+
	  "vec4(0.299*V+0.701*VSU+0.168*VSW,0.299*V-0.299*VSU-0.328*VSW,0.299*V-0.3*VSU+1.25*VSW,0.0),"+
	  "vec4(0.587*V-0.587*VSU+0.330*VSW,0.587*V+0.413*VSU+0.035*VSW,0.587*V-0.588*VSU-1.05*VSW,0.0),"+
	  "vec4(0.114*V-0.114*VSU-0.497*VSW,0.114*V-0.114*VSU+0.292*VSW,0.114*V+0.886*VSU-0.203*VSW,0.0),"+
	  "vec4(0,0,0,1.0));"+
	  "color=transform*color;"+
	  "vec4 base=color;"+
	  "vec4 overlay=vec4(r,g,b,0.3);"+
	  "gl_FragColor=base*(overlay.a*(base/base.a)+(2.0*overlay*(1.0-(base/base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);"+
	  "}";

	/**
	 * The colour first goes through the supTex1 row curve, then through the same hue, saturation
	 * and value matrix as bright, but with S = 0.2. The matrix equals the identity at S = 1 and
	 * pure luma at S = 0. With S = 0.2 it keeps 20% of the colour, so out.r = 0.4392R + 0.4696G +
	 * 0.0912B. The same constant-colour blend at alpha 0.3 then tints the result.
	 */
	static final String sepia =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float H=0.0;"+
	  "float S=0.2;"+
	  "float V=1.0;"+
	  "float gray;"+
	  "float r,g,b,a;"+
	  "const float PI=3.14159265;"+
	  "float VSU=V*S*cos(H*PI/180.0);"+
	  "float VSW=V*S*sin(H*PI/180.0);"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "color.rgb=colorsCorrection(color.rgb);"+
	  "r=0.6745;"+
	  "g=0.4784;"+
	  "b=0.2;"+
	  "transform=mat4("+
	  "vec4(0.299*V+0.701*VSU+0.168*VSW,0.299*V-0.299*VSU-0.328*VSW,0.299*V-0.3*VSU+1.25*VSW,0.0),"+
	  "vec4(0.587*V-0.587*VSU+0.330*VSW,0.587*V+0.413*VSU+0.035*VSW,0.587*V-0.588*VSU-1.05*VSW,0.0),"+
	  "vec4(0.114*V-0.114*VSU-0.497*VSW,0.114*V-0.114*VSU+0.292*VSW,0.114*V+0.886*VSU-0.203*VSW,0.0),"+
	  "vec4(0,0,0,1.0));"+
	  "color=transform*color;"+
	  "vec4 base=color;"+
	  "vec4 overlay=vec4(r,g,b,0.3);"+
	  "gl_FragColor=base*(overlay.a*(base/base.a)+(2.0*overlay*(1.0-(base/base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);"+
	  "}";

	/**
	 * Mixes the supTex4 overlay in first, at 90% of its alpha and with its y coordinate flipped,
	 * so that overlay is the only texture read upside down. Then come the shadow lift and the
	 * supTex1 row curve. A radial table follows: tc maps texture space to −1..1 and d = |tc|²,
	 * which is 0 at the centre, 1 at edge midpoints and 2 at the corners. supTex3 is read at x = d
	 * and y = the channel value, so the tone change depends on distance from the centre. A final
	 * supTex2 row curve closes the chain.
	 */
	static final String lnm =
	  "varying lowp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+
	  "uniform sampler2D supTex4;"+

	  "void main(){"+
	  "vec2 red,green,blue,tc,lookup;"+
	  "vec3 texel;"+
	  "float d;"+
	  "texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec4 overlay4;"+
	  "vec2 overCoordinate=textureCoordinate;"+
	  "overCoordinate.y=1.0-overCoordinate.y;"+
	  "overlay4=texture2D(supTex4,overCoordinate);"+
	  "texel=mix(texel,overlay4.rgb,overlay4.a*0.9);"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+

	  "tc=(2.0*textureCoordinate)-1.0;d=dot(tc,tc);"+

	  "lookup=vec2(d,texel.r);texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.y=texel.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.y=texel.b;texel.b=texture2D(supTex3,lookup).b;"+

	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex2,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex2,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex2,lookup).b;"+

	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Runs the same lift, supTex1 curve, radial supTex3 table and supTex2 curve as lnm, without
	 * lnm's flipped pre-overlay. It then mixes an unflipped supTex4 overlay on top by its alpha.
	 * Because the overlay comes last, it is not darkened or curved by the radial table.
	 */
	static final String sunlight2 =
	  "varying lowp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+
	  "uniform sampler2D supTex4;"+

	  "void main(){"+
	  "vec2 red,green,blue,tc,lookup;"+
	  "vec3 texel;"+
	  "vec4 base;"+
	  "vec4 overlay;"+
	  "float d;"+
	  "texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+

	  "tc=(2.0*textureCoordinate)-1.0;d=dot(tc,tc);"+

	  "lookup=vec2(d,texel.r);texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.y=texel.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.y=texel.b;texel.b=texture2D(supTex3,lookup).b;"+

	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex2,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex2,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex2,lookup).b;"+

	  "base=vec4(texel,1.0);"+
	  "overlay=texture2D(supTex4,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(base.rgb,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * The sunlight2 chain without its final overlay: shadow lift, supTex1 curve, radial supTex3
	 * table indexed by squared centre distance d, then supTex2 curve. For example, a pixel at
	 * texture coordinate (1, 1) has tc = (1, 1) and d = 2, so it reads the table's far column.
	 */
	static final String sunlight =
	  "varying lowp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "void main(){"+
	  "vec2 red,green,blue,tc,lookup;"+
	  "vec3 texel;"+
	  "float d;"+
	  "texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+

	  "tc=(2.0*textureCoordinate)-1.0;d=dot(tc,tc);"+

	  "lookup=vec2(d,texel.r);texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.y=texel.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.y=texel.b;texel.b=texture2D(supTex3,lookup).b;"+

	  "lookup.y=.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex2,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex2,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex2,lookup).b;"+

	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * The frame is shadow-lifted and then curved through supTex4's row. The texture overlay from
	 * supTex2 gets its own three-band curve from supTex1. The two are combined with a per-channel
	 * overlay blend that branches on the base: 2ob below 0.5, otherwise 1 − 2(1 − b)(1 − o). An
	 * overlay value of 0.5 returns the base unchanged in both branches. The result then passes
	 * through supTex3's row curve. The two curve functions differ only in which sampler they read,
	 * so swapping the bindings swaps the order of the curves.
	 */
	static final String combo =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+
	  "uniform sampler2D supTex4;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex4,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex4,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex4,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "vec3 colorsCorrection2(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex3,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec4 overlay;"+
	  "float gray;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay=texture2D(supTex2,textureCoordinate);"+

	  "gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+

	  "base=vec4(colorsCorrection(base.rgb),1.0);"+

	  "overlay=vec4(texture2D(supTex1,vec2(overlay.r,.16666)).r,"+
	  "texture2D(supTex1,vec2(overlay.g,.5)).g,"+
	  "texture2D(supTex1,vec2(overlay.b,.83333)).b,"+
	  "1.0);"+

	  "float ra;"+
	  "if(base.r<0.5){ra=2.0*overlay.r*base.r;}"+
	  "else{ra=1.0-2.0*(1.0-base.r)*(1.0-overlay.r);}"+

	  "float ga;"+
	  "if(base.g<0.5){ga=2.0*overlay.g*base.g;}"+
	  "else{ga=1.0-2.0*(1.0-base.g)*(1.0-overlay.g);}"+

	  "float ba;"+
	  "if(base.b<0.5){ba=2.0*overlay.b*base.b;}"+
	  "else{ba=1.0-2.0*(1.0-base.b)*(1.0-overlay.b);}"+

	  "base=vec4(colorsCorrection2(vec3(ra,ga,ba)),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Remaps each channel through the radial supTex1 table, indexed by squared centre distance on
	 * x and the channel's value on y, before any colour matrix. The fixed mat4 then gives out.r =
	 * 1.2R + 0.16G − 0.12B, out.g = 1.08G + 0.03B and out.b = −0.12R − 0.01G + 0.99B. For example,
	 * grey 0.5 becomes (0.62, 0.555, 0.43). Alpha stays 1.0 because the colour is rebuilt with
	 * alpha 1 and the fourth column is (0, 0, 0, 1).
	 */
	static final String retro =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform vec4 effectRect;"+
	  "uniform vec2 effectPoint;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float brightness;"+
	  "brightness=1.0;"+
	  "transform=mat4("+
	  "vec4(brightness*(1.20),0.0,-0.12,0.0),"+
	  "vec4(0.16,brightness*1.08,-0.01,0.0),"+
	  "vec4(-0.12,0.03,brightness*(0.99),0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec2 lookup;"+
	  "vec2 tc=(2.0*textureCoordinate)-1.0;"+
	  "float d=dot(tc,tc);"+
	  "lookup=vec2(d,texel.r);texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.y=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.y=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "color=vec4(texel,1.0);"+
	  "gl_FragColor=transform*color;"+
	  "}";

	/**
	 * Smooths with a three-tier edge-aware 5×5 average at δ = 1/600. A neighbour within 0.05 luma
	 * of the centre adds 0.04 of itself. One within 0.05 to 0.10 adds 0.02 of itself and 0.02 of
	 * the centre. Any other neighbour adds 0.04 of the centre, so the total weight stays 1.0.
	 * supTex1 is then soft-light blended onto that base: below 0.5 the result is 2bo + b²(1 − 2o),
	 * otherwise √b(2o − 1) + 2b(1 − o), and o = 0.5 returns b exactly. The mix uses overlay.a +
	 * 0.5, and GLSL mix does not clamp, so alphas above 0.5 push past the blend result.
	 */
	static final String skin0 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/600.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.5);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * lighting() multiplies the centre colour by 1.1, plus 0.5 − luma when luma is under 0.5. For
	 * example, luma 0.3 gives a factor of 1.3. That lit colour sets gray1 and stands in for
	 * rejected neighbours, but the 25 neighbour samples are read from the unlit frame, so accepted
	 * samples carry no boost. The output is the smoothed base alone, with nothing from supTex1
	 * mixed in.
	 */
	static final String skin1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+
	  "vec3 lighting(vec3 color){"+
	  "float gray=dot(color,vec3(0.299,0.587,0.114));"+
	  "float treshold=0.5;"+
	  "float brightness=1.1;"+
	  "if(gray<treshold){"+
	  "brightness=brightness+treshold-gray;}"+
	  "return color*brightness;"+
	  "}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/600.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "color=lighting(color);"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+

	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Same smoothing radius (δ = 1/600) and soft-light blend as skin0, with a weaker mix of
	 * overlay.a + 0.2. For example, an overlay alpha of 0 leaves 80% of the smoothed base and 20%
	 * of the soft-light result.
	 */
	static final String skin2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/600.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.2);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Identical to skin0 except that δ = 1/300 doubles the sampling spacing, so the 5×5
	 * neighbourhood spans ±2/300 of texture space and smooths over a wider area. The mix weight
	 * stays overlay.a + 0.5.
	 */
	static final String skin3 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/300.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.5);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Identical to skin0 except that the soft-light result is mixed at overlay.a + 0.7. Even a
	 * fully transparent overlay pixel therefore takes 70% of the soft-light result, and any
	 * overlay alpha above 0.3 extrapolates past it because mix does not clamp.
	 */
	static final String skin4 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/600.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.7);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Identical to skin0 except that δ = 1/900, giving the tightest neighbourhood of the skin
	 * variants at ±2/900 of texture space.
	 */
	static final String skin5 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/900.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<5;i++){"+
	  "for(mediump int j=0;j<5;j++){"+
	  "float x,y;"+
	  "x=float(i-2);y=float(j-2);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.04);}"+
	  "else if(grayDelta<0.10){tmpSum+=vecMult(tmp,0.02);tmpSum+=vecMult(color,0.02);}"+
	  "else{tmpSum+=vecMult(color,0.04);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.5);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Uses a 3×3 neighbourhood at δ = 1/640 with tighter luma thresholds of 0.025 and 0.05. Each
	 * of the nine samples carries 0.1111, or 0.0555 split between neighbour and centre, so the
	 * weights total 0.9999 rather than exactly 1. The soft-light blend with supTex1 is then mixed
	 * at overlay.a + 0.2.
	 */
	static final String skin6 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 vecMult(vec3 color,float kernelVal){return color*kernelVal;}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/640.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "vec3 tmpSum=vec3(0.0);"+
	  "for(mediump int i=0;i<3;i++){"+
	  "for(mediump int j=0;j<3;j++){"+
	  "float x,y;"+
	  "x=float(i-1);y=float(j-1);"+
	  "vec3 tmp=texture2D(videoFrame,textureCoordinate+vec2(delta*x,delta*y)).rgb;"+
	  "gray2=dot(tmp,vec3(0.299,0.587,0.114));"+
	  "float grayDelta=abs(gray1-gray2);"+
	  "if(grayDelta<0.025){tmpSum+=vecMult(tmp,0.1111);}"+
	  "else if(grayDelta<0.05){tmpSum+=vecMult(tmp,0.0555);tmpSum+=vecMult(color,0.0555);}"+
	  "else{tmpSum+=vecMult(color,0.1111);};"+
	  "};"+
	  "}"+

	  "vec4 base=vec4(tmpSum,1.0);"+
	  "vec4 overlay;"+

	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "overlay.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "overlay.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+

	  "color=mix(base.rgb,overlay.rgb,overlay.a+0.2);"+

	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Lifts shadows and applies the saturation matrix twice. For example, pure red (1, 0, 0)
	 * becomes about (1.1402, −0.0598, −0.061) after one pass and about (1.3072, −0.1329, −0.1424)
	 * after two. Greys drift only slightly because the blue row sums to 0.9976. No curve lookup or
	 * smoothing takes part in the output.
	 */
	static final String skin7 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "mat3 saturateMatrix=mat3("+
	  "1.1402,-0.0598,-0.061,"+
	  "-0.1174,1.0826,-0.1186,"+
	  "-0.0228,-0.0228,1.1772);"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec3 color;"+
	  "float gray1,gray2;"+
	  "float delta=1.0/480.0;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "gray1=dot(color,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray1;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "color=color*bright;"+
	  "color=saturateMatrix*color;"+
	  "color=saturateMatrix*color;"+
	  "gl_FragColor=vec4(color,1.0);"+
	  "}";

	/**
	 * Where supTex1's red at textureCoordinate2 is below 0.1, the frame is read at pipCoordinate
	 * and left untinted. Everywhere else the frame is read at textureCoordinate and mixed 30%
	 * toward the constant colour (235, 130, 124)/255, so supTex1 works as a region selector. Last,
	 * supTex2 is sampled with x mirrored (1 − x) and mixed on top by its alpha. Both supTex reads
	 * use textureCoordinate2, so that varying must be set even where the frame uses pipCoordinate.
	 */
	static final String heart5 =
	  "varying highp vec2 textureCoordinate;"+
	  "varying highp vec2 textureCoordinate2;"+
	  "varying highp vec2 pipCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "lowp vec4 base;"+
	  "lowp vec4 overlay2;"+
	  "lowp vec4 overlay3;"+
	  "float delta;"+
	  "vec3 tmp;"+

	  "tmp=vec3(0.0);"+
	  "overlay2=texture2D(supTex1,textureCoordinate2);"+
	  "if(overlay2.r<0.1){base=texture2D(videoFrame,pipCoordinate);}"+
	  "else{"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay3=vec4(0.309,0.121,0.0,0.3);"+
	  "overlay3=vec4(235.0/255.0, 130.0/255.0,124.0/255.0,0.3);"+
	  "base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "}"+

	  "vec2 overCoordinate=textureCoordinate2;"+
	  "overCoordinate.x=1.0-overCoordinate.x;"+
	  "vec4 overlay4=texture2D(supTex2,overCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay4.rgb,overlay4.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Same region selection and mirrored supTex2 overlay as heart5, but pixels outside the
	 * picture-in-picture area are mixed 35% toward (102, 46, 143)/255.
	 */
	static final String heart7 =
	  "varying highp vec2 textureCoordinate;"+
	  "varying highp vec2 textureCoordinate2;"+
	  "varying highp vec2 pipCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "lowp vec4 base;"+
	  "lowp vec4 overlay2;"+
	  "lowp vec4 overlay3;"+
	  "float delta;"+
	  "vec3 tmp;"+

	  "tmp=vec3(0.0);"+
	  "overlay2=texture2D(supTex1,textureCoordinate2);"+
	  "if(overlay2.r<0.1){base=texture2D(videoFrame,pipCoordinate);}"+
	  "else{"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay3=vec4(102.0/255.0, 46.0/255.0,143.0/255.0,0.35);"+
	  "base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "}"+

	  "vec2 overCoordinate=textureCoordinate2;"+
	  "overCoordinate.x=1.0-overCoordinate.x;"+
	  "vec4 overlay4=texture2D(supTex2,overCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay4.rgb,overlay4.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Same structure as heart5, with a 35% mix toward (155, 7, 54)/255 outside the region where
	 * supTex1's red is below 0.1.
	 */
	static final String heart8 =
	  "varying highp vec2 textureCoordinate;"+
	  "varying highp vec2 textureCoordinate2;"+
	  "varying highp vec2 pipCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "lowp vec4 base;"+
	  "lowp vec4 overlay2;"+
	  "lowp vec4 overlay3;"+
	  "float delta;"+
	  "vec3 tmp;"+

	  "tmp=vec3(0.0);"+
	  "overlay2=texture2D(supTex1,textureCoordinate2);"+
	  "if(overlay2.r<0.1){base=texture2D(videoFrame,pipCoordinate);}"+
	  "else{"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay3=vec4(155.0/255.0, 7.0/255.0,54.0/255.0,0.35);"+
	  "base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "}"+

	  "vec2 overCoordinate=textureCoordinate2;"+
	  "overCoordinate.x=1.0-overCoordinate.x;"+
	  "vec4 overlay4=texture2D(supTex2,overCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay4.rgb,overlay4.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Same structure as heart5 and the same tint colour (235, 130, 124)/255, applied more strongly
	 * at 45%. For example, a white frame pixel becomes about (0.966, 0.780, 0.768) in the tinted
	 * area.
	 */
	static final String heart11 =
	  "varying highp vec2 textureCoordinate;"+
	  "varying highp vec2 textureCoordinate2;"+
	  "varying highp vec2 pipCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "lowp vec4 base;"+
	  "lowp vec4 overlay2;"+
	  "lowp vec4 overlay3;"+
	  "float delta;"+
	  "vec3 tmp;"+

	  "tmp=vec3(0.0);"+
	  "overlay2=texture2D(supTex1,textureCoordinate2);"+
	  "if(overlay2.r<0.1){base=texture2D(videoFrame,pipCoordinate);}"+
	  "else{"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay3=vec4(235.0/255.0, 130.0/255.0,124.0/255.0,0.45);"+
	  "base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "}"+

	  "vec2 overCoordinate=textureCoordinate2;"+
	  "overCoordinate.x=1.0-overCoordinate.x;"+
	  "vec4 overlay4=texture2D(supTex2,overCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay4.rgb,overlay4.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Mixes supTex4 over the raw frame by its alpha before any tone work, so that overlay is
	 * itself curved afterwards. The colour then goes through supTex1's row curve and supTex2's
	 * three-band curve at y = 1/6, 1/2 and 5/6. supTex3 is mixed on last, untouched by the curves.
	 */
	static final String bnm =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+
	  "uniform sampler2D supTex4;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec3 color;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec4 overlay4;"+
	  "overlay4=texture2D(supTex4,textureCoordinate);"+
	  "color=mix(color,overlay4.rgb,overlay4.a);"+
	  "color=colorsCorrection(color);"+
	  "color=vec3(texture2D(supTex2,vec2(color.r,.16666)).r,"+
	  "texture2D(supTex2,vec2(color.g,.5)).g,"+
	  "texture2D(supTex2,vec2(color.b,.83333)).b);"+
	  "vec4 overlay=texture2D(supTex3,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(color,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * Soft-light blends supTex2 onto the frame with the same formula as the skin shaders and mixes
	 * it at overlay2.a + 0.5, then applies supTex1's row curve. Next comes a constant alpha-0.51
	 * blend whose branch is chosen by comparing 2 × overlay channel with alpha: red (0.549 > 0.51)
	 * takes the else branch, while green and blue take the first. For example, base red 0.5 gives
	 * 0.51 − 0.2355 + 0.245 ≈ 0.5195. Finally a soft light against another constant is mixed in at
	 * 0.54.
	 */
	static final String coffeecream =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "vec4 overlay2=texture2D(supTex2,textureCoordinate);"+
	  "tmp.r=((overlay2.r<0.5)?(2.0*base.r*overlay2.r+base.r*base.r*(1.0-2.0*overlay2.r)):(sqrt(base.r)*(2.0*overlay2.r-1.0)+2.0*base.r*(1.0-overlay2.r)));"+
	  "tmp.g=((overlay2.g<0.5)?(2.0*base.g*overlay2.g+base.g*base.g*(1.0-2.0*overlay2.g)):(sqrt(base.g)*(2.0*overlay2.g-1.0)+2.0*base.g*(1.0-overlay2.g)));"+
	  "tmp.b=((overlay2.b<0.5)?(2.0*base.b*overlay2.b+base.b*base.b*(1.0-2.0*overlay2.b)):(sqrt(base.b)*(2.0*overlay2.b-1.0)+2.0*base.b*(1.0-overlay2.b)));"+
	  "base=vec4(mix(base.rgb,tmp,overlay2.a+0.5),1.0);"+
	  "tmp=colorsCorrection(base.rgb);"+
	  "base=vec4(tmp,1.0);"+
	  "vec4 overlay1=vec4(0.2745,0.2078,0.1725,0.51);"+

	  "lowp float ra;"+
	  "if(2.0*overlay1.r<overlay1.a){ra=2.0*overlay1.r*base.r+overlay1.r*(1.0-base.a)+base.r*(1.0-overlay1.a);}"+
	  "else{ra=overlay1.a*base.a-2.0*(base.a-base.r)*(overlay1.a-overlay1.r)+overlay1.r*(1.0-base.a)+base.r*(1.0-overlay1.a);}"+

	  "lowp float ga;"+
	  "if(2.0*overlay1.g<overlay1.a){ga=2.0*overlay1.g*base.g+overlay1.g*(1.0-base.a)+base.g*(1.0-overlay1.a);}"+
	  "else{ga=overlay1.a*base.a-2.0*(base.a-base.g)*(overlay1.a-overlay1.g)+overlay1.g*(1.0-base.a)+base.g*(1.0-overlay1.a);}"+

	  "lowp float ba;"+
	  "if(2.0*overlay1.b<overlay1.a){ba=2.0*overlay1.b*base.b+overlay1.b*(1.0-base.a)+base.b*(1.0-overlay1.a);}"+
	  "else{ba=overlay1.a*base.a-2.0*(base.a-base.b)*(overlay1.a-overlay1.b)+overlay1.b*(1.0-base.a)+base.b*(1.0-overlay1.a);}"+

	  "tmp=vec3(ra,ga,ba);"+
	  "base=vec4(mix(base.rgb,tmp,overlay1.a),1.0);"+
	  "vec4 overlay=vec4(0.6549,0.37254,0.1921,0.54);"+
	  "tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+
	  "base=vec4(mix(base.rgb,tmp,overlay.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Curves the frame through supTex1's row, then soft-lights it against a constant colour. The
	 * blend result replaces the colour outright rather than being mixed by the constant's 0.42
	 * alpha. For example, base red 0.5 with overlay red 0.447 takes the below-0.5 branch: 0.447 +
	 * 0.25 × 0.106 ≈ 0.4735. supTex2 is then mixed on by its alpha.
	 */
	static final String cream =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp;"+
	  "vec4 overlay2;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "tmp=colorsCorrection(base.rgb);"+
	  "base=vec4(tmp,1.0);"+
	  "vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);"+
	  "tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+
	  "base=vec4(tmp,1.0);"+
	  "overlay2=texture2D(supTex2,textureCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Curves through supTex1, then blends the same constant as cream using the long alpha formula
	 * instead of soft light. With base alpha 1 that is base × (0.42 × base + 2o(1 − base)) + 0.58
	 * × base. Two texture overlays are mixed on by their alphas: supTex2 as sampled, then supTex3
	 * with x mirrored. Because supTex3 comes last, its opaque pixels hide everything beneath.
	 */
	static final String cream2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "tmp=colorsCorrection(base.rgb);"+
	  "base=vec4(tmp,1.0);"+
	  "vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);"+
	  "base=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);"+
	  "vec4 overlay2=texture2D(supTex2,textureCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "vec2 overlayCoordinate=textureCoordinate;"+
	  "overlayCoordinate.x=1.0-overlayCoordinate.x;"+
	  "vec4 overlay3=texture2D(supTex3,overlayCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * cream's chain of supTex1 curve, soft light against the constant and supTex2 overlay,
	 * followed by a second overlay from supTex3 sampled without mirroring, unlike cream2. Both
	 * overlays are mixed by their own alpha in that order.
	 */
	static final String cream3 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec3 tmp;"+
	  "vec4 overlay2;"+
	  "vec4 overlay3;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "tmp=colorsCorrection(base.rgb);"+
	  "base=vec4(tmp,1.0);"+
	  "vec4 overlay=vec4(0.44705882352941,0.37647058823529,0.25098039215686,0.42);"+
	  "tmp.r=((overlay.r<0.5)?(2.0*base.r*overlay.r+base.r*base.r*(1.0-2.0*overlay.r)):(sqrt(base.r)*(2.0*overlay.r-1.0)+2.0*base.r*(1.0-overlay.r)));"+
	  "tmp.g=((overlay.g<0.5)?(2.0*base.g*overlay.g+base.g*base.g*(1.0-2.0*overlay.g)):(sqrt(base.g)*(2.0*overlay.g-1.0)+2.0*base.g*(1.0-overlay.g)));"+
	  "tmp.b=((overlay.b<0.5)?(2.0*base.b*overlay.b+base.b*base.b*(1.0-2.0*overlay.b)):(sqrt(base.b)*(2.0*overlay.b-1.0)+2.0*base.b*(1.0-overlay.b)));"+
	  "base=vec4(tmp,1.0);"+
	  "overlay2=texture2D(supTex2,textureCoordinate);"+
	  "base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "overlay3=texture2D(supTex3,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(base.rgb,overlay3.rgb,overlay3.a),1.0);"+
	  "}";

	/**
	 * Lifts shadows, then blends supTex1 with the long alpha formula, where the texture's own
	 * alpha sets the strength. Because the base alpha is forced to 1.0, the output alpha always
	 * works out to o.a + (1 − o.a) = 1. A fully transparent overlay pixel (o.a = 0) leaves the
	 * lifted colour as it is.
	 */
	static final String ef15_lb =
	  "precision mediump float;"+
	  "varying highp vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec4 base,overlay;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+
	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "gl_FragColor=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);"+
	  "}";

	/**
	 * The ef15_lb blend with supTex1, followed by a supTex2 overlay mixed by its alpha times
	 * mixturePercent. That factor is fixed at 1.0, so the overlay's alpha alone decides the mix.
	 * All three textures are sampled before the lift, so the overlays are never brightened.
	 */
	static final String ef16 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "vec4 base=texture2D(videoFrame,textureCoordinate);"+
	  "vec4 overlay1=texture2D(supTex1,textureCoordinate);"+
	  "vec4 overlay2=texture2D(supTex2,textureCoordinate);"+
	  "float gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+
	  "float mixturePercent=1.0;"+
	  "base=base*(overlay1.a*(base/ base.a) + (2.0 * overlay1 * (1.0 - (base /base.a))))+overlay1*(1.0-base.a)+base*(1.0-overlay1.a);"+
	  "gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a*mixturePercent),1.0);"+
	  "}";

	/**
	 * Lifts shadows, curves through supTex1's row, then halves the saturation by mixing 50/50 with
	 * the luma taken before the lift. For example, curved (0.8, 0.4, 0.2) with earlier luma 0.5
	 * becomes (0.65, 0.45, 0.35). An overlay blend with supTex2 follows, branching per channel on
	 * the base at 0.5.
	 */
	static final String ef19 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec4 overlay;"+
	  "float gray;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay=texture2D(supTex2,textureCoordinate);"+
	  "gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+
	  "base=vec4(colorsCorrection(base.rgb),1.0);"+
	  "base=vec4(mix(vec3(gray),base.rgb,0.5),1.0);"+

	  "float ra;"+
	  "if(base.r<0.5){ra=2.0*overlay.r*base.r;}"+
	  "else{ra=1.0-2.0*(1.0-base.r)*(1.0-overlay.r);}"+

	  "float ga;"+
	  "if(base.g<0.5){ga=2.0*overlay.g*base.g;}"+
	  "else{ga=1.0-2.0*(1.0-base.g)*(1.0-overlay.g);}"+

	  "float ba;"+
	  "if(base.b<0.5){ba=2.0*overlay.b*base.b;}"+
	  "else{ba=1.0-2.0*(1.0-base.b)*(1.0-overlay.b);}"+

	  "base=vec4(ra,ga,ba,1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Maps each channel through supTex1's single row at y = 0.5, with red reading the red
	 * component of the texel at x = red, and likewise for green and blue. An identity curve
	 * texture would therefore leave the frame unchanged.
	 */
	static final String effect1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec2 lookup;"+
	  "lookup.y=0.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * effect1's row curve through supTex1, preceded by the shadow lift. Dark input is therefore
	 * read further right in the curve; for example, luma 0.2 values are scaled by 1.3 before the
	 * lookup.
	 */
	static final String effect1_lb =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "vec2 lookup;"+
	  "lookup.y=0.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * effect1_lb's lift and supTex1 curve, followed by a supTex2 overlay mixed by its alpha. The
	 * overlay is sampled before the tone work but applied after it, so its colours reach the
	 * output unchanged wherever its alpha is 1.
	 */
	static final String effect1_lb_norm =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec4 overlay=texture2D(supTex2,textureCoordinate);"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "vec2 lookup;"+
	  "lookup.y=0.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * effect1's supTex1 row curve with no lift, followed by the supTex2 overlay mixed at alpha ×
	 * mixturePercent. With mixturePercent fixed at 1.0 the result matches effect1_lb_norm apart
	 * from the missing lift.
	 */
	static final String effect2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec4 overlay=texture2D(supTex2,textureCoordinate);"+
	  "vec2 lookup;"+
	  "lookup.y=0.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "float mixturePercent=1.0;"+
	  "gl_FragColor=vec4(mix(texel,overlay.rgb,overlay.a*mixturePercent),1.0);"+
	  "}";

	/**
	 * Has the same instructions as effect1, a single supTex1 row curve per channel, so the two
	 * effects differ only in whatever curve texture is bound.
	 */
	static final String texas =
	  "varying highp vec2 textureCoordinate;"+
	  "precision lowp float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "vec2 lookup;"+
	  "lookup.y=0.5;"+
	  "lookup.x=texel.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=texel.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=texel.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Scales all three channels by 1.3 through a diagonal matrix and then outputs luma as grey.
	 * For example, (0.5, 0.5, 0.5) gives 0.65. Channels above about 0.769 exceed 1.0 before the
	 * weighted sum, so bright areas can produce luma above 1 that the framebuffer clamps.
	 */
	static final String gray1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float brightness;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "brightness=1.3;"+
	  "transform=mat4("+
	  "vec4(brightness,0.0,0.0,0.0),"+
	  "vec4(0.0,brightness,0.0,0.0),"+
	  "vec4(0.0,0.0,brightness,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "color=transform*color;"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "gl_FragColor=vec4(gray,gray,gray,1.0);"+
	  "}";

	/**
	 * Turns the frame to luma first and then passes (g, g, g) through supTex1's row curve. Each
	 * channel reads its own component at the same x, so a curve texture with different red, green
	 * and blue curves tints the greyscale image.
	 */
	static final String gray2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "color.rgb=colorsCorrection(vec3(gray));"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}";

	/**
	 * gray2's luma-then-curve result with a supTex2 overlay mixed on by its alpha. The overlay
	 * keeps its own colour because it is applied after the greyscale step.
	 */
	static final String gray3 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 color;"+
	  "vec4 overlay2;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "color.rgb=colorsCorrection(vec3(gray));"+
	  "overlay2=texture2D(supTex2,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(color.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "}";

	/**
	 * Only mixes supTex1 over the unmodified frame by the overlay's alpha, writing alpha 1.0. A
	 * fully transparent overlay therefore outputs the frame unchanged apart from alpha.
	 */
	static final String normal =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec4 overlay2;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay2=texture2D(supTex1,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "}";

	/**
	 * Lifts shadows, then maps the channels through supTex1's three bands at y = 1/6, 1/2 and 5/6,
	 * so red, green and blue each use their own band.
	 */
	static final String nostalgia2 =
	  "precision lowp float;"+
	  "varying lowp vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec3 texel=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "float gray=dot(texel,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "texel=texel*bright;"+
	  "texel=vec3(texture2D(supTex1,vec2(texel.r,.16666)).r,"+
	  "texture2D(supTex1,vec2(texel.g,.5)).g,"+
	  "texture2D(supTex1,vec2(texel.b,.83333)).b);"+
	  "gl_FragColor=vec4(texel,1.0);"+
	  "}";

	/**
	 * Applies supTex1's single-row curve, then supTex2's three-band curve, then mixes supTex3 on
	 * by its alpha. The two lookup textures are read in different layouts, one row at y = 0.5 and
	 * three bands, so swapping their bindings would change which samples are read.
	 */
	static final String nostalgia3 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex1,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex1,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex1,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec3 color;"+
	  "color=texture2D(videoFrame,textureCoordinate).rgb;"+
	  "color=colorsCorrection(color);"+
	  "color=vec3(texture2D(supTex2,vec2(color.r,.16666)).r,"+
	  "texture2D(supTex2,vec2(color.g,.5)).g,"+
	  "texture2D(supTex2,vec2(color.b,.83333)).b);"+
	  "vec4 overlay=texture2D(supTex3,textureCoordinate);"+
	  "gl_FragColor=vec4(mix(color,overlay.rgb,overlay.a),1.0);"+
	  "}";

	/**
	 * Mixes supTex1 into the frame at a fixed 30%, ignoring that texture's alpha, and then mixes
	 * supTex2 by its own alpha. For example, frame 0.2 against supTex1 0.8 gives 0.38 before the
	 * second overlay.
	 */
	static final String s51 =
	  "precision lowp float;"+
	  "varying mediump vec2 textureCoordinate;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+

	  "void main(){"+
	  "lowp vec4 base=texture2D(videoFrame,textureCoordinate);"+
	  "lowp vec4 overlay1=texture2D(supTex1,textureCoordinate);"+
	  "lowp vec4 overlay2=texture2D(supTex2,textureCoordinate);"+
	  "vec3 tmp=mix(base.rgb,overlay1.rgb,0.3);"+
	  "gl_FragColor=vec4(mix(tmp,overlay2.rgb,overlay2.a),1.0);"+
	  "}";

	/**
	 * Lifts shadows, curves through supTex3's row, then uses the long alpha blend with supTex1,
	 * where supTex1's alpha sets the strength. Last it mixes supTex2 by its alpha. Here
	 * colorsCorrection reads supTex3 rather than supTex1, so binding order matters.
	 */
	static final String softlight_norm =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+
	  "uniform sampler2D supTex2;"+
	  "uniform sampler2D supTex3;"+

	  "vec3 colorsCorrection(vec3 base){"+
	  "vec2 lookup;"+
	  "vec4 texel;"+
	  "texel=vec4(1.0);"+
	  "lookup.y=.5;"+
	  "lookup.x=base.r;texel.r=texture2D(supTex3,lookup).r;"+
	  "lookup.x=base.g;texel.g=texture2D(supTex3,lookup).g;"+
	  "lookup.x=base.b;texel.b=texture2D(supTex3,lookup).b;"+
	  "return texel.rgb;"+
	  "}"+

	  "void main(){"+
	  "vec4 base;"+
	  "vec4 overlay;"+
	  "vec4 overlay2;"+
	  "base=texture2D(videoFrame,textureCoordinate);"+
	  "overlay=texture2D(supTex1,textureCoordinate);"+
	  "overlay2=texture2D(supTex2,textureCoordinate);"+
	  "float gray=dot(base.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "base=vec4(base.rgb*bright,1.0);"+
	  "base=vec4(colorsCorrection(base.rgb),1.0);"+
	  "base=base*(overlay.a*(base/ base.a) + (2.0 * overlay * (1.0 - (base /base.a))))+overlay*(1.0-base.a)+base*(1.0-overlay.a);"+
	  "base=vec4(mix(base.rgb,overlay2.rgb,overlay2.a),1.0);"+
	  "gl_FragColor=base;"+
	  "}";

	/**
	 * Lifts shadows and keeps red and green unchanged, while blue becomes −0.03R + 1.03G + 0.2B
	 * because each vec4 is an input channel's column. For example, grey 0.5 becomes (0.5, 0.5,
	 * 0.6). Blue then follows green closely, and the supTex1 overlay is mixed on by its alpha.
	 */
	static final String sweetDream =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform sampler2D videoFrame;"+
	  "uniform sampler2D supTex1;"+

	  "void main(){"+
	  "vec4 color;"+
	  "mat4 transform;"+
	  "float brightness;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float gray=dot(color.rgb,vec3(0.299,0.587,0.114));"+
	  "float bright=0.5-gray;"+
	  "if(bright<0.0){bright=0.0;}"+
	  "bright=bright+1.0;"+
	  "color=vec4(color.rgb*bright,1.0);"+
	  "brightness=1.0;"+
	  "transform=mat4("+
	  "vec4(brightness,0.0,-0.03,0.0),"+
	  "vec4(0.0,brightness,1.03,0.0),"+
	  "vec4(0.0,0.0,brightness*0.2,0.0),"+
	  "vec4(0.0,0.0,0.0,1.0));"+
	  "vec4 overlay=texture2D(supTex1,textureCoordinate);"+
	  "color=transform*color;"+
	  "gl_FragColor=vec4(mix(color.rgb,overlay.rgb,overlay.a),1.0);"+
	  "}";

	// boundingParams: x = diameter of the untouched circle, (y,z) = its center, w = whitening strength outside it
	static final String BoundBlur =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "float whitening(float d,float r){"+
	  "float w;"+
	  "w=(d-r)*2.0;"+
	  "if(w>0.4){w=0.4;}"+
	  "w*=boundingParams.w;"+
	  "return w;"+
	  "}"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float delta=0.0001+(d-r)/20.0;"+
	  "if(delta>0.007)delta=0.007;"+
	  "vec4 sample=vec4(0.0);"+
	  "vec4 base=texture2D(videoFrame,textureCoordinate);"+
	  "sample=base*0.32258;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(-delta*2.0,0.0))*0.048387;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(-delta,0.0))*0.120965;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(delta,0.0))*0.120965;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(delta*2.0,0.0))*0.048387;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,-delta*2.0))*0.048387;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,-delta))*0.120965;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,delta))*0.120965;"+
	  "sample+=texture2D(videoFrame,textureCoordinate+vec2(0.0,delta*2.0))*0.048387;"+
	  "sample=sample+whitening(d,r);"+
	  "gl_FragColor=vec4(sample.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Brightens inside a circle of radius boundingParams.x / 2 + 0.15 around the
	 * boundingParams.y/z centre. The amount is brightness = r − d, clamped to 0..0.3; the colour
	 * plus that amount is mixed with the original at weight brightness + 0.1. For example, 0.2
	 * inside the edge the result is colour + 0.14, deep inside it is colour + 0.18, and at the
	 * edge the change is zero. Pixels outside keep their colour, and boundingParams.w is not read.
	 */
	static final String BoundCenterWhiten =
	  "varying mediump vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "vec4 tmp;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=(boundingParams.x/2.0)+0.15;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d<r){"+
	  "float brightness;"+
	  "brightness=(r-d);"+
	  "if(brightness>0.3){brightness=0.3;}"+
	  "if(brightness<0.0){brightness=0.0;}"+
	  "tmp=color+brightness;"+
	  "tmp.a=brightness;"+
	  "gl_FragColor=mix(vec4(tmp.rgb,1.0),color,brightness+0.1);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Leaves pixels within r + 0.001 of the centre untouched and darkens those beyond by 1 − 3(d −
	 * r)², clamped to 0.3..1. The floor of 0.3 is reached at about 0.483 past the edge. It then
	 * adds whitening of 2(d − r), capped at 0.4 and scaled by boundingParams.w. For example, 0.1
	 * past the edge the colour is scaled by 0.97 and then raised by 0.2w.
	 */
	static final String BoundDarken =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>(r+0.001)){"+
	  "float brightness;"+
	  "brightness=1.0-(d-r)*(d-r)*3.0;"+
	  "if(brightness<0.3){brightness=0.3;}"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "color=color*brightness;"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Outside radius boundingParams.x / 2, mixes the colour toward the constant (102, 46, 143)/255
	 * by 1.5(d − r). That weight reaches full replacement at 0.667 past the edge. Whitening of 2(d
	 * − r), capped at 0.4 and scaled by w, is then added. Inside the circle the frame passes
	 * through with its sampled alpha.
	 */
	static final String BoundDarken1 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*1.5;"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "vec3 overlay=vec3(102.0/255.0, 46.0/255.0,143.0/255.0);"+
	  "color=vec4(mix(color.rgb,overlay,brightness),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Same falloff as BoundDarken1, toward the constant (155, 7, 54)/255. For example, 0.2 past
	 * the edge the colour is mixed 30% toward it and then raised by 0.4w.
	 */
	static final String BoundDarken2 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*1.5;"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "vec3 overlay=vec3(155.0/255.0, 7.0/255.0,54.0/255.0);"+
	  "color=vec4(mix(color.rgb,overlay,brightness),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Same falloff as BoundDarken1, toward the constant (56, 190, 183)/255, with whitening capped
	 * at 0.4 × w.
	 */
	static final String BoundDarken3 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*1.5;"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "vec3 overlay=vec3(56.0/255.0, 190.0/255.0,183.0/255.0);"+
	  "color=vec4(mix(color.rgb,overlay,brightness),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Same falloff as BoundDarken1, toward the constant (246, 200, 202)/255. Because that colour
	 * is already light, the added whitening can push channels past 1 toward the framebuffer clamp.
	 */
	static final String BoundDarken4 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*1.5;"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "vec3 overlay=vec3(246.0/255.0, 200.0/255.0,202.0/255.0);"+
	  "color=vec4(mix(color.rgb,overlay,brightness),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Same falloff as BoundDarken1, toward (235, 130, 124)/255, the same constant that heart5 and
	 * heart11 use as their tint.
	 */
	static final String BoundDarken5 =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*1.5;"+
	  "if(brightness>1.0){brightness=1.0;}"+
	  "vec3 overlay=vec3(235.0/255.0, 130.0/255.0,124.0/255.0);"+
	  "color=vec4(mix(color.rgb,overlay,brightness),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Beyond radius boundingParams.x / 2 + 0.1, snaps each coordinate down to a grid whose cell
	 * size grows with distance: 0.01 + (d − r)/18. For example, 0.18 past the edge the cells are
	 * 0.02 wide, so a coordinate of 0.537 becomes 0.537 − 0.017 = 0.52 and a whole cell shares one
	 * sample. Whitening needs no lower clamp here because d > r already makes it positive.
	 */
	static final String BoundPixelate =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "float fractionalWidthOfPixel;"+
	  "vec4 color;"+
	  "float gray;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=(boundingParams.x/2.0)+0.1;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "fractionalWidthOfPixel=0.01+(d-r)/18.0;"+
	  "highp vec2 sampleDivisor=vec2(fractionalWidthOfPixel);"+
	  "highp vec2 samplePos=textureCoordinate-mod(textureCoordinate,sampleDivisor);"+
	  "color=texture2D(videoFrame,samplePos);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=color;"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Beyond radius boundingParams.x / 2, desaturates toward luma using the 0.2125/0.7154/0.0721
	 * weights, not the 0.299 set used elsewhere. The saturation factor is 1 − 4.5(d − r), clamped
	 * at 0, so pixels become fully grey from about 0.222 past the edge. For example, 0.1 past the
	 * edge keeps 55% of the colour. Whitening is added afterwards.
	 */
	static final String BoundSaturate =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+
	  "const mediump vec3 luminanceWeighting=vec3(0.2125,0.7154,0.0721);"+

	  "void main(){"+
	  "vec4 color;"+
	  "float gray;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float saturation;"+
	  "float r;"+
	  "r=boundingParams.x/2.0;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "saturation=1.0-(d-r)*4.5;"+
	  "if(saturation<0.0){saturation=0.0;};"+
	  "lowp float luminance=dot(color.rgb,luminanceWeighting);"+
	  "lowp vec3 greyScaleColor=vec3(luminance);"+
	  "color=vec4(mix(greyScaleColor,color.rgb,saturation),1.0);"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "gl_FragColor=color;"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * Uses a radius 0.1 smaller than boundingParams.x / 2, so the effect starts inside the nominal
	 * circle. Beyond it, the code adds 3(d − r)², clamped to 0..0.6, plus the usual whitening of
	 * 2(d − r), capped at 0.4 and scaled by w. For example, 0.2 past r the colour rises by 0.12 +
	 * 0.4w.
	 */
	static final String BoundWhiten =
	  "varying highp vec2 textureCoordinate;"+
	  "precision mediump float;"+
	  "uniform mediump vec4 boundingParams;"+
	  "uniform sampler2D videoFrame;"+

	  "void main(){"+
	  "vec4 color;"+
	  "color=texture2D(videoFrame,textureCoordinate);"+
	  "float r;"+
	  "r=(boundingParams.x/2.0)-0.1;"+
	  "vec2 center=vec2(boundingParams.y,boundingParams.z);"+
	  "float d=distance(textureCoordinate,center);"+
	  "if(d>r){"+
	  "float brightness;"+
	  "brightness=(d-r)*(d-r)*3.0;"+
	  "if(brightness>0.6){brightness=0.6;}"+
	  "if(brightness<0.0){brightness=0.0;}"+
	  "float whitening;"+
	  "whitening=(d-r)*2.0;"+
	  "if(whitening>0.4){whitening=0.4;}"+
	  "if(whitening<0.0){whitening=0.0;}"+
	  "whitening*=boundingParams.w;"+
	  "color=color+whitening;"+
	  "color=color+brightness;"+
	  "gl_FragColor=vec4(color.rgb,1.0);"+
	  "}else{"+
	  "gl_FragColor=color;"+
	  "}"+
	  "}";

	/**
	 * A private constructor in a final class means no instance can be created from outside, so the
	 * constants are reached only through the class name.
	 */
	private Shaders() {}
}
