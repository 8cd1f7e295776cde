/*
 * Draws a textured quad whose mesh is read from an OBJ asset, placed by a rectangle given in
 * screen fractions. load reads the asset into vertex, index and texture-coordinate buffers and
 * looks up the shader source. draw or getProgram then compiles that source on first use and reuses
 * the compiled program while the shader name stays the same. draw uploads attributes, optional
 * uniforms and a model matrix from getModelMatrix, then issues one indexed triangle draw. load
 * must have succeeded before draw so the mesh buffers are set, and destroyProgram forces a
 * recompile on the next draw.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

import android.content.res.AssetManager;
import android.opengl.Matrix;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Graphics.BaseShader.BaseShader;
import com.evvolia.needforspeed.Engines.Graphics.BaseShader.BaseShaderManager;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.MatrixUtils;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

public class FSQ {
    static final int COORDS_PER_VERTEX = 3;
    // Quad Coord Buffer
    private int NUM_TRIANGLES;
    private FloatBuffer VERTICES;
    private IntBuffer TRIANGLES_INDICE;
    private FloatBuffer TEX_COORD;

    /**
     * Bytes per position: 3 floats × 4 bytes = 12.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    public BaseShader shaderCode;

    private Shader rtShader;

    private String loadedShader;
    /**
     * Default shader name, used when load is called without one.
     */
    private String shaderName = "FullScreenQuad/FullScreenQuad";

    public final float[] positionMatrix = new float[16];
    public final float[] rotationMatrix = new float[16];

    public static final boolean DEBUG_SHADERS = false;

    public FSQ(){
    }

    public FSQ(BaseShader baseShader){
        shaderCode = baseShader;
    }

    public void load(String asset, String shaderName) {
        this.shaderName = shaderName;

        load(asset);
    }

    /**
     * Failures while reading the asset or looking up the shader are printed and swallowed; the
     * mesh buffers then keep whatever they held before.
     */
    public void load(String asset) {
        try{
            BaseShaderManager shaderManager = GraphicsEngine.Utils.shaderManager;

            AssetManager assets = Main.getAssets();

            final Obj obj;
            try (InputStream inputStream = assets.open(asset)) {
                obj = ObjReader.read(inputStream);
            }
            final Obj renderableObj = ObjUtils.convertToRenderable(obj);

            // Buffers and face count come from the renderable conversion, not the raw file;
            // texture coordinates are read with two components each.
            if (renderableObj != null) {
                VERTICES = ObjData.getVertices(renderableObj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(renderableObj);
                NUM_TRIANGLES = renderableObj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(renderableObj, 2);
            }

            shaderCode = shaderManager.getShaderV2(shaderName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Covers the full range: width and height 1, offset 0, with no color and no rotation.
     */
    public boolean draw(TextureInstance tex) {
        return draw(tex, null, 1, 1, 0, 0, null);
    }

    public boolean draw(TextureInstance tex, float rect_width, float rect_height, float rect_desl_x, float rect_desl_y) {
        return draw(tex, null, rect_width, rect_height, rect_desl_x, rect_desl_y, null);
    }

    public boolean draw(TextureInstance tex, ColorINT color, float rect_width, float rect_height, float rect_desl_x, float rect_desl_y, Quaternion rotataion) {
        return draw(tex, color, rect_width, rect_height, rect_desl_x, rect_desl_y, rotataion, false, -1);
    }

    /**
     * With ignoreProgram, the caller's CROSS_PROGRAM is used for attribute and uniform lookups and
     * glUseProgram is never called, so the caller must have that program bound. The compiled
     * shader must still load, or the method returns false without drawing.
     */
    public boolean draw(TextureInstance tex, ColorINT color, float rect_width, float rect_height, float rect_desl_x, float rect_desl_y, Quaternion rotataion, boolean ignoreProgram, int CROSS_PROGRAM) {
        if(shaderCode != null && loadShader(shaderCode)) {
            final int mProgram;

            if(ignoreProgram) {
                mProgram = CROSS_PROGRAM;
            }else{
                mProgram = rtShader.getProgram();
            }

            if(!ignoreProgram) {
                GL.glUseProgram(mProgram);
            }

            int mPositionHandle = GL.glGetAttribLocation(mProgram, "vPosition");

            GL.glEnableVertexAttribArray(mPositionHandle);
            GL.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                    GL.GL_FLOAT, false,
                    vertexStride, VERTICES);

            int mTexCoordLoc = GL.glGetAttribLocation(mProgram, "a_texCoord");

            GL.glEnableVertexAttribArray(mTexCoordLoc);
            // Stride 0 means the two-float texture coordinates are tightly packed.
            GL.glVertexAttribPointer(mTexCoordLoc, 2,
                    GL.GL_FLOAT, false,
                    0, TEX_COORD);

            int texAttribute = GL.glGetUniformLocation(mProgram, "albedoTexture");

            // The texture goes to unit 0 only when the shader declares albedoTexture and the
            // texture is renderable.
            if(texAttribute >= 0 && tex.isRenderable()) {
                GL.glUniform1i(texAttribute, 0);
                GL.glActiveTexture(GL.GL_TEXTURE0);
                tex.bind();
            }

            final int diffuseColor = GL.glGetUniformLocation(mProgram, "diffuseColor");
            if(diffuseColor >= 0){
                // Without a color, opaque white (1,1,1,1) is uploaded.
                if (color != null) {
                    GL.glUniform4f(
                            diffuseColor,
                            color.getFRed(),
                            color.getFGreen(),
                            color.getFBlue(),
                            color.getFAlpha()
                    );
                } else {
                    GL.glUniform4f(diffuseColor, 1, 1, 1, 1);
                }
            }

            final int overrideAlpha = GL.glGetUniformLocation(mProgram, "overrideAlpha");
            if(overrideAlpha >= 0){
                GL.glUniform2f(overrideAlpha, 0, 0);
            }

            int mmMatrixH = GL.glGetUniformLocation(mProgram, "uMMatrix");

            GL.glUniformMatrix4fv(mmMatrixH, 1, false, getModelMatrix(rect_width, rect_height, rect_desl_x, rect_desl_y, rotataion), 0);

            // Each face is a triangle, so the index count is faces × 3; for example, 2 faces give
            // 6 indices.
            GL.glDrawElements(GL.GL_TRIANGLES, NUM_TRIANGLES * 3, GL.GL_UNSIGNED_INT, TRIANGLES_INDICE);

            GL.glDisableVertexAttribArray(mPositionHandle);
            GL.glDisableVertexAttribArray(mTexCoordLoc);

            if(!ignoreProgram)
                GL.glUseProgram(0);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Maps offsets from 0..1 screen fractions into clip space with Y pointing down: offset (0,0)
     * translates to (-1, 1), the top-left corner, and (0.5, 0.5) translates to the center (0, 0).
     * The optional rotation follows the translation, and then X and Y are scaled by width and
     * height. The returned array is the shared positionMatrix field, overwritten by the next call.
     */
    public float[] getModelMatrix(float rect_width, float rect_height, float rect_desl_x, float rect_desl_y, Quaternion rotation){
        Matrix.setIdentityM(positionMatrix, 0);
        Matrix.translateM(positionMatrix, 0, rect_desl_x * 2 - 1f, -rect_desl_y * 2 + 1f, 0);

        if(rotation != null){
            MatrixUtils.rotate(positionMatrix, rotationMatrix, rotation);
        }

        MatrixUtils.scale(positionMatrix, rect_width, rect_height, 1);

        return positionMatrix;
    }

    public void destroyProgram(){
        if(rtShader != null){
            rtShader.destroyImmediate();
            rtShader = null;
        }

        loadedShader = null;
    }

    /**
     * Returns -1 when there is no shader or it cannot be compiled.
     */
    public int getProgram(){
        if(shaderCode != null && loadShader(shaderCode)){
            return rtShader.getProgram();
        }else{
            return -1;
        }
    }

    private boolean loadShader(){
        return loadShader(shaderCode);
    }

    /**
     * Reuses the current program when one exists and was built from a shader with the same name;
     * otherwise it compiles both stages into a new program. loadedShader is updated only when
     * create returns a program, so after a failed build the next call tries again.
     */
    private boolean loadShader(BaseShader baseShader){
        if(rtShader != null && baseShader.name.equals(loadedShader)){
            return true;
        }

        Shader.Builder shaderBuilder = new Shader.Builder();
        shaderBuilder.createProgram();
        shaderBuilder.setVertexCode(baseShader.getVertexCode());
        shaderBuilder.setFragmentCode(baseShader.getFragmentCode());
        shaderBuilder.compileVertex();
        shaderBuilder.compileFragment();

        rtShader = shaderBuilder.create();

        if(rtShader != null){
            loadedShader = baseShader.name;

            return true;
        }

        return false;
    }
}
