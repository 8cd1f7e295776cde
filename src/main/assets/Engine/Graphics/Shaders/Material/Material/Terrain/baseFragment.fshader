// Terrain chunk fragment: the pipe paints the ground from the chunk's layer maps (v_uv) with its
// layers tiled over the world (v_worldPos.xz), lights it and finishes it with finishColor.
precision [mediump] float;

uniform vec3 u_cameraPosition;
uniform float u_exposure;
uniform float u_gamma;
uniform vec4 u_fogColor;
uniform vec2 u_fogLengths;

varying vec3 v_worldPos;
varying vec3 v_normal;
varying vec2 v_uv;

[INSERT_LIGHT_EXT]
[INSERT_LIGHT_MODULE]

// Exposure (with tonemapping on), gamma, then fog by the distance to the camera.
vec3 finishColor(vec3 color) {
#if enableTonemap
    color = max(color * u_exposure, vec3(0.0));
    color = color / (color + vec3(1.0));
#endif
    if (u_gamma > 0.0) color = pow(max(color, vec3(0.0)), vec3(1.0 / u_gamma));
    color = clamp(color, 0.0, 1.0);
#if enableFog
    float fog = clamp((distance(v_worldPos, u_cameraPosition) - u_fogLengths.x) / max(u_fogLengths.y - u_fogLengths.x, 0.0001), 0.0, 1.0);
#if fogSQRT
    fog = sqrt(fog);
#endif
    color = mix(color, u_fogColor.rgb, fog * u_fogColor.a);
#endif
    return color;
}

// One layer map: its red, green and blue weigh the three layers' albedos, each tiled every
// sizes units; alpha is the weighed specular.
vec4 paint(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes, vec3 specular) {
    vec3 w = texture2D(map, v_uv).rgb;
    vec2 p = v_worldPos.xz;
    vec3 color = texture2D(r, p / max(sizes.x, 0.0001)).rgb * w.r + texture2D(g, p / max(sizes.y, 0.0001)).rgb * w.g
            + texture2D(b, p / max(sizes.z, 0.0001)).rgb * w.b;
    return vec4(color, dot(w, specular));
}

[INSERT_CODE]
