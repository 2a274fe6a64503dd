precision mediump float;

uniform sampler2D textureUnit0;
uniform vec3 lightPositions[8];
uniform vec3 diffuseColors[8];
uniform vec3 ambientColor;

varying vec2 texCoord;
varying vec3 eyePos;
varying vec3 eyeNormal;

void main() {
	vec3 n = normalize(eyeNormal);
	vec3 light = ambientColor / 255.0;
	for (int i = 0; i < 8; i++) {
		vec3 l = normalize(lightPositions[i] - eyePos);
		vec3 r = reflect(-l, n);
		light += diffuseColors[i] / 255.0 * (max(dot(n, l), 0.0) + pow(max(dot(r, normalize(-eyePos)), 0.0), 16.0)) / 4.0;
	}
	vec4 base = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(base.rgb * min(light, vec3(1.0)), base.a);
}
