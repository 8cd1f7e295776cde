/*
 * Resolves, for one linked program, the location of every uniform and vertex attribute named by
 * its int fields, each fixed at construction; GL gives -1 for a name the program does not actively
 * use. getLoc sends a_ names to glGetAttribLocation and u_ names to glGetUniformLocation.
 * Tone-map, material and per-light entries are ShaderAttribute and ShaderAttributeArray objects
 * that resolve lazily against whichever shader queries them. RenderPass builds one instance per
 * successful compile, so the int locations belong to the program from that compile.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.lang.reflect.Field;

public class ShaderAttributes {
    /**
     * Every int location is final; GL treats a glUniform call with location -1 as a no-op, so
     * setting a uniform the program lacks does nothing.
     */
    public final int u_PMatrix; //Projection Matrix
    public final int u_IPMatrix; //Inverse Projection Matrix
    public final int u_VMatrix; //View Matrix
    public final int u_IVMatrix; //Inverse view Matrix
    public final int u_MMatrix; //Model Matrix (object Matrix)

    public final int u_exposure;
    public final int u_gamma;

    public final int u_fogColor;
    public final int u_fogLengths;

    public final int u_cameraPosition;
    public final int u_ambientColor;

    public final int u_lightBuffer;

    //toneMapAttribute
    public final ShaderAttribute slope = new ShaderAttribute("Slope");
    /**
     * These tone-map names lack the u_ prefix, so getLoc would reject them; ShaderAttribute looks
     * them up with glGetUniformLocation itself, once per program id.
     */
    public final ShaderAttribute toe = new ShaderAttribute("Toe");
    public final ShaderAttribute shoulder = new ShaderAttribute("Shoulder");
    public final ShaderAttribute blackClip = new ShaderAttribute("BlackClip");
    public final ShaderAttribute whiteClip = new ShaderAttribute("WhiteClip");

    public final int u_screenOptions;
    public final int u_baseNormalsLight;

    /**
     * The a_ fields are vertex input locations from glGetAttribLocation, used with vertex
     * attribute calls rather than glUniform; -1 means the program has no such input.
     */
    public final int a_vertice;
    public final int a_normal;
    public final int a_uv;
    public final int a_tangent;
    public final int a_bitangent;
    public final int a_color;
    public final int u_enableAnim;

    //Basic Lights
    public final int u_lights;
    /**
     * Each int in this group is the location of a whole uniform; for a GLSL array, the bare name
     * resolves to its first element.
     */
    public final int u_lightDirection;
    public final int u_lightType;
    public final int u_lightColors;
    public final int u_lightDiameter;
    public final int u_lightIntensity;

    //Shadow Maps
    public final int u_shadowMap;
    public final int u_lightShadowConfig;
    /**
     * This field is assigned later in the constructor than the other shadow entries; order does
     * not matter as long as each final is set once.
     */
    public final int u_nearAndFar;

    /**
     * Several of these arrays share a name with an int field (u_lightDirection,
     * u_lightShadowConfig, u_lightSpaceMatrix, u_shadowMap). The int holds the bare-name location,
     * while the array object resolves name[i] per index and per program through present.
     */
    public final ShaderAttributeArray lightPos = new ShaderAttributeArray("u_lightPosition");
    public final ShaderAttributeArray lightShadowConfig = new ShaderAttributeArray("u_lightShadowConfig");
    public final ShaderAttributeArray lightShadowDistances = new ShaderAttributeArray("u_lightShadowDistances");
    public final ShaderAttributeArray lightShadowStrength = new ShaderAttributeArray("u_lightShadowStrength");
    public final ShaderAttributeArray lightSpace = new ShaderAttributeArray("u_lightSpace");
    public final ShaderAttributeArray lightSpaceMatrix = new ShaderAttributeArray("u_lightSpaceMatrix");
    public final ShaderAttributeArray shadowMap = new ShaderAttributeArray("u_shadowMap");
    public final ShaderAttributeArray lightColor = new ShaderAttributeArray("u_lightColor");
    public final ShaderAttributeArray lightRadius = new ShaderAttributeArray("u_lightRadius");
    public final ShaderAttributeArray lightDirection = new ShaderAttributeArray("u_lightDirection");
    public final ShaderAttributeArray lightSettings = new ShaderAttributeArray("u_lightSettings");

    //OO light Shader attributes
    public final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    /**
     * These material names have no prefix and are resolved lazily like the tone-map entries;
     * getLoc is never called for them.
     */
    public final ShaderAttribute normalAttribute = new ShaderAttribute("normalMap");
    public final ShaderAttribute roughnessAttribute = new ShaderAttribute("roughnessMap");
    public final ShaderAttribute metallicAttribute = new ShaderAttribute("metallicMap");
    public final ShaderAttribute emissiveAttribute = new ShaderAttribute("emissiveMap");
    public final ShaderAttribute aoAttribute = new ShaderAttribute("aoMap");
    public final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    public final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");


    //OO light Shader Uniforms
    public final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");
    /**
     * These u_ names could go through getLoc, but as ShaderAttribute objects each is resolved only
     * when a present check first runs against a shader.
     */
    public final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    public final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");
    public final ShaderAttribute normalTillingAttribute = new ShaderAttribute("u_normalTilling");
    public final ShaderAttribute normalOffsetAttribute = new ShaderAttribute("u_normalOffset");
    public final ShaderAttribute roughnessTillingAttribute = new ShaderAttribute("u_roughnessTilling");
    public final ShaderAttribute roughnessOffsetAttribute = new ShaderAttribute("u_roughnessOffset");
    public final ShaderAttribute metallicTillingAttribute = new ShaderAttribute("u_metallicTilling");
    public final ShaderAttribute metallicOffsetAttribute = new ShaderAttribute("u_metallicOffset");
    public final ShaderAttribute aoTillingAttribute = new ShaderAttribute("u_aoTilling");
    public final ShaderAttribute aoOffsetAttribute = new ShaderAttribute("u_aoOffset");
    public final ShaderAttribute emissiveTillingAttribute = new ShaderAttribute("u_emissiveTilling");
    public final ShaderAttribute emissiveOffsetAttribute = new ShaderAttribute("u_emissiveOffset");
    public final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    public final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");
    public final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");
    public final ShaderAttribute uvSizeAttribute = new ShaderAttribute("u_uvSize");



    public final int u_pixelLights;

    //Vertex Binder Settings
    public final int u_vertexBindMatrix;
    /**
     * These two are vertex inputs from glGetAttribLocation, unlike u_vertexBindMatrix above.
     */
    public final int a_jointWeights;
    public final int a_jointIds;

    public final int u_In0;
    public final int u_In1;
    public final int u_In2;
    public final int u_In3;

    public final int u_depthIn;
    public final int u_textureIn;
    public final int u_lightsCount;

    public final int u_roughnessIntensity;

    public final int u_isLightOutput;
    public final int u_isDepthOutput;
    public final int u_lightSpaceMatrix;

    public final int u_boneTexture;
    public final int u_boneTextureCount;

    /**
     * mProgram must be a linked program id; RenderPass passes shader.getProgram() right after
     * create succeeds. Every int field is final and must be assigned exactly once here, so a new
     * location field needs a matching getLoc call or the class will not compile.
     */
    public ShaderAttributes(int mProgram){
        /** Base Matrix Attributes **/
        u_PMatrix = getLoc(mProgram, "u_PMatrix"); //Projection Matrix
        u_IPMatrix = getLoc(mProgram, "u_IPMatrix"); //Inverse Projection Matrix
        u_VMatrix = getLoc(mProgram, "u_VMatrix"); //View Matrix
        u_IVMatrix = getLoc(mProgram, "u_IVMatrix"); //Inverse view Matrix
        u_MMatrix = getLoc(mProgram, "u_MMatrix"); //Model Matrix (object Matrix)
        u_exposure = getLoc(mProgram, "u_exposure");
        u_gamma = getLoc(mProgram, "u_gamma");

        u_fogColor = getLoc(mProgram, "u_fogColor");
        u_fogLengths = getLoc(mProgram, "u_fogLengths");

        u_cameraPosition = getLoc(mProgram, "u_cameraPosition");
        u_ambientColor = getLoc(mProgram, "u_ambientColor");

        u_lightBuffer = getLoc(mProgram, "u_lightBuffer");
        u_screenOptions = getLoc(mProgram, "u_screenOptions");

        u_baseNormalsLight = getLoc(mProgram, "u_baseNormalsLight");

        /** VERTEX ATTRIBUTE LOCATIONS **/
        a_vertice = getLoc(mProgram, "a_vertice");
        a_normal = getLoc(mProgram, "a_normal");
        a_uv = getLoc(mProgram, "a_uv");
        a_tangent = getLoc(mProgram, "a_tangent");
        a_bitangent = getLoc(mProgram, "a_bitangent");
        a_color = getLoc(mProgram, "a_color");

        u_enableAnim = getLoc(mProgram, "u_enableAnim");

        /** Dealing with light attributes **/
        u_lights = getLoc(mProgram, "u_lights");

        u_lightDirection = getLoc(mProgram, "u_lightDirection");
        u_lightType = getLoc(mProgram, "u_lightType");
        u_lightColors = getLoc(mProgram, "u_lightColors");
        u_lightDiameter = getLoc(mProgram, "u_lightDiameter");
        u_lightIntensity = getLoc(mProgram, "u_lightIntensity");

        u_shadowMap = getLoc(mProgram, "u_shadowMap");
        u_lightShadowConfig = getLoc(mProgram, "u_lightShadowConfig");

        u_pixelLights = getLoc(mProgram, "u_pixelLights");

        u_vertexBindMatrix = getLoc(mProgram, "u_vertexBindMatrix");

        //Vertex Binder Settings
        a_jointWeights = getLoc(mProgram, "a_jointWeights");
        a_jointIds = getLoc(mProgram, "a_jointIds");

        u_In0 = getLoc(mProgram, "u_In0");
        u_In1 = getLoc(mProgram, "u_In1");
        u_In2 = getLoc(mProgram, "u_In2");
        u_In3 = getLoc(mProgram, "u_In3");

        u_depthIn = getLoc(mProgram, "u_depthIn");
        u_textureIn = getLoc(mProgram, "u_textureIn");
        u_lightsCount = getLoc(mProgram, "u_lightsCount");

        u_roughnessIntensity = getLoc(mProgram, "u_roughnessIntensity");

        u_isLightOutput = getLoc(mProgram, "u_isLightOutput");
        u_nearAndFar = getLoc(mProgram, "u_nearAndFar");
        u_isDepthOutput = getLoc(mProgram, "u_isDepthOutput");

        u_lightSpaceMatrix = getLoc(mProgram, "u_lightSpaceMatrix");

        u_boneTexture = getLoc(mProgram, "u_boneTexture");
        u_boneTextureCount = getLoc(mProgram, "u_boneTextureCount");
    }

    /**
     * Chooses the GL query by prefix: "a_uv" goes to glGetAttribLocation and "u_gamma" to
     * glGetUniformLocation. A name like "Slope" throws RuntimeException, which aborts the
     * constructor. The method is public, so a subclass adding fields in its own constructor can
     * reuse it.
     */
    public int getLoc(int mProgram, String name){
        if(name.startsWith("a_")){
            return GL.glGetAttribLocation(mProgram, name);
        }else if(name.startsWith("u_")){
            return GL.glGetUniformLocation(mProgram, name);
        }else{
            throw new RuntimeException("Illegal name exception, must start's with a_ or u_");
        }
    }

    /**
     * Prints each int location for debugging. It reflects over ShaderAttributes itself, so fields
     * declared only in a subclass are not listed, and the order follows getDeclaredFields, which
     * Java does not fix.
     */
    public void dump(){
        System.out.println(ShaderAttributes.class.getSimpleName()+" Fields");
        for(Field field: ShaderAttributes.class.getDeclaredFields()){
            //only the int locations are printed
            if(field.getType() != int.class){
                continue;
            }
            try {
                // getInt reads this instance's value; any IllegalAccessException is printed and
                // that field skipped.
                int value = field.getInt(this);
                System.out.println(field.getName()+": "+value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
