// Ceiling: lighting per vertex.
uniform mat4 modelViewMatrix;
uniform mat4 modelViewProjectionMatrix;
uniform vec3 lightPositions[8];
uniform vec3 diffuseColors[8];
uniform vec3 ambientColor;

attribute vec4 position;
attribute vec3 normal;
attribute vec2 texture0;

varying vec2 texCoord;
varying vec3 vertexLight;

void main() {
	vec3 p = (modelViewMatrix * position).xyz;
	vec3 n = normalize((modelViewMatrix * vec4(normal, 0.0)).xyz);
	vec3 light = ambientColor / 255.0;
	for (int i = 0; i < 8; i++) {
		light += diffuseColors[i] / 255.0 * max(dot(n, normalize(lightPositions[i] - p)), 0.0) / 4.0;
	}
	vertexLight = min(light, vec3(1.0));
	texCoord = texture0;
	gl_Position = modelViewProjectionMatrix * position;
}
