// Splits red and blue apart by u_strength (in uv units) from the centre.
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec2 offset = (v_texCoord - 0.5) * u_strength;
    vec4 color = texture2D(albedoTexture, v_texCoord);
    gl_FragColor = vec4(texture2D(albedoTexture, v_texCoord + offset).r, color.g, texture2D(albedoTexture, v_texCoord - offset).b, color.a);
}
