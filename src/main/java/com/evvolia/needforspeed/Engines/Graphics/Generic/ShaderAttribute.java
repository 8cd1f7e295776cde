/*
 * Caches the uniform location for one name. It calls glGetUniformLocation again only when the
 * shader's program id differs from the last one seen, and the initial -99 forces the first lookup.
 * get returns -1 until a present check has run. For a missing uniform, present returns false and
 * presentMandatory throws.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;

public class ShaderAttribute {
    private int loc = -1;
    private int lastProgram = -99;
    private String name;

    public ShaderAttribute(String name){
        this.name = name;
    }

    public int get(){
        return loc;
    }

    private void update(Shader shader){
        if(lastProgram != shader.getProgram()){
            lastProgram = shader.getProgram();

            loc = GL.glGetUniformLocation(shader.getProgram(), name);
        }
    }

    public boolean present(Shader shader){
        update(shader);

        return loc >= 0;
    }

    public boolean presentMandatory(Shader shader){
        update(shader);

        if(loc < 0){
            throw new RuntimeException("The attribute "+name+" is not present here!");
        }

        return true;
    }
}
