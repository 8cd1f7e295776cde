/*
 * Collects a shader's requirements as public boolean flags plus one optional ChangeBlend
 * reference, and does nothing beyond storing them. Four positional constructors set overlapping
 * subsets of the fields. Chained setters each assign one field and return the same object. clone
 * rebuilds a copy through the seventeen-parameter constructor. The fields are public, so callers
 * can also write them directly without any setter running, and since nothing is validated, any
 * combination of flags is stored as given.
 */
package com.evvolia.needforspeed.Engines.Graphics.BaseShader;

/**
 * Flags describing what a shader needs. It can be filled by the positional constructors or by the
 * setters, which return this so calls chain, e.g. new
 * ShaderRequests().setVertexPositions(true).setModelMatrix(true).
 */
public class ShaderRequests {
    //layout samples
    public boolean ambientColor;
    /**
     * Any flag not assigned by the chosen constructor or a setter keeps Java's default of false.
     */
    public boolean vertexPositions;
    public boolean vertexIndices;
    public boolean vertexNormals;
    public boolean vertexTexCoords;

    //more presets
    public boolean projectionMatrix;
    public boolean viewMatrix;
    public boolean inverseViewMatrix;
    public boolean modelMatrix;

    /**
     * pixelLightning and verticeLightning are written only by the seventeen-parameter constructor,
     * their setters or direct field access; every other constructor leaves them false.
     */
    public boolean pixelLightning;
    public boolean verticeLightning;
    public boolean orderByZ;
    public boolean drawInFront;
    public boolean enableSkeleton;
    public boolean fog;
    public boolean lightBuffer;

    /**
     * Stored by reference with no null check; it stays null unless one of the two constructors
     * that take a ChangeBlend, or setChangeBlend, supplies one.
     */
    public ChangeBlend changeBlend;

    /**
     * All flags false, changeBlend null.
     */
    public ShaderRequests(){

    }

    /**
     * Only the listed fields are set. pixelLightning, verticeLightning and lightBuffer stay false,
     * changeBlend stays null and fog is forced to false.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean lightDirection, boolean lightColor, boolean lightDiameter, boolean lightIntensity, boolean lightShadowMap, boolean orderByZ, boolean drawInFront, boolean enableSkeleton){
        // The five vertex flags and four matrix flags are assigned in the same order in every
        // constructor, matching the parameter order one to one.
        this.ambientColor       = ambientColor;
        this.vertexPositions    = vertexPositions;
        this.vertexIndices      = vertexIndices;
        this.vertexNormals      = vertexNormals;
        this.vertexTexCoords    = vertexTexCoords;

        this.projectionMatrix   = projectionMatrix;
        this.viewMatrix         = viewMatrix;
        this.inverseViewMatrix  = inverseViewMatrix;
        this.modelMatrix        = modelMatrix;

        this.orderByZ           = orderByZ;
        this.drawInFront        = drawInFront;
        this.enableSkeleton     = enableSkeleton;
        // Writing false explicitly matches the default but makes clear this overload can never
        // enable fog; calling setFog(true) afterwards is the way to turn it on.
        this.fog                = false;
    }

    /**
     * Same as the previous constructor except fog comes from the argument. pixelLightning,
     * verticeLightning and lightBuffer stay false.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean lightDirection, boolean lightColor, boolean lightDiameter, boolean lightIntensity, boolean lightShadowMap, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog){
        this.ambientColor       = ambientColor;
        this.vertexPositions    = vertexPositions;
        this.vertexIndices      = vertexIndices;
        this.vertexNormals      = vertexNormals;
        this.vertexTexCoords    = vertexTexCoords;

        this.projectionMatrix   = projectionMatrix;
        this.viewMatrix         = viewMatrix;
        this.inverseViewMatrix  = inverseViewMatrix;
        this.modelMatrix        = modelMatrix;

        this.orderByZ           = orderByZ;
        this.drawInFront        = drawInFront;
        this.enableSkeleton     = enableSkeleton;
        // Here fog follows the nineteenth argument, so passing true for it is the only effective
        // difference from the eighteen-argument call.
        this.fog                = fog;
    }

    /**
     * The only constructor that sets every field, and the one clone() uses. It takes fifteen
     * booleans, then changeBlend, then lightBuffer. Because the flags are all boolean, reordering
     * parameters compiles and silently swaps meanings.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices,
                          boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix,
                          boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix,
                          boolean pixelLightning, boolean verticeLightning, boolean orderByZ, boolean drawInFront,
                          boolean enableSkeleton, boolean fog,
                          ChangeBlend changeBlend, boolean lightBuffer){
        this.ambientColor       = ambientColor;
        this.vertexPositions    = vertexPositions;
        this.vertexIndices      = vertexIndices;
        this.vertexNormals      = vertexNormals;
        this.vertexTexCoords    = vertexTexCoords;

        this.projectionMatrix   = projectionMatrix;
        this.viewMatrix         = viewMatrix;
        this.inverseViewMatrix  = inverseViewMatrix;
        this.modelMatrix        = modelMatrix;

        // Of the four constructors, only this one assigns these two flags, which is why clone must
        // call it to keep them.
        this.pixelLightning     = pixelLightning;
        this.verticeLightning   = verticeLightning;
        this.orderByZ           = orderByZ;
        this.drawInFront        = drawInFront;
        this.enableSkeleton     = enableSkeleton;
        this.fog                = fog;
        // The instance is kept, not copied, so later changes inside that ChangeBlend object show
        // up in this request and in every clone made from it.
        this.changeBlend        = changeBlend;
        // lightBuffer comes after changeBlend, the one non-boolean parameter, so it is the last
        // argument in the list.
        this.lightBuffer        = lightBuffer;
    }

    /**
     * Differs from the previous overload by one boolean: fourteen before changeBlend instead of
     * fifteen. A call that drops or adds one flag can still compile against the other overload.
     * pixelLightning and verticeLightning stay false here.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices,
                          boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix,
                          boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix,
                          boolean lightning, boolean orderByZ, boolean drawInFront,
                          boolean enableSkeleton, boolean fog,
                          ChangeBlend changeBlend, boolean lightBuffer){
        this.ambientColor       = ambientColor;
        this.vertexPositions    = vertexPositions;
        this.vertexIndices      = vertexIndices;
        this.vertexNormals      = vertexNormals;
        this.vertexTexCoords    = vertexTexCoords;

        this.projectionMatrix   = projectionMatrix;
        this.viewMatrix         = viewMatrix;
        this.inverseViewMatrix  = inverseViewMatrix;
        this.modelMatrix        = modelMatrix;

        this.orderByZ           = orderByZ;
        this.drawInFront        = drawInFront;
        this.enableSkeleton     = enableSkeleton;
        this.fog                = fog;
        // As in the seventeen-parameter constructor, changeBlend and lightBuffer are stored as
        // given, and a null changeBlend is accepted.
        this.changeBlend        = changeBlend;
        this.lightBuffer        = lightBuffer;
    }

    /**
     * Each setter writes one field and returns the same object, not a copy, so a chain such as
     * setFog(true).setFog(false) ends with fog false because the last call wins. Chaining on a
     * clone leaves the original untouched.
     */
    public ShaderRequests setAmbientColor(boolean ambientColor){
        this.ambientColor = ambientColor;
        return this;
    }

