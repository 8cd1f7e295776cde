package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The default material shader templates and the sky templates, built from the shader assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderDictionaryTest {

    private static final String[] NAMES = {"PBR/Standard", "SelfIlumin/Simple", "SelfIlumin/DIF", "Transparent/Standard", "Transparent/SelfIlumin", "InfinityGrid/Simple"};

    /**
     * The markers ShaderConstructor replaces: [INSERT_...], [MAX_...] and the precisions.
     */
    private static boolean hasMarker(String code) {
        return code.matches("(?s).*\\[(INSERT_|MAX_|highp|mediump|lowp).*");
    }

    @Test
    public void templatesAreFoundByNameAndBuildCompleteSources() throws Exception {
        Host.start(null);
        ShaderDictionary dictionary = GraphicsEngine.Utils.shaderTemplates;
        for (String name : NAMES) {
            ShaderConstructor template = dictionary.find(name.toUpperCase());
            assertEquals(name, template.getName());
            DeferredMaterialShader shader = template.compile();
            // Every snippet and limit was put in place: no marker is left in the sources.
            assertFalse(name, hasMarker(shader.forwardPass.toString()));
        }
        assertEquals("PBR/Standard", dictionary.getDefault().getName());
        assertTrue(dictionary.find("SelfIlumin/DIF").compileShaderBinder().isDrawInFront());
        assertFalse(dictionary.find("SelfIlumin/Simple").compileShaderBinder().isDrawInFront());
        assertFalse(hasMarker(GraphicsEngine.Utils.posTemplates.simpleSkybox.compileRenderPass().toString()));
        assertFalse(hasMarker(GraphicsEngine.Utils.posTemplates.atmosSkybox.compileRenderPass().toString()));
    }

    @Test
    public void namesThatAreNoTemplateAreConvertedOrFallBackToTheDefault() throws Exception {
        Host.start(null);
        ShaderDictionary dictionary = GraphicsEngine.Utils.shaderTemplates;
        assertEquals("InfinityGrid/Simple", dictionary.tryConvert("InfinityGrid").getName());
        assertEquals("Transparent/SelfIlumin", dictionary.tryConvert("Transparent\\SelfIlumin").getName());
        try {
            dictionary.find("PBR");
            fail("a family name is no template name");
        } catch (ShaderNotFoundException expected) {
        }

        Material material = new Material();
        material.setShaderName("transparent");
        assertEquals("Transparent/Standard", material.getShaderName());
        material.setShaderName("No/Such shader");
        assertEquals("PBR/Standard", material.getShaderName());
        assertNotNull(material.deferredMaterialShader);
    }
}
