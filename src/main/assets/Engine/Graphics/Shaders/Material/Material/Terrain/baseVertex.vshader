// Terrain chunk vertex: the shared grid plane (x and z from 0 to 1) placed on its chunk by
// u_ChunkMatrix and lifted by the chunk's height map (red) times maxHeight; the skirt
// (a_verticeFactor 0) stays at height 0. u_verticeOffset is the grid step in height map units.
precision [highp] float;

uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform sampler2D heightMap;
uniform float maxHeight;
uniform float u_verticeOffset;

attribute vec3 a_vertice;
attribute float a_verticeFactor;

varying vec3 v_worldPos;
varying vec3 v_normal;
varying vec2 v_uv;

float heightAt(vec2 uv) {
    return texture2D(heightMap, uv).r * maxHeight;
}

// Places the vertex in the world and on screen; the normal comes from the height map's slopes.
void placeVertex() {
    vec2 uv = a_vertice.xz;
    vec4 world = u_MMatrix * (u_ChunkMatrix * vec4(a_vertice.x, heightAt(uv) * a_verticeFactor, a_vertice.z, 1.0));
    float step = u_verticeOffset;
    float span = 2.0 * step * length(u_ChunkMatrix[0].xyz);
    float dx = heightAt(uv + vec2(step, 0.0)) - heightAt(uv - vec2(step, 0.0));
    float dz = heightAt(uv + vec2(0.0, step)) - heightAt(uv - vec2(0.0, step));
    v_normal = normalize((u_MMatrix * vec4(-dx, span, -dz, 0.0)).xyz);
    v_worldPos = world.xyz;
    v_uv = uv;
    gl_Position = u_PMatrix * u_VMatrix * world;
}

[INSERT_CODE]
