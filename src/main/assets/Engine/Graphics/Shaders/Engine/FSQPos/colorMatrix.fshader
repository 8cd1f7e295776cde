// Colour matrix: each output channel is its row (r, g, b, offset) applied to the colour, mixed
// with the original by u_strength (0 = unchanged).
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform vec4 u_red;
uniform vec4 u_green;
uniform vec4 u_blue;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    vec4 c = vec4(color.rgb, 1.0);
    vec3 graded = clamp(vec3(dot(u_red, c), dot(u_green, c), dot(u_blue, c)), 0.0, 1.0);
    gl_FragColor = vec4(mix(color.rgb, graded, u_strength), color.a);
}
