// Wireframe lines: the mesh's positions through projection, view and model matrices.
attribute vec3 a_vertice;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;

void main() {
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(a_vertice, 1.0);
}
