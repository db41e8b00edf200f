#ifdef GL_ES
precision mediump float;
#endif

// Soft round shadow over a quad with texture coordinates 0..1 (Enemy's shadow mesh).
varying vec2 v_texCoords;

void main()
{
	float d = distance(v_texCoords, vec2(0.5, 0.5));
	gl_FragColor = vec4(0.0, 0.0, 0.0, 0.5 * (1.0 - smoothstep(0.3, 0.5, d)));
}
