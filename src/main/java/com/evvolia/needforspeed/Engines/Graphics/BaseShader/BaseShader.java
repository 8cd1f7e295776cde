/*
 * Holds one shader's vertex and fragment source text under an optional name. Both constructors
 * store the fields first and then throw RuntimeException if either source is null, so every new
 * instance starts with non-null sources; the setters and the public name field can change that
 * afterwards.
 */
package com.evvolia.needforspeed.Engines.Graphics.BaseShader;

public class BaseShader {
    private String vertexCode;
    private String fragmentCode;

    /**
     * Left null by the two-argument constructor.
     */
    public String name;

    public BaseShader(String vertexCode, String fragmentCode) {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;

        if (vertexCode == null){
            throw new RuntimeException();
        }
        if (fragmentCode == null){
            throw new RuntimeException();
        }
    }

    public BaseShader(String name, String vertexCode, String fragmentCode) {
        this.name = name;
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;

        if (vertexCode == null){
            throw new RuntimeException();
        }
        if (fragmentCode == null){
            throw new RuntimeException();
        }
    }

    public String getName() {
        return name;
    }

    public String getFragmentCode() {
        return fragmentCode;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    /**
     * Unlike the constructors, the setters do not reject null.
     */
    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public void setFragmentCode(String fragmentCode) {
        this.fragmentCode = fragmentCode;
    }


    /**
     * Goes through the three-argument constructor, so a source set to null through a setter makes
     * clone throw.
     */
    @Override
    public BaseShader clone(){
        return new BaseShader(this.name, this.vertexCode, this.fragmentCode);
    }
}
