// NormalMap: up to two layer maps whose layers also bend the normal by their normal maps (nmNX,
// tangent along x, bitangent along z; a map with alpha 0 leaves the normal as it is).
uniform sampler2D layer1Map;
uniform sampler2D layer2Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D nm1R;
uniform sampler2D nm1G;
uniform sampler2D nm1B;
uniform sampler2D nm2R;
uniform sampler2D nm2G;
uniform sampler2D nm2B;
uniform vec3 layer1Sizes;
uniform vec3 layer2Sizes;
uniform vec3 layer1Specular;
uniform vec3 layer2Specular;
uniform float map2Present;

vec2 bend(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes) {
    vec3 w = texture2D(map, v_uv).rgb;
    vec2 p = v_worldPos.xz;
    vec4 nr = texture2D(r, p / max(sizes.x, 0.0001));
    vec4 ng = texture2D(g, p / max(sizes.y, 0.0001));
    vec4 nb = texture2D(b, p / max(sizes.z, 0.0001));
    return (nr.xy * 2.0 - 1.0) * nr.a * w.r + (ng.xy * 2.0 - 1.0) * ng.a * w.g + (nb.xy * 2.0 - 1.0) * nb.a * w.b;
}

void main() {
    vec4 ground = paint(layer1Map, albedo1R, albedo1G, albedo1B, layer1Sizes, layer1Specular);
    vec2 tilt = bend(layer1Map, nm1R, nm1G, nm1B, layer1Sizes);
    if (map2Present > 0.5) {
        ground += paint(layer2Map, albedo2R, albedo2G, albedo2B, layer2Sizes, layer2Specular);
        tilt += bend(layer2Map, nm2R, nm2G, nm2B, layer2Sizes);
    }
    vec3 n = normalize(normalize(v_normal) + vec3(tilt.x, 0.0, tilt.y));
    vec3 rgb = computeLights(ground.rgb, n, v_worldPos, u_cameraPosition, 0.8, 0.0, ground.a);
    gl_FragColor = vec4(finishColor(rgb), 1.0);
}
