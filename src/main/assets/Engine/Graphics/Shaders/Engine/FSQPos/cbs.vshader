// Draws the OBJ quad placed by uMMatrix (FSQ.getModelMatrix) and passes its uvs on.
attribute vec4 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;
varying vec2 v_texCoord;

void main() {
    v_texCoord = a_texCoord;
    gl_Position = uMMatrix * vPosition;
}
