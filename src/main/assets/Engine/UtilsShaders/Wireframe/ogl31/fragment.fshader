#version 310 es
// Wireframe lines in one colour.
precision mediump float;
uniform vec4 u_color;
out vec4 fragColor;

void main() {
    fragColor = u_color;
}
