#ifdef GL_ES
precision mediump float;
#endif

varying vec2 v_texCoords;

uniform sampler2D u_texture;

void main()
{
	vec4 c = texture2D(u_texture, v_texCoords);
	gl_FragColor = vec4(c.rgb * vec3(1.0, 0.8, 0.6), c.a);
}
