// Saturation by u_strength (0 = grey, 1 = unchanged).
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_strength;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(grey), color.rgb, u_strength), color.a);
}
