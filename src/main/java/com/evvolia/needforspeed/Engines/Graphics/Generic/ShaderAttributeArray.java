/*
 * Resolves uniform locations for elements of a GLSL array: entry i is a ShaderAttribute for
 * name[i], and noArray covers the bare name. A shader with a different program id empties the
 * list, and present rebuilds its entries lazily for that program.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;

import java.util.ArrayList;
import java.util.List;

public class ShaderAttributeArray {
    private final String name;
    private final List<ShaderAttribute> attributeList = new ArrayList<>();
    private final ShaderAttribute noArray;
    private int lastProgram = -99;

    public ShaderAttributeArray(String name){
        this.name = name;
        this.noArray = new ShaderAttribute(name);
    }

    /**
     * After present(shader, 3) on an empty list, get(3) holds a real location but get(1) returns
     * -1, because padding entries are never queried; an index past the list's end throws.
     */
    public int get(int idx){
        return attributeList.get(idx).get();
    }

    public int getNoArray(){
        return noArray.get();
    }

    /**
     * noArray is not cleared here; it tracks program changes by itself.
     */
    private void update(Shader shader){
        if(lastProgram != shader.getProgram()){
            lastProgram = shader.getProgram();

            attributeList.clear();
        }
    }

    /**
     * Indices may be asked in any order: the list is padded so entry i always holds "name[i]".
     */
    public boolean present(Shader shader, int idx){
        update(shader);

        if(attributeList.size() <= idx) {
            while(attributeList.size() < idx) attributeList.add(new ShaderAttribute(name+"["+attributeList.size()+"]"));
            ShaderAttribute shaderAttribute = new ShaderAttribute(name+"["+idx+"]");
            attributeList.add(shaderAttribute);

            return shaderAttribute.present(shader);
        }else{
            return attributeList.get(idx).present(shader);
        }
    }

    public boolean presentNoArray(Shader shader){
        return noArray.present(shader);
    }
}
