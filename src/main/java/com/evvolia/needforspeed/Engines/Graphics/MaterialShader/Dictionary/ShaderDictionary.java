/*
 * Resolves a material's shader name to one of six fixed templates. The templates are built
 * together on first access under the instance lock, and every later lookup shares them. find wants
 * the exact full name, tryConvert also accepts the family half or the variant half, and getDefault
 * returns the first entry. Lookups scan the list in order, so when two templates share a family or
 * variant name the earlier one wins.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary;

import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid.InfinityGrid;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBR;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin.SelfIlumin;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.Transparent;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * The named material shader templates a material can choose by its shader name. The default
 * templates are built on first use, since building reads the shader assets.
 */
public class ShaderDictionary {
    /**
     * Null until templates() first runs; after that the same list is returned every time.
     */
    private List<ShaderConstructor> templates = null;

    /**
     * Synchronized so two threads making the first call together build the templates only once.
     */
    private synchronized List<ShaderConstructor> templates() {
        if (templates == null) {
            List<ShaderConstructor> list = new ArrayList<>();
            // The first one is the default, the shader a new material starts with.
            list.add(PBR.standardBuild());
            list.add(SelfIlumin.simpleBuild());
            list.add(SelfIlumin.DIFBuild());
            list.add(Transparent.standardBuild());
            list.add(Transparent.selfIluminBuild());
            list.add(InfinityGrid.build());
            templates = list;
        }
        return templates;
    }

    /**
     * Matches the full name ("PBR/Standard") ignoring case.
     */
    public ShaderConstructor find(String name) throws ShaderNotFoundException {
        List<ShaderConstructor> list = templates();
        if (name != null) {
            for (int i = 0; i < list.size(); i++) {
                // Only the request is trimmed, so " pbr/standard " still finds "PBR/Standard".
                if (list.get(i).getName().equalsIgnoreCase(name.trim())) return list.get(i);
            }
        }
        throw new ShaderNotFoundException("Shader not found: " + name);
    }

    /**
     * Maps a name that is not a full template name: a bare family ("PBR") gives the family's first
     * template, a bare variant ("Simple") the first template of that variant; a "\" separator
     * counts as "/".
     */
    public ShaderConstructor tryConvert(String name) throws ShaderNotFoundException {
        if (name != null) {
            String key = name.trim().replace('\\', '/');
            List<ShaderConstructor> list = templates();
            for (int i = 0; i < list.size(); i++) {
                String templateName = list.get(i).getName();
                int slash = templateName.indexOf('/');
                // Each template gets three tests in list order: the whole name, the part before
                // the first '/', then the part after it. Example: "Standard" against
                // "PBR/Standard" fails the first two tests and matches on the third.
                if (templateName.equalsIgnoreCase(key) || templateName.substring(0, slash).equalsIgnoreCase(key)
                        || templateName.substring(slash + 1).equalsIgnoreCase(key)) {
                    return list.get(i);
                }
            }
        }
        throw new ShaderNotFoundException("Shader can't be converted: " + name);
    }

    /**
     * The list always holds six entries, so index 0 exists.
     */
    public ShaderConstructor getDefault() {
        return templates().get(0);
    }
}
