// Adds a radial streak of the image towards the centre, u_strength strong.
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    vec4 flare = vec4(0.0);
    for (int i = 1; i <= 8; i++)
        flare += texture2D(albedoTexture, mix(v_texCoord, vec2(0.5), float(i) / 16.0));
    gl_FragColor = vec4(color.rgb + flare.rgb / 8.0 * u_strength, color.a);
}
