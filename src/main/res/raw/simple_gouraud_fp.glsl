precision mediump float;

uniform sampler2D textureUnit0;

varying vec2 texCoord;
varying vec3 vertexLight;

void main() {
	vec4 base = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(base.rgb * vertexLight, base.a);
}
