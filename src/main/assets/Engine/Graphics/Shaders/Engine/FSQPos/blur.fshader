// Box blur of u_strength (in uv units) over 9 taps.
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec4 sum = vec4(0.0);
    for (int x = -1; x <= 1; x++)
        for (int y = -1; y <= 1; y++)
            sum += texture2D(albedoTexture, v_texCoord + vec2(float(x), float(y)) * u_strength);
    gl_FragColor = sum / 9.0;
}