    public ShaderRequests setVertexPositions(boolean vertexPositions){
        this.vertexPositions = vertexPositions;
        return this;
    }

    public ShaderRequests setVertexIndices(boolean vertexIndices){
        this.vertexIndices = vertexIndices;
        return this;
    }

    public ShaderRequests setVertexNormals(boolean vertexNormals){
        this.vertexNormals = vertexNormals;
        return this;
    }

    public ShaderRequests setVertexTexCoords(boolean vertexTexCoords){
        this.vertexTexCoords = vertexTexCoords;
        return this;
    }

    public ShaderRequests setProjectionMatrix(boolean projectionMatrix){
        this.projectionMatrix = projectionMatrix;
        return this;
    }

    public ShaderRequests setViewMatrix(boolean viewMatrix){
        this.viewMatrix = viewMatrix;
        return this;

    }

    public ShaderRequests setInverseViewMatrix(boolean inverseViewMatrix){
        this.inverseViewMatrix = inverseViewMatrix;
        return this;
    }

    public ShaderRequests setModelMatrix(boolean modelMatrix){
        this.modelMatrix = modelMatrix;
        return this;
    }

    /**
     * Apart from the seventeen-parameter constructor, this setter and setVerticeLightning are the
     * only methods that can turn these lighting flags on.
     */
    public ShaderRequests setPixelLightning(boolean pixelLightning){
        this.pixelLightning = pixelLightning;
        return this;
    }

    public ShaderRequests setVerticeLightning(boolean verticeLightning){
        this.verticeLightning = verticeLightning;
        return this;
    }

    public ShaderRequests setOrderByZ(boolean orderByZ){
        this.orderByZ = orderByZ;
        return this;
    }

    public ShaderRequests setDrawInFront(boolean drawInFront){
        this.drawInFront = drawInFront;
        return this;
    }

    /**
     * enableSkeleton is stored on its own; no other flag is changed to match it.
     */
    public ShaderRequests setEnableSkeleton(boolean enableSkeleton){
        this.enableSkeleton = enableSkeleton;
        return this;
    }

    /**
     * Needed after the eighteen-argument constructor, which forces fog to false.
     */
    public ShaderRequests setFog(boolean fog){
        this.fog = fog;
        return this;
    }

    /**
     * null is accepted and means no blend callback.
     */
    public ShaderRequests setChangeBlend(ChangeBlend changeBlend){
        // Holds the reference as passed. Replacing it here does not affect clones made earlier,
        // which keep the old instance.
        this.changeBlend = changeBlend;
        return this;
    }

    /**
     * Only this setter and the two constructors taking a ChangeBlend assign lightBuffer; the other
     * two constructors leave it false.
     */
    public ShaderRequests setLightBuffer(boolean lightBuffer){
        this.lightBuffer = lightBuffer;
        return this;
    }

    /**
     * The copy shares the same changeBlend instance.
     */
    @Override
    public ShaderRequests clone(){
        // Arguments are positional and must follow the 17-parameter constructor's order exactly. A
        // swap of two boolean arguments still compiles.
        return new ShaderRequests(
                this.ambientColor       ,
                this.vertexPositions    ,
                this.vertexIndices      ,
                this.vertexNormals      ,
                this.vertexTexCoords    ,

                this.projectionMatrix   ,
                this.viewMatrix         ,
                this.inverseViewMatrix  ,
                this.modelMatrix        ,

                this.pixelLightning     ,
                this.verticeLightning   ,
                this.orderByZ           ,
                this.drawInFront        ,
                this.enableSkeleton     ,
                this.fog                ,
                this.changeBlend        ,
                this.lightBuffer
        );
    }
}
