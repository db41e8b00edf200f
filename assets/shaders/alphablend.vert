// Level list with faded edges. U_MATRIX is #defined by the code: u_Matrix (QuadBatch meshes) or
// u_projTrans with MODE2 (SpriteBatch, packed colour).
#ifndef U_MATRIX
#define U_MATRIX u_Matrix
#endif

attribute vec2 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;

uniform mat4 U_MATRIX;

varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_y;

void main()
{
	v_color = a_color;
#ifdef MODE2
	v_color.a = v_color.a * (255.0 / 254.0);
#endif
	v_texCoords = a_texCoord0;
	gl_Position = U_MATRIX * vec4(a_position, 0.0, 1.0);
	v_y = gl_Position.y / gl_Position.w;
}
