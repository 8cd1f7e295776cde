// Brightness scaled by u_strength (1 = unchanged).
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    gl_FragColor = vec4(color.rgb * u_strength, color.a);
}
