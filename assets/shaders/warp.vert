// Full-screen warp (WaveEffect): a 41x41 grid in clip space; up to 20 ring waves push the texture
// coordinates outwards. ASPECT (screen height / width) is #defined by the code.
#ifndef ASPECT
#define ASPECT 1.0
#endif

attribute vec2 a_position;
attribute vec2 a_texCoord0;

uniform float timer[20];
uniform float str[20];
uniform vec2 position[20];

varying vec2 v_texCoords;

void main()
{
	vec2 offset = vec2(0.0);
	for (int i = 0; i < 20; i++) {
		vec2 d = a_position - position[i];
		d.y *= ASPECT;
		float dist = length(d);
		// a ring of radius timer*0.8 that fades out as the timer reaches 1
		float ring = 1.0 - clamp(abs(dist - timer[i] * 0.8) * 6.0, 0.0, 1.0);
		offset += d / max(dist, 0.0001) * ring * str[i] * (1.0 - timer[i]) * 0.03;
	}
	v_texCoords = a_texCoord0 - vec2(offset.x, offset.y / ASPECT);
	gl_Position = vec4(a_position, 0.0, 1.0);
}
