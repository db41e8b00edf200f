// Point-sprite particles (ParticleSystem): one GL_POINTS vertex per particle.
attribute vec2 a_position;
attribute vec4 a_color;
attribute float a_size;

uniform mat4 u_projTrans;

varying vec4 v_color;

void main()
{
	v_color = a_color;
	gl_PointSize = a_size;
	gl_Position = u_projTrans * vec4(a_position, 0.0, 1.0);
}
