// Simple: up to four layer maps (mapNPresent says which of 2 to 4 are bound).
uniform sampler2D layer1Map;
uniform sampler2D layer2Map;
uniform sampler2D layer3Map;
uniform sampler2D layer4Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D albedo3R;
uniform sampler2D albedo3G;
uniform sampler2D albedo3B;
uniform sampler2D albedo4R;
uniform sampler2D albedo4G;
uniform sampler2D albedo4B;
uniform vec3 layer1Sizes;
uniform vec3 layer2Sizes;
uniform vec3 layer3Sizes;
uniform vec3 layer4Sizes;
uniform vec3 layer1Specular;
uniform vec3 layer2Specular;
uniform vec3 layer3Specular;
uniform vec3 layer4Specular;
uniform float map2Present;
uniform float map3Present;
uniform float map4Present;

void main() {
    vec4 ground = paint(layer1Map, albedo1R, albedo1G, albedo1B, layer1Sizes, layer1Specular);
    if (map2Present > 0.5) ground += paint(layer2Map, albedo2R, albedo2G, albedo2B, layer2Sizes, layer2Specular);
    if (map3Present > 0.5) ground += paint(layer3Map, albedo3R, albedo3G, albedo3B, layer3Sizes, layer3Specular);
    if (map4Present > 0.5) ground += paint(layer4Map, albedo4R, albedo4G, albedo4B, layer4Sizes, layer4Specular);
    vec3 rgb = computeLights(ground.rgb, normalize(v_normal), v_worldPos, u_cameraPosition, 0.8, 0.0, ground.a);
    gl_FragColor = vec4(finishColor(rgb), 1.0);
}
