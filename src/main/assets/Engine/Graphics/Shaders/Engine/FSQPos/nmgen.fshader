// Normal map from a height texture (its red channel) of the given dimensions in pixels; bias
// scales the slopes, invertR and invertG (-1 or 1) flip the x and y of the normal.
precision [HIGH_PRECISION] float;
uniform sampler2D albedoTexture;
uniform vec2 dimensions;
uniform float bias;
uniform float invertR;
uniform float invertG;
varying vec2 v_texCoord;

void main() {
    vec2 step = 1.0 / dimensions;
    float left = texture2D(albedoTexture, v_texCoord - vec2(step.x, 0.0)).r;
    float right = texture2D(albedoTexture, v_texCoord + vec2(step.x, 0.0)).r;
    float down = texture2D(albedoTexture, v_texCoord - vec2(0.0, step.y)).r;
    float up = texture2D(albedoTexture, v_texCoord + vec2(0.0, step.y)).r;
    vec3 normal = normalize(vec3((right - left) * invertR * bias, (up - down) * invertG * bias, 1.0));
    gl_FragColor = vec4(normal * 0.5 + 0.5, 1.0);
}
