// Walls and pictures: passes the texture coordinate, the normal and the position to the
// fragment shader, which lights them with the two spot lights of their wall.
uniform mat4 modelViewProjectionMatrix;

attribute vec4 position;
attribute vec3 normal;
attribute vec2 texture0;

varying vec2 texCoord;
varying vec3 worldPos;
varying vec3 worldNormal;

void main() {
	texCoord = texture0;
	worldPos = position.xyz;
	worldNormal = normal;
	gl_Position = modelViewProjectionMatrix * position;
}
