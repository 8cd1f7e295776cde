package com.evvolia.needforspeed.Engines.Graphics.OGL;

/**
 * OpenGL ES 3.1 backend. No call made through the backend needs more than ES 3.0; the geometry
 * stage is created by GL itself.
 */
class OGL31 extends OGL3 {
}
