// Contrast (u_con), brightness (u_bri) and saturation (u_sat), each 1 = unchanged.
precision [MEDIUM_PRECISION] float;
uniform sampler2D albedoTexture;
uniform float u_con;
uniform float u_bri;
uniform float u_sat;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    vec3 rgb = color.rgb * u_bri;
    rgb = mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, u_sat);
    gl_FragColor = vec4((rgb - 0.5) * u_con + 0.5, color.a);
}
