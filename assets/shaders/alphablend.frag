#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_y;

uniform sampler2D u_texture;
uniform float u_alpha;
// clip-space y where the list is fully faded out (u_fadestart) and fully shown (u_fadeend)
uniform float u_fadestart;
uniform float u_fadeend;

void main()
{
	vec4 c = v_color * texture2D(u_texture, v_texCoords);
	float fade = clamp((u_fadestart - v_y) / (u_fadestart - u_fadeend), 0.0, 1.0);
	gl_FragColor = vec4(c.rgb, c.a * u_alpha * fade);
}
