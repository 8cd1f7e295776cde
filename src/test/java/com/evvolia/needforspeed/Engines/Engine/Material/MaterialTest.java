/*
 * Drives Material through its main paths: a world's ModelRenderer loading a material file through
 * MaterialManager, serializeToString followed by tryLoad, reading and setting properties by name
 * before and after preRender builds the shader, binder copy(), and lookups in the
 * ShaderDictionary. Until deferredMaterialShader exists, values are saved entries keyed by name
 * and type; once it is built, the shader binder's fields answer, and a wrong name or type raises
 * EntryNotFoundException. The helpers print ColorINT values as r,g,b,a so that a color can be
 * compared as a single string.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

import android.graphics.Bitmap;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.ScratchTexture;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBRBinder;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.TransparentPBRBinder;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.ShaderDictionary;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.ShaderNotFoundException;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Material files: loaded for the renderers that name them, saved and loaded back, their properties by
 * name; the shader templates they choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    private static ColorINT color(int r, int g, int b, int a) {
        ColorINT color = new ColorINT();
        color.set(r, g, b, a);
        return color;
    }

    /**
     * Joins the channels with commas, so color(255, 128, 0, 200) prints as 255,128,0,200.
     */
    private static String text(ColorINT color) {
        return color.r + "," + color.g + "," + color.b + "," + color.a;
    }

    @Test
    public void materialFileNamedByAWorldIsLoadedCompiledLinkedAndBatched() throws Exception {
        // Writes a 5x3 PNG, a cube mesh and a material whose Texture entry names that PNG; the
        // ModelRenderer in the world names the mesh and material files, and three frames let it
        // load them.
        ProjectFiles.write("Textures/mat1.png", ProjectFiles.image(Bitmap.CompressFormat.PNG, 5, 3, 0xff3366cc));
        ProjectFiles.write("Meshes/mat1.obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("Materials/mat1.material", "{'shaderName':'SelfIlumin/Simple','serializedShaderEntries':["
                + "{'name':'diffuse','type':'Color','data':'255,128,0,200'},{'name':'albedo','type':'Texture','data':'Textures/mat1.png'},"
                + "{'name':'alphaCutout','type':'Float','data':'0.3'}]}");
        Game g = Game.view("", "", Game.obj("Mat1", Game.comps(Game.comp("ModelRenderer", "'meshFile':'Meshes/mat1.obj','materialFile':'Materials/mat1.material'"))));
        g.frames(3);
        ModelRenderer renderer = (ModelRenderer) Game.find("Mat1").findComponent(Component.Type.ModelRenderer);

        Material material = renderer.material;
        assertEquals("Materials/mat1.material", material.getFile());
        // tryLoad returns the very instance the renderer holds, so a loaded file is shared rather
        // than loaded twice.
        assertSame(material, MaterialManager.tryLoad("Materials/mat1.material"));
        // The material links back to the renderers that use it; link 0 resolves to this renderer.
        assertSame(renderer, material.linkMRAt(0).get());
        assertEquals("SelfIlumin/Simple", material.deferredMaterialShader.shaderName);
        assertEquals("255,128,0,200", text(material.findColor("diffuse")));
        assertEquals(0.3f, material.findFloat("alphaCutout"), 1e-6);
        // The Texture entry resolves to the loaded 5 px wide image.
        assertEquals(5, material.findTexture("albedo").getWidth());
        // The camera sees the small cube, so the material's batcher merges it into one bake.
        assertEquals(1, material.bakeVertexCount());
        // The single bake holds the cube's 24 vertices.
        assertEquals(24, material.getRenderableBake(0).getVerticesCount());
    }

    @Test
    public void materialSavedAndLoadedBackKeepsItsShaderAndValues() throws Exception {
        Host.start(null);
        // A 2x4 image, so a height of 4 read back later shows that the texture entry survived the
        // round trip.
        ProjectFiles.write("Textures/mat2.png", ProjectFiles.image(Bitmap.CompressFormat.PNG, 2, 4, 0xffffffff));
        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("diffuse", color(10, 20, 30, 40));
        material.setFloat("heightIntensity", 3.5f);
        material.setBoolean("discardEdges", true);
        material.setVector2("albedoTilling", new Vector2(2, 0.5f));
        material.setTexture("albedo", TextureManager.loadTexture("Textures/mat2.png"));
        // serializeToString output is written where tryLoad will read it back as a fresh Material.
        ProjectFiles.write("Materials/mat2.material", material.serializeToString());

        Material back = MaterialManager.tryLoad("Materials/mat2.material");
        assertEquals("SelfIlumin/Simple", back.getShaderName());
        // Until its shader is built the values are read from the saved entries.
        assertNull(back.deferredMaterialShader);
        assertEquals(3.5f, back.findFloat("heightIntensity"), 1e-6);
        // preRender builds the saved shader and hands it the saved entries; every value must come
        // through, including the Vector2's y of 0.5 and the texture's height of 4.
        back.preRender();
        assertEquals("SelfIlumin/Simple", back.deferredMaterialShader.shaderName);
        assertEquals("10,20,30,40", text(back.findColor("diffuse")));
        assertEquals(3.5f, back.findFloat("heightIntensity"), 1e-6);
        assertTrue(back.findBoolean("discardEdges"));
        assertEquals(0.5f, back.findVector2("albedoTilling").y, 1e-6);
        assertEquals(4, back.findTexture("albedo").getHeight());
    }

    @Test
    public void propertiesByNameFollowTheLiveShaderOrTheSavedEntries() {
        Host.start(null);
        Material material = new Material();
        // No shader yet: values are entries under their name and type.
        material.setFloat("alphaCutout", 0.5f);
        assertEquals(0.5f, material.findFloat("alphaCutout"), 1e-6);
        // Reading alphaCutout as a color fails even though a float of that name exists.
        expectMissing(() -> material.findColor("alphaCutout"));
        // setTexture refuses a texture built in code, here a 1x1 ScratchTexture, with
        // IllegalArgumentException.
        try {
            material.setTexture("albedo", new ScratchTexture(1, 1));
            fail("a texture made in code can't be saved");
        } catch (IllegalArgumentException expected) {
        }

        // The built shader takes the entries; its binder's fields answer from then on.
        material.preRender();
        // The float set before preRender has been carried into the binder.
        assertEquals(0.5f, material.findFloat("alphaCutout"), 1e-6);
        // Setting color and then reading diffuse give the same value, so both names reach one
        // binder field.
        material.setColor("color", color(9, 8, 7, 6));
        assertEquals("9,8,7,6", text(material.findColor("diffuse")));
        // Unknown names, and a known name asked with the wrong type (diffuse as a boolean), still
        // raise EntryNotFoundException once the shader is live.
        expectMissing(() -> material.findFloat("noSuchProperty"));
        expectMissing(() -> material.setBoolean("diffuse", true));

        // Another shader keeps the values both shaders have.
        material.setShaderName("Transparent/SelfIlumin");
        assertEquals("9,8,7,6", text(material.findColor("diffuse")));
        assertEquals(0.5f, material.findFloat("alphaCutout"), 1e-6);
        // specularIntensity is not a property of Transparent/SelfIlumin, so reading it fails.
        expectMissing(() -> material.findFloat("specularIntensity"));
    }

    @Test
    public void copiedBindersKeepEveryValue() {
        Host.start(null);
        // One texture object goes to both binders, so assertSame can show that copy() shares the
        // reference rather than duplicating it.
        JAVARuntime.Texture map = TextureManager.whiteTexture.toJAVARuntime();
        PBRBinder pbr = new PBRBinder();
        pbr.alpha = map;
        pbr.specular.setValue(0.3f);
        pbr.receiveLight = false;
        pbr.minimalAlphaIntensity = 0.2f;
        pbr.uvSource = PBRBinder.UV.World;
        pbr.uvSize = 4;
        // copy() must carry every field set above: the texture by reference, the specular value,
        // receiveLight, minimalAlphaIntensity, the UV source and the UV size.
        PBRBinder pbrCopy = (PBRBinder) pbr.copy();
        assertSame(map, pbrCopy.alpha);
        assertEquals(0.3f, pbrCopy.specular.getValue(), 0);
        assertFalse(pbrCopy.receiveLight);
        assertEquals(0.2f, pbrCopy.minimalAlphaIntensity, 0);
        assertEquals(PBRBinder.UV.World, pbrCopy.uvSource);
        assertEquals(4, pbrCopy.uvSize, 0);

        TransparentPBRBinder transparent = new TransparentPBRBinder();
        transparent.alpha = map;
        transparent.transparency = TransparentPBRBinder.Transparency.Additive;
        transparent.specular.setValue(0.1f);
        transparent.receiveLight = false;
        transparent.minimalAlphaIntensity = 0.7f;
        transparent.uvSource = TransparentPBRBinder.UV.World;
        transparent.uvSize = 2;
        transparent.uv.albedoTilling = new JAVARuntime.Vector2(3, 5);
        TransparentPBRBinder copy = (TransparentPBRBinder) transparent.copy();
        assertSame(map, copy.alpha);
        assertEquals(TransparentPBRBinder.Transparency.Additive, copy.transparency);
        assertEquals(0.1f, copy.specular.getValue(), 0);
        assertFalse(copy.receiveLight);
        assertEquals(0.7f, copy.minimalAlphaIntensity, 0);
        assertEquals(TransparentPBRBinder.UV.World, copy.uvSource);
        assertEquals(2, copy.uvSize, 0);
        // The tiling's y of 5 reaches the copy.
        assertEquals(5, copy.uv.albedoTilling.instance.y, 0);
        // The copy's tiling is its own.
        copy.uv.albedoTilling.instance.y = 1;
        assertEquals(5, transparent.uv.albedoTilling.instance.y, 0);
    }

    @Test
    public void shaderTemplatesAreFoundByNameAndBuildCompleteSources() throws Exception {
        Host.start(null);
        ShaderDictionary dictionary = GraphicsEngine.Utils.shaderTemplates;
        for (String name : new String[]{"PBR/Standard", "SelfIlumin/Simple", "SelfIlumin/DIF", "Transparent/Standard", "Transparent/SelfIlumin", "InfinityGrid/Simple"}) {
            // Lookup by the upper-cased name succeeds and getName returns the original casing, so
            // the search ignores case; the compiled forward pass must keep no unreplaced marker.
            ShaderConstructor template = dictionary.find(name.toUpperCase());
            assertEquals(name, template.getName());
            assertFalse(name, hasMarker(template.compile().forwardPass.toString()));
        }
        // The two skybox post templates must also compile a render pass without leftover markers.
        assertFalse(hasMarker(GraphicsEngine.Utils.posTemplates.simpleSkybox.compileRenderPass().toString()));
        assertFalse(hasMarker(GraphicsEngine.Utils.posTemplates.atmosSkybox.compileRenderPass().toString()));
        // Of these two templates, only SelfIlumin/DIF draws in front.
        assertTrue(dictionary.find("SelfIlumin/DIF").compileShaderBinder().isDrawInFront());
        assertFalse(dictionary.find("SelfIlumin/Simple").compileShaderBinder().isDrawInFront());

        // A family name is no template name, but a material naming it gets the family's first one.
        try {
            dictionary.find("Transparent");
            fail();
        } catch (ShaderNotFoundException expected) {
        }
        Material material = new Material();
        // The lower-case family name transparent resolves to that family's first template,
        // Transparent/Standard.
        material.setShaderName("transparent");
        assertEquals("Transparent/Standard", material.getShaderName());
        // An unknown name falls back to the dictionary's default, PBR/Standard, and setShaderName
        // builds the shader at once without any preRender.
        material.setShaderName("No/Such shader");
        assertEquals(dictionary.getDefault().getName(), material.getShaderName());
        assertEquals("PBR/Standard", material.deferredMaterialShader.shaderName);
    }

    /**
     * A marker ShaderConstructor should have replaced: [INSERT_...], [MAX_...] or a precision.
     */
    private static boolean hasMarker(String code) {
        // (?s) lets . cross newlines, so a marker on any line matches; a match needs a [ directly
        // before one of the listed prefixes, as in [INSERT_ or [mediump.
        return code.matches("(?s).*\\[(INSERT_|MAX_|highp|mediump|lowp).*");
    }

    /**
     * Passes only if access throws EntryNotFoundException; no exception fails the test, and any
     * other exception propagates.
     */
    private static void expectMissing(Runnable access) {
        try {
            access.run();
            fail("EntryNotFoundException expected");
        } catch (EntryNotFoundException expected) {
        }
    }
}
