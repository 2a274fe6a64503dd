// Floor and fountain basins: per-pixel lighting, see phong_fp.
uniform mat4 modelViewMatrix;
uniform mat4 modelViewProjectionMatrix;

attribute vec4 position;
attribute vec3 normal;
attribute vec2 texture0;

varying vec2 texCoord;
varying vec3 eyePos;
varying vec3 eyeNormal;

void main() {
	texCoord = texture0;
	eyePos = (modelViewMatrix * position).xyz;
	eyeNormal = (modelViewMatrix * vec4(normal, 0.0)).xyz;
	gl_Position = modelViewProjectionMatrix * position;
}
