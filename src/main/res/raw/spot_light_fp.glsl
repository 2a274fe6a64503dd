// Two spot lights per wall. startLight is the index of the wall's first light; lightDiffuse0/1
// are their colours (0..255), lightSpotDir0/1 their directions. spotExponent narrows the cone;
// spotIntensity is the light left outside the cones, so a lower value makes the spots stronger.
precision mediump float;

uniform sampler2D textureUnit0;
uniform vec3 lightPositions[8];
uniform int startLight;
uniform vec3 lightSpotDir0;
uniform vec3 lightSpotDir1;
uniform vec3 lightDiffuse0;
uniform vec3 lightDiffuse1;
uniform float spotExponent;
uniform float spotIntensity;

varying vec2 texCoord;
varying vec3 worldPos;
varying vec3 worldNormal;

vec3 spot(vec3 lightPos, vec3 dir, vec3 colour) {
	vec3 toPoint = normalize(worldPos - lightPos);
	float cone = pow(max(dot(toPoint, normalize(dir)), 0.0), spotExponent);
	float facing = max(dot(normalize(worldNormal), -toPoint), 0.0);
	return colour / 255.0 * (spotIntensity + (1.0 - spotIntensity) * cone * facing);
}

void main() {
	vec3 pos0 = lightPositions[0];
	vec3 pos1 = lightPositions[1];
	for (int i = 0; i < 8; i++) {
		if (i == startLight) pos0 = lightPositions[i];
		if (i == startLight + 1) pos1 = lightPositions[i];
	}
	vec3 light = spot(pos0, lightSpotDir0, lightDiffuse0) + spot(pos1, lightSpotDir1, lightDiffuse1);
	vec4 base = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(base.rgb * min(light, vec3(1.0)), base.a);
}
