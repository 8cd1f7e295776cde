// Darkens the edges: u_options = (intensity, start radius, end radius).
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform vec3 u_options;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    float edge = smoothstep(u_options.y, u_options.z, distance(v_texCoord, vec2(0.5)));
    gl_FragColor = vec4(color.rgb * (1.0 - edge * u_options.x), color.a);
}
