/*
 * Base type for camera post-processing filters, which also rebuilds a concrete filter from saved
 * JSON. The `serialisedType` string written with each filter is the key that `deserialize` uses to
 * choose the subclass that Gson fills. A camera calls `preDraw` and `posDraw` with its
 * framebuffer, and both store that camera on the filter. `toJAVARuntime` later wraps the filter
 * and the stored camera in a single cached `CameraFilter`.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera;

import JAVARuntime.CameraFilter;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.CBS;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Contrast;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Custom;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Flora;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Forest;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Happy;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.NightForest;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.RadialFlare;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Rose;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Saturation;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Suspicious;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Vignette;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.VignetteAverse;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Violeta;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Serializable {
    /**
     * Exposed type key that `deserialize` matches against. The subclasses shown pass their own
     * name into the constructor, so the saved JSON names the class to rebuild.
     */
    @Expose
    public String serialisedType = "";
    /**
     * Not exposed, so it is absent from saved JSON. It holds whichever camera was passed to the
     * most recent `preDraw` or `posDraw` call.
     */
    public Camera camera;
    public @Expose InspectorEditor editor = new InspectorEditor();
    /**
     * Lazily built wrapper returned by `toJAVARuntime`. Subclasses shown declare their own `run`
     * field of a more specific wrapper type.
     */
    CameraFilter run;

    /**
     * Every filter needs a type key at construction. The shown subclasses supply it from their
     * no-argument constructors.
     */
    public Filter (String serialisedType){
        this.serialisedType = serialisedType;
    }

    /**
     * @param frameBuffer Camera FrameBuffer
     * @param camera Filter camera
     * */
    public void preDraw(FrameBuffer frameBuffer, Camera camera){this.camera = camera;}
    /**
     * @param frameBuffer Camera FrameBuffer
     * @param camera Filter camera
     * */
    public void posDraw(FrameBuffer frameBuffer, Camera camera){this.camera = camera;}
    /**
     * No-op hook; Bloom overrides it to release its framebuffer and shader program.
     */
    public void onDestroy(){}
    /**
     * Fallback title; the subclasses shown return their serialized name instead.
     */
    public String getTittle() {return "Untitled";}
    public void setSerialisedType(String serialisedType) {this.serialisedType = serialisedType;}
    /**
     * No-op hook that subclasses may override.
     */
    public void preSerialize(){}

    /**
     * Rebuilds a filter from JSON. It reads the "serialisedType" key, then lets Gson map the whole
     * string onto the matching subclass. It returns null for an unknown type, malformed JSON or a
     * missing key.
     */
    public static Filter deserialize(String serialisedFilter){
        // Gson instance from the exporter, used for every branch below.
        Gson gson = ClassExporter.getBuilder();

        JSONObject jsonFilter;
        try {
            // Throws JSONException on malformed input. The catch below turns that into a null
            // result.
            jsonFilter = new JSONObject(serialisedFilter);

            // Chequea que tipo de filtro es y crealo segun el tipo.
            String filterType = jsonFilter.getString("serialisedType");
            // Matching is whole-string and case-insensitive. For example, "vignette" selects
            // Vignette, but "VignetteAverse" only matches its own branch because
            // `equalsIgnoreCase` compares the full text.
            if("JavaFilter".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, JavaFilter.class);
            }
            else if("Flora".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Flora.class);
            }
            else if("Forest".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Forest.class);
            }
            else if("Happy".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Happy.class);
            }
            else if("NightForest".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, NightForest.class);
            }
            else if("Pikmin".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Pikmin.class);
            }
            else if("Rose".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Rose.class);
            }
            else if("Suspicious".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Suspicious.class);
            }
            else if("Vignette".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Vignette.class);
            }
            else if("VignetteAverse".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, VignetteAverse.class);
            }
            else if("Violeta".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Violeta.class);
            }
            else if("Custom".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Custom.class);
            }
            else if(CBS.SERIALIZED_NAME.equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, CBS.class);
            }
            else if("Saturation".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Saturation.class);
            }
            else if("Contrast".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Contrast.class);
            }
            else if(Brightness.SERIALIZED_NAME.equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Brightness.class);
            }
            else if("GaussianBlur".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, GaussianBlur.class);
            }
            else if(Bloom.SERIALIZED_NAME.equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, Bloom.class);
            }
            else if("ChromaticAberration".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, ChromaticAberration.class);
            }
            else if(AdvancedVignette.SERIALIZED_NAME.equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, AdvancedVignette.class);
            }
            else if("RadialFlare".equalsIgnoreCase(filterType)){
                return gson.fromJson(serialisedFilter, RadialFlare.class);
            }
            else{System.out.println("Unknown filter type " + filterType); return null;}

        } catch (JSONException e) {
            // Only the stack trace is printed; the caller gets null from the line below.
            e.printStackTrace();
        }

        // Reached only after a JSON parse failure, since every branch of the chain returns.
        return null;
    }

    /**
     * Returns the same wrapper on every call. The camera inside it is the one stored when it was
     * first built, which is null if no draw call had run yet.
     */
    public CameraFilter toJAVARuntime(){
        if(run == null){
           // Assigns and returns in one step, so the second and later calls take the else branch.
           return run = new CameraFilter(this, camera);
        }else return run;
    }

}
