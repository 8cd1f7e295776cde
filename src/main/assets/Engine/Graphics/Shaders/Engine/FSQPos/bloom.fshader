// Gaussian-like glow of the bright parts: u_options = (radius in uv units, intensity). The
// Bloom filter writes the sample counts in place of the two DEFINED markers.
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform vec2 u_options;
varying vec2 v_texCoord;

void main() {
    const float directions = [DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];
    const float quality = [DEFINED_GAUSSIAN_QUALITY_CONFIG];
    vec4 sum = texture2D(albedoTexture, v_texCoord);
    for (float d = 0.0; d < 6.28318; d += 6.28318 / directions)
        for (float i = 1.0 / quality; i <= 1.0; i += 1.0 / quality)
            sum += texture2D(albedoTexture, v_texCoord + vec2(cos(d), sin(d)) * u_options.x * i);
    sum /= quality * directions + 1.0;
    gl_FragColor = vec4(max(sum.rgb - 0.5, 0.0) * u_options.y, 1.0);
}
