/*
 * Loads the engine's built-in shader programs from app assets into a list and looks them up by
 * name. onSurfaceCreated must run before getShaderV2: it empties the list and refills it by
 * calling lt for each vertex and fragment file. lt reads the asset, fills precision and
 * joint-count placeholders from settings and splices optional import code ahead of main.
 */
package com.evvolia.needforspeed.Engines.Graphics.BaseShader;

import android.content.res.AssetManager;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BaseShaderManager {
    private final List<BaseShader> baseShaders = new ArrayList<>();

    /**
     * Clearing first keeps a repeated call from duplicating entries; engine runs before FSQPos so
     * FullScreenQuad lands at index 0, the fallback used by getShaderV2.
     */
    public void onSurfaceCreated(){
        baseShaders.clear();

        this.engine();
        this.FSQPos();
    }

    private void engine(){
        baseShaders.add(new BaseShader("FullScreenQuad/FullScreenQuad", this.lt("FullScreenQuad/FullScreenQuad.vshader"), this.lt("FullScreenQuad/FullScreenQuad.fshader")));
        baseShaders.add(new BaseShader("Engine/GUI/guiquad", this.lt("GUI/guiquad.vshader"), this.lt("GUI/guiquad.fshader")));
    }

    private void FSQPos(){
        baseShaders.add(new BaseShader("FSQPos/contrast", this.lt("FSQPos/contrast.vshader"), this.lt("FSQPos/contrast.fshader")));
        baseShaders.add(new BaseShader("FSQPos/blur", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/blur.fshader")));
        baseShaders.add(new BaseShader("FSQPos/bloom", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/bloom.fshader")));
        baseShaders.add(new BaseShader("FSQPos/chromaticAberration", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/chromaticAberration.fshader")));
        baseShaders.add(new BaseShader("FSQPos/radialFlare", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/radialFlare.fshader")));
        baseShaders.add(new BaseShader("FSQPos/vignette", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/vignette.fshader")));
        baseShaders.add(new BaseShader("FSQPos/colorMatrix", this.lt("FSQPos/defaultVertex.vshader"), this.lt("FSQPos/colorMatrix.fshader")));
        baseShaders.add(new BaseShader("FSQPos/nmgen", this.lt("FSQPos/nmgen.vshader"), this.lt("FSQPos/nmgen.fshader")));

        baseShaders.add(new BaseShader("FSQPos/brightness", this.lt("FSQPos/brightness.vshader"), this.lt("FSQPos/brightness.fshader")));
        baseShaders.add(new BaseShader("FSQPos/saturation", this.lt("FSQPos/saturation.vshader"), this.lt("FSQPos/saturation.fshader")));
        baseShaders.add(new BaseShader("FSQPos/cbs", this.lt("FSQPos/cbs.vshader"), this.lt("FSQPos/cbs.fshader")));
    }

    /**
     * Searches in insertion order, so the first entry with an equal name wins; an unknown name
     * returns the first entry instead of null, and an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public BaseShader getShaderV2(String name){
        for (final BaseShader baseShader : baseShaders){
            if (baseShader.name.equals(name)){
                return baseShader;
            }
        }

        return baseShaders.get(0);
    }

    public String lt(String name){
        return lt(name, "");
    }

    public String lt(String name, String importCode){
        AssetManager assetManager = Main.getAssets();

        StringBuilder txt   = new StringBuilder();
        String line;

        try{
            // Paths are relative to Engine/Graphics/Shaders/Engine/ in the app assets; a missing
            // file raises IOException and falls to the catch.
            BufferedReader br   = new BufferedReader(new InputStreamReader(assetManager.open("Engine/Graphics/Shaders/Engine/" + name)));
            while ( (line = br.readLine()) != null){
                txt.append(line);

                // .cshader sources are joined with '|' instead of line breaks
                if(name.contains(".cshader")){
                    txt.append('|');
                }else{
                    txt.append('\n');
                }
            }

            br.close();

            String text = txt.toString();
            text = text.replace("[HIGH_PRECISION]", Core.settingsController.engine.HIGH_PRECISION);
            text = text.replace("[MEDIUM_PRECISION]", Core.settingsController.engine.MEDIUM_PRECISION);
            text = text.replace("[LOW_PRECISION]", Core.settingsController.engine.LOW_PRECISION);

            // Only the exact text "const int MAX_JOINTS = 40" is rewritten to the platform joint
            // limit; other spacing or values stay unchanged.
            text = text.replace("const int MAX_JOINTS = 40", "const int MAX_JOINTS = " + GPUPlatform.getMaxJointQuantity());

            // Each "void main()" gets an [APPENDS] line before it, which the next line swaps for
            // importCode; e.g. "...\nvoid main(){" with importCode "uniform float t;" becomes
            // "...\n\nuniform float t;\n\nvoid main(){". A source with neither "void main()" nor
            // [APPENDS] receives no import code.
            text = text.replace("void main()", "\n[APPENDS]\n\nvoid main()");
            text = text.replace("[APPENDS]", importCode);
            return text;
        }catch (IOException e){
            return "";
        }

    }
}
